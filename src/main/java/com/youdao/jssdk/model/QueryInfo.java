/*
 * Answer whose Gson JsonObject result is written as a nested object.
 */
package com.youdao.jssdk.model;

import com.google.gson.JsonObject;

public class QueryInfo extends BaseInfo {
    // 查询结果
    private JsonObject resultData;

    public void setResultData(JsonObject resultData) {
        this.resultData = resultData;
    }
}
