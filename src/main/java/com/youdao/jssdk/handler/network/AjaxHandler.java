/*
 * Proxies an HTTP request from JS. The message JSON is parsed into an AjaxInfo, the callback
 * supplies headers, and the result of the callback's handleAjaxRequest is returned as the reply.
 */
package com.youdao.jssdk.handler.network;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.AjaxInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * 请求代理
 */
public class AjaxHandler extends BaseJsHandler{

    public AjaxHandler() {
    }

    public AjaxHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }

    @Override
    public JSONObject handle(Message message) {
        String msgStr = message.getJSONObjectStr();
        AjaxInfo ajaxInfo = YDKUtils.getObjectFromJson(msgStr, AjaxInfo.class);
        JSONObject ret = null;
        // Without a callback no request is made and null is returned.
        if (mCallback != null) {
            Map<String, String> headers = mCallback.getAjaxHeaders();
            ret = mCallback.handleAjaxRequest(ajaxInfo, headers);
        }
        return ret;
    }

    @Override
    public boolean shouldHandleInBackground() {
        return true;
    }
}
