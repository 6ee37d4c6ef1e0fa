/*
 * Converts between JSON text and Java objects through one shared Gson instance. JSON arrays are
 * read element by element into a typed ArrayList.
 */
package com.zendabex.student.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class GsonUtils {

    public static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * json 数组转为对象列表
     */
    public static <T> ArrayList<T> fromJsonArray(String json, Class<T> classOfT) {
        ArrayList<T> list = new ArrayList<>();
        JsonElement parsed = JsonParser.parseString(json);
        // A valid JSON value that is not an array, such as an object, yields an empty list rather
        // than an error.
        if (!parsed.isJsonArray()) {
            return list;
        }
        for (JsonElement element : parsed.getAsJsonArray()) {
            list.add(gson.fromJson(element, classOfT));
        }
        return list;
    }

    public static String objectToJson(Object object) {
        return gson.toJson(object);
    }
}
