package com.youdao.jssdk.common.util;

import com.google.gson.Gson;

/**
 * Helpers shared by the handlers and models.
 */
public class YDKUtils {

    private static final String FILE_SCHEME = "file://";

    private static final Gson GSON = new Gson();

    /**
     * The page refers to a local file by its file:// URL, e.g. "/sdcard/a.jpg" gives
     * "file:///sdcard/a.jpg"; a path that already has the scheme is kept.
     */
    public static String getLocalIdByPath(String path) {
        if (path == null || path.startsWith(FILE_SCHEME)) {
            return path;
        }
        return FILE_SCHEME + path;
    }

    /**
     * Gson reads the json into the class; a null json gives null.
     */
    public static <T> T getObjectFromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
