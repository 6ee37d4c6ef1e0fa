/*
 * Stand-in for the React Native host (served only as native binaries): a native module that
 * JavaScript calls by its name.
 */
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
