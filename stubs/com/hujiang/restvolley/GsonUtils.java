/*
 * Stand-in for the RestVolley library's GsonUtils, which no registry serves: only the member this
 * app calls, handing the parse on to Gson.
 */
package com.hujiang.restvolley;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Parses json into cls; null for null, empty or unparseable input.
     */
    public static <T> T fromJsonString(String json, Class<T> cls) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
