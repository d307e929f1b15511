/*
 * Describes a network request as a set of overridable defaults: GET, no headers, null body params,
 * caching on, timeout -1 and zero retries. getURL is the only abstract method, so a subclass needs
 * only an address to be usable.
 */
package com.youdao.ydinternet;

import com.android.volley.Request;

import java.util.Collections;
import java.util.Map;

/**
 * 基础请求操作
 * 
 */
public abstract class BaseRequest {

    /**
     * 请求的标签
     * 
     * @return
     */
    public String getTag() {
        // The tag defaults to the URL, so two requests for the same address share a tag.
        return getURL();
    }

    /**
     * 获取地址
     * 
     * @return
     */
    public abstract String getURL();

    /**
     * 获取http请求方法
     * 
     * @return
     */
    public int getMethod() {
        return Request.Method.GET;
    }

    /**
     * 获取http header参数
     * 
     * @return
     */
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /**
     * 获取http body参数
     * 
     * @return
     */
    public Map<String, String> getParams() {
        // Returns null, not an empty map, when there is no body.
        return null;
    }

    /**
     * 是否缓存
     * 
     * @return
     */
    public boolean shouldCache() {
        return true;
    }

    /**
     * 超时时间
     * 
     * @return
     */
    public int getTimeoutMs() {
        return -1;
    }

    /**
     * 网络请求超时重试次数
     * 
     * @return
     */
    public int getNumRetries() {
        return 0;
    }

}
