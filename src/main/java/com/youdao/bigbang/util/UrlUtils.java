/*
 * Builds and parses URL strings. It appends encoded query parameters, rewrites a web page URL to
 * an HTML file under the local resource directory, and reads the "q" value from a search URL.
 */
package com.youdao.bigbang.util;

import android.text.TextUtils;

import com.youdao.bigbang.community.resourcemanager.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtils {

    /**
     * Keys are appended raw and values are URL-encoded. For example, "a/b" with {x=1, y=2} gives
     * "a/b?x=1&y=2", with pairs in the map's iteration order. A URL that already has '?' gets '&'
     * before every pair.
     */
    public static String getUrl(String url, Map<String, String> params) {
        StringBuffer buffer = new StringBuffer(url);
        if (params != null) {
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (buffer.toString().contains("?")) {
                    buffer.append('&');
                } else {
                    buffer.append(i == 0 ? '?' : '&');
                }
                i++;
                buffer.append(entry.getKey()).append("=").append(encode(entry.getValue()));
            }
        }
        return buffer.toString();
    }

    /**
     * URLEncoder turns spaces into '+'. If encoding throws, the input is returned unchanged.
     */
    public static String encode(String input) {
        try {
            input = URLEncoder.encode(input, "utf-8");
        } catch (Exception e) {
        }
        return input;
    }

    public static boolean isCommunityUrl(String url) {
        return url.startsWith("http://community.example/bbs/");
    }

    /**
     * Keeps the last path segment and the query string. For example, "h/p/page#s?x=1" has file
     * "/page#s" and param "?x=1", which gives resourceDir + "/wenda/page.html#s?x=1". A '#' after
     * '?' stays in the query part.
     */
    public static String convertToLoacalWebUrl(String url) {
        String param = "";
        String file = url.substring(url.lastIndexOf("/"));
        if (url.contains("?")) {
            param = url.substring(url.indexOf("?"));
            file = url.substring(url.lastIndexOf("/", url.indexOf("?")), url.indexOf("?"));
        }

        if (file.contains("#")) {
            String[] temp = file.split("#");
            file = temp[0] + ".html#" + temp[1];
        } else {
            file = file + ".html";
        }

        return "file://" + ResourceManager.getInstance().getResourceDir() + "/wenda" + file + param;
    }

    /**
     * Returns the value of the first pair whose key matches exactly, case-sensitively. It returns
     * null for an empty URL, a URL with no query or a missing key. Pairs without '=' are skipped.
     */
    private static String extractUrlKeyValue(String url, String key) {
        if (TextUtils.isEmpty(url))
            return null;
        String params = "";
        if (url.contains("?")) {
            // skip the '?' so the first key is matched as well
            params = url.substring(url.indexOf("?") + 1);
        }
        if (TextUtils.isEmpty(params))
            return null;
        String[] keyValues = params.split("&");
        for (String keyValue : keyValues) {
            int index = keyValue.indexOf("=");
            if (index != -1) {
                String k = keyValue.substring(0, index);
                String v = keyValue.substring(index + 1);
                if (k.equals(key))
                    return v;
            }
        }
        return null;
    }

    /**
     * The whole URL is decoded before it is split, so "x?q=a%20b" yields "a b". The result is ""
     * only if decoding throws, and null if there is no "q" key.
     */
    public static String extractBaikeSearchKey(String url) {
        String searchKey = "";
        String key = "q";
        try {
            url = URLDecoder.decode(url, "UTF-8");
            searchKey = extractUrlKeyValue(url, key);
        } catch (UnsupportedEncodingException e) {
            Logger.e(UrlUtils.class, e.toString());
        }
        return searchKey;
    }
}
