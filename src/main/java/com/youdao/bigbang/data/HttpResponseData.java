/*
 * Carries the outcome of one HTTP call back toward its caller: the requested method id, the JSON
 * reply, an HttpStatus and the listener that should receive it. One constructor sets all four
 * values, and the other leaves the method unset.
 */
package com.youdao.bigbang.data;

import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.interfaces.HttpListener;

import org.json.JSONObject;

public class HttpResponseData {
    /** 用户请求HTTP的方法id */
    private HttpMethodId method = null;

    /** 响应JSON */
    private JSONObject json = null;

    /** 回调状态 */
    private HttpStatus status = HttpStatus.FAIL;

    /** 回调listener */
    private HttpListener listener = null;

    /**
     * Both constructors assign status from their argument, so the FAIL initializer never survives
     * construction, even when null is passed.
     */
    public HttpResponseData(HttpMethodId method, JSONObject json, HttpStatus status, HttpListener listener) {
        this.method = method;
        this.json = json;
        this.status = status;
        this.listener = listener;
    }

    /**
     * Leaves method null, so getMethod returns null until setMethod is called.
     */
    public HttpResponseData(JSONObject json, HttpStatus status, HttpListener listener) {
        this.json = json;
        this.status = status;
        this.listener = listener;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public HttpStatus getStatus() {
        return status;
    }

    public void setStatus(HttpStatus status) {
        this.status = status;
    }

    public HttpListener getListener() {
        return listener;
    }

    public void setListener(HttpListener listener) {
        this.listener = listener;
    }

    public HttpMethodId getMethod() {
        return method;
    }

    public void setMethod(HttpMethodId method) {
        this.method = method;
    }
}
