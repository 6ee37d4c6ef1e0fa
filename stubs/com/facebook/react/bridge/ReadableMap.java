/*
 * Stand-in for the React Native host (served only as native binaries): a JavaScript object
 * passed to a module method.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {

    boolean hasKey(String name);

    String getString(String name);

    HashMap<String, Object> toHashMap();
}
