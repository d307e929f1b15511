package com.youdao.jssdk.model;

import java.util.Map;

/**
 * The page's ajax request: {"url", "type": "GET" or "POST", "data": {name: value}}.
 */
public class AjaxInfo extends BaseInfo {
    private String url;
    private String type;
    private Map<String, String> data;

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getData() {
        return data;
    }
}
