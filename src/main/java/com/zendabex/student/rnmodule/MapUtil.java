package com.zendabex.student.rnmodule;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * React Native 传来的 ReadableMap 转换
 */
public class MapUtil {

    /**
     * ReadableMap 转 JSONObject，嵌套的 map 与数组一并转换
     */
    public static JSONObject toJSONObject(ReadableMap readableMap) throws JSONException {
        return new JSONObject(readableMap.toHashMap());
    }
}
