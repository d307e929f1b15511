/*
 * Server endpoints as string constants. CHECK_FILE_URL is a String.format pattern with positional
 * slots 1 to 3 for product, version and abtest. Entries ending in "?" or "=" expect the caller to
 * append the query value.
 */
package com.youdao.community.common;

public class HttpConsts {
    public static final String COMMUNITY_SERVER_URL = "http://community.example/wenda/";
    public static final String COMMUNITY_ADD_POST_URL = "http://community.example/wenda/action/addpost";
    public static final String COMMUNITY_DELETE_POST_URL = "http://community.example/wenda/action/delete/post?id=";
    public static final String COMMUNITY_ADD_REPLY_URL = "http://community.example/wenda/action/addreply";
    public static final String IMAGE_UPLOAD_URL = "http://images.example/upload";
    public static final String CHECK_FILE_URL = "http://dict.example/files/list?product=%1$s&version=%2$s&platform=android&abtest=%3$s";
    public static final String GET_FILE_URL = "http://dict.example/files/get?version=";

    public static String DEFAULT_IMAGE_URL = "";

    public static final String NOS_TOKEN_SERVER_URL = "http://token.example/token?";
    public static final String NOS_URL = "http://storage.example";
}
