/*
 * Static facade over one externally supplied UserInterface. Each method delegates to it once it is
 * assigned. While it is still null, each method returns a fixed fallback (null, false or a
 * placeholder IMEI), so callers need no null check of their own.
 */
package com.youdao.community.user;

import java.util.Map;

/**
 * 社区用户
 * 
 * 该接口负责为社区提供用户服务，外部需要自己实现Community的{@link UserInterface}
 * 
 */
public class CommunityUser {

    // 外部需要自行实现本接口
    public static UserInterface userInterface = null;

    /**
     * 获取用户的登陆信息，需要由外部实现
     */
    public static Map<String, String> getCookieHeaders() {
        return userInterface != null ? userInterface.getHeaders() : null;
    }

    public static boolean isLogin() {
        // With no implementation assigned the user counts as logged out, so NeedLoginRequest adds
        // no Cookie header.
        return userInterface != null ? userInterface.isLogin() : false;
    }

    public static String getImageUrl() {
        return userInterface != null ? userInterface.getImageUrl() : null;
    }

    public static String getNickName() {
        return userInterface != null ? userInterface.getNickname() : null;
    }

    public static String getLoginCookie() {
        return userInterface != null ? userInterface.getLoginCookie() : null;
    }

    public static String getSessionCookie() {
        return userInterface != null ? userInterface.getSessionCookie() : null;
    }

    public static String getImei() {
        // Unlike the string getters above, this falls back to a fixed non-null value instead of
        // null.
        return userInterface != null ? userInterface.getImei() : "noimei";
    }

    public static void goLogin() {
        // Does nothing at all when no implementation has been assigned.
        if (userInterface != null) {
            userInterface.goLogin();
        }
    }

}
