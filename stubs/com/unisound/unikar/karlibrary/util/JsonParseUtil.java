// Stand-in for the maker's client library (karlibrary): JSON to bean through Gson.
package com.unisound.unikar.karlibrary.util;

import android.text.TextUtils;

import com.google.gson.Gson;

public class JsonParseUtil {
    private static final Gson GSON = new Gson();

    /** The bean, or null when the text is empty or not of that shape. */
    public static <T> T json2Object(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
