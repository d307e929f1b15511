/*
 * Bridge handler that answers the page's client-info request with one JSON object: code 1000 and
 * an empty errMsg, then product, version, update state, device id, download URL and debug flag,
 * all read from the HandlerCallback.
 */
package com.youdao.jssdk.handler.base;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.common.util.Logcat;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取客户端信息：产品、版本、是否最新版本、设备号、下载地址、是否调试模式
 */
public class ClientInfoHandler extends BaseJsHandler {

    private static final String TAG = ClientInfoHandler.class.getSimpleName();

    public ClientInfoHandler() {
    }

    public ClientInfoHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }

    @Override
    public JSONObject handle(Message message) {
        JSONObject output = new JSONObject();
        try {
            output.put("code", 1000);
            output.put("errMsg", "");
            // mCallback is the HandlerCallback passed to the superclass, and each value is read
            // again on every call.
            output.put("productName", mCallback.getProductName());
            output.put("version", mCallback.getVersion());
            output.put("isLastVersion", mCallback.isLastVersion());
            output.put("imei", mCallback.getIMEI());
            output.put("downloadUrl", mCallback.getDownloadUrl());
            output.put("isDebug", mCallback.isDebugModel());
        } catch (JSONException e) {
            Logcat.e(TAG, "ClientInfoHandler handle error", e);
            // On a JSONException the page gets null, not a partly filled object.
            return null;
        }
        return output;
    }
}
