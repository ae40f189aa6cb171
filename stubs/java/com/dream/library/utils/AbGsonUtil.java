// Replacement for com.dream.library (not served by any registry): Gson helpers, written from the app's calls.
package com.dream.library.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class AbGsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T json2Bean(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String bean2Json(Object bean) {
        return GSON.toJson(bean);
    }
}
