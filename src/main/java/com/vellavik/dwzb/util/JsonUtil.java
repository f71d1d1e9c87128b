/*
 * Static wrappers that route every JSON conversion through one Gson instance, created once with
 * default settings and reused.
 */
package com.vellavik.dwzb.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {
    private static final Gson gson = new Gson();

    public static Object fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }
}
