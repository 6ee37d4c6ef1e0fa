/*
 * Stand-in for the React Native host (served only as native binaries): a JavaScript callback
 * that a module method answers through.
 */
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
