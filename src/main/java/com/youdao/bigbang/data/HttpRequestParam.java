/*
 * Bundles everything one HTTP call needs into a single object: the calling Context, an
 * HttpMethodId, a JSON parameter object, an encryption flag and the HttpListener to notify. The
 * constructor fills every field, and the setters replace values in place, so one instance can be
 * adjusted and reused.
 */
package com.youdao.bigbang.data;

import android.content.Context;

import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.interfaces.HttpListener;

import org.json.JSONObject;

/**
 * http请求参数
 *
 */
public class HttpRequestParam {
    /**
     * Activity上下文
     */
    private Context context = null;

    /**
     * http 请求 url id
     */
    private HttpMethodId method = null;

    /**
     * json参数
     */
    private JSONObject jsonParam = null;

    /**
     * 是否需要加密，HTTP请求参数加密 && 返回数据解密
     */
    private boolean encrypt = false;

    /**
     * 回调listener
     */
    private HttpListener listener = null;

    /**
     * No argument is checked and nulls are kept as given, so code reading the getters must allow
     * for a null context, method, parameter object or listener.
     */
    public HttpRequestParam(Context context,
                            HttpMethodId method,
                            JSONObject jsonParam,
                            boolean encrypt,
                            HttpListener listener) {
        this.context = context;
        this.method = method;
        this.jsonParam = jsonParam;
        this.encrypt = encrypt;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Holding a Context here keeps it reachable for as long as this object is referenced.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public HttpMethodId getMethod() {
        return method;
    }

    public void setMethod(HttpMethodId method) {
        this.method = method;
    }

    public JSONObject getJsonParam() {
        return jsonParam;
    }

    public void setJsonParam(JSONObject jsonParam) {
        this.jsonParam = jsonParam;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public HttpListener getListener() {
        return listener;
    }

    public void setListener(HttpListener listener) {
        this.listener = listener;
    }
}
