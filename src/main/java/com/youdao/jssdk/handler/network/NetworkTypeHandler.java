/*
 * Reports connectivity to JS: an online flag from isNetworkConnected and a type from network(),
 * both taken from the YDKAgent instance for this context and packed into a NetworkTypeInfo JSON.
 */
package com.youdao.jssdk.handler.network;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.common.util.YDKAgent;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.NetworkTypeInfo;

import org.json.JSONObject;

/**
 * 获取当前网络类型
 */
public class NetworkTypeHandler extends BaseJsHandler{

    public NetworkTypeHandler() {
    }
    public NetworkTypeHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }
    @Override
    public JSONObject handle(Message message) {
        NetworkTypeInfo networkTypeInfo = new NetworkTypeInfo();
        // Both values are read fresh on every request, and nothing is cached in the handler.
        networkTypeInfo.setOnLine(YDKAgent.getInstance(mContext).isNetworkConnected());
        networkTypeInfo.setNetworkType(YDKAgent.getInstance(mContext).network());
        return networkTypeInfo.toJSONObject();
    }
}
