// Replacement written for this project: JSON helper of the HTTP helper library, on Gson.
package com.chome.sdk.okhttpconfig.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

    private static final Gson GSON = new Gson();
    private static final Gson GSON_NULLS = new GsonBuilder().serializeNulls().create();

    /** serializeNulls: whether null fields are written as null or left out. */
    public static String toJson(Object obj, boolean serializeNulls) {
        return (serializeNulls ? GSON_NULLS : GSON).toJson(obj);
    }

    public static <T> T fromJson(String json, java.lang.reflect.Type type) {
        return GSON.fromJson(json, type);
    }
}
