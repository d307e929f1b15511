/*
 * Contract for the ajax backend: each method sends the bridge request with the given headers and
 * returns its JSON result.
 */
package com.youdao.bigbang.community.ydk.ajax;

import com.youdao.jssdk.model.AjaxInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * Ajax调用统一接口
 */
public interface AjaxRequest {

    JSONObject requestByGet(AjaxInfo ajaxInfo, Map<String, String> headers);

    JSONObject requestByPost(AjaxInfo ajaxInfo, Map<String, String> headers);

}
