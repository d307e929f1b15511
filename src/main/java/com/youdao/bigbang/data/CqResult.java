/*
 * Holds the pair of cookies produced by a CQ login, a session cookie and a login cookie, as public
 * mutable fields with matching accessors.
 */
package com.youdao.bigbang.data;

/**
 * CQ登录返回结果
 *
 */
public class CqResult {
    /**
     * 登录会话Cookie
     */
    public String sessionCookie;

    /**
     * CQ登录获取到的Cookie
     */
    public String loginCookie;

    /**
     * Both values are stored exactly as given, null included.
     */
    public CqResult(String sessionCookie, String loginCookie) {
        this.sessionCookie = sessionCookie;
        this.loginCookie = loginCookie;
    }

    public String getSessionCookie() {
        return sessionCookie;
    }

    public void setSessionCookie(String sessionCookie) {
        this.sessionCookie = sessionCookie;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
    }
}
