/*
 * Contract for the user services the community needs: login state, avatar, nickname, login and
 * session cookies, and device id.
 */
package com.youdao.community.user;

import java.util.Map;

/**
 * 社区所需的用户服务，由接入社区的应用实现，并通过 CommunityManager.init 传入
 */
public interface UserInterface {

    /**
     * 请求需要带上的登录信息（Cookie 等）
     */
    Map<String, String> getHeaders();

    boolean isLogin();

    String getImageUrl();

    String getNickname();

    String getLoginCookie();

    String getSessionCookie();

    String getImei();

    /**
     * 打开应用的登录页面
     */
    void goLogin();
}
