/*
 * Base for requests that must be made as the logged-in user; the constructor adds a Cookie header
 * with the session and login values.
 */
package com.youdao.community.request;

import com.android.volley.Response;
import com.youdao.community.user.CommunityUser;

/**
 * 表示该请求需要登陆才能进行
 * 
 */
public abstract class NeedLoginRequest<T> extends ExtRequest<T> {

    /**
     * 传入method等参数
     */
    public NeedLoginRequest(int method, String url, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // Runs once at construction, so a login that happens later does not show up in this
        // request's header.
        setLoginCookie();
    }



    private void setLoginCookie() {
        if(CommunityUser.isLogin()){
            setHeader("Cookie",
                    "DICT_SESS=" + CommunityUser.getSessionCookie() + ";DICT_LOGIN=" + CommunityUser.getLoginCookie());
        }
    }

}
