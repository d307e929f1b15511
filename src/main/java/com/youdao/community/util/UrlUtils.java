/*
 * Static URL helpers: appending query parameters, URL-encoding values, recognising the forum's web
 * address prefix, and mapping such an address onto a local HTML file under the resource
 * directory's wenda folder.
 */
package com.youdao.community.util;

import android.text.TextUtils;

import com.youdao.bigbang.community.resourcemanager.ResourceManager;

import java.net.URLEncoder;
import java.util.Map;

public class UrlUtils {
    public static String getUrl(String url, Map<String, String> arg) {
        StringBuffer sb = new StringBuffer(url);
        int i = 0;
        if (arg != null) {
            for (Map.Entry<String, String> entry : arg.entrySet()) {
                // A '?' in the input makes every parameter join with '&'. Otherwise the first gets
                // '?' and the rest '&'. For example, base a/b with x=1 and y=2 gives a/b?x=1&y=2,
                // in the map's iteration order. Only values are encoded; keys go in as given.
                if (sb.toString().contains("?")) {
                    sb.append('&');
                } else {
                    sb.append(i == 0 ? '?' : '&');
                }
                i++;
                sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
            }
        }
        return sb.toString();
    }

    public static String encode(String url) {
        try {
            return URLEncoder.encode(url, "utf-8");
        } catch (Exception e) {
            // If encoding throws, the raw value is returned unchanged.
            return url;
        }
    }

    /**
     * 判断一个url是不是community里的路径
     * 
     * @param url
     */
    public static boolean isCommunityUrl(String url) {
        if(TextUtils.isEmpty(url)){
            return false;
        }else{
            return url.startsWith("http://bbs.dictapp.example/bbs/");
        }
    }
    /**
     * 将一个社区路径转换成本地资源目录下wenda中的html路径
     */
    public static String convertToLoacalWebUrl(String url) {
        String str = "";
        // lastName keeps its leading slash. For .../page?id=3, str is ?id=3 and lastName is /page,
        // giving <resourceDir>/wenda/page.html?id=3. For .../page#top with no query, lastName
        // becomes /page.html#top.
        String lastName = url.substring(url.lastIndexOf("/"));
        if (url.contains("?")) {
            str = url.substring(url.indexOf("?"));
            lastName = url.substring(url.lastIndexOf("/", url.indexOf("?")), url.indexOf("?"));
        }
        if (lastName.contains("#")) {
            String[] args = lastName.split("#");
            lastName = args[0] + ".html#" + args[1];
        } else {
            lastName = lastName + ".html";
        }
        return "file://" + ResourceManager.getInstance().getResourceDir() + "/wenda" + lastName + str;
    }
}
