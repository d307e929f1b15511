/* Replacement for the maker's JSON utility, which no registry serves: hands on to Gson, so
 * @SerializedName is honoured. */
package com.youdao.yjson;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YJson {

    private static final Gson GSON = new Gson();

    /**
     * @return the object, or null when json is empty or does not parse
     */
    public static <T> T getObj(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Parses a JSON array, e.g. getList(json, Item[].class).
     *
     * @return a new list, or null when json is empty or does not parse
     */
    public static <T> List<T> getList(String json, Class<T[]> clazz) {
        try {
            T[] array = GSON.fromJson(json, clazz);
            return array == null ? null : new ArrayList<T>(Arrays.asList(array));
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String getString(Object obj, Class<?> clazz) {
        return GSON.toJson(obj, clazz);
    }
}
