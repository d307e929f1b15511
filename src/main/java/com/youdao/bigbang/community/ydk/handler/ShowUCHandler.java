/*
 * Handles showUC: when the callback is a BigbangHandlerCallback, reads replyCount from the
 * message's Gson data and passes it to showUC. It then replies with a default BaseInfo.
 */
package com.youdao.bigbang.community.ydk.handler;

import com.google.gson.JsonElement;
import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;

import org.json.JSONObject;

/**
 * YDK JsHandler实现
 */
public class ShowUCHandler extends BaseJsHandler {
    @Override
    public JSONObject handle(Message message) {
        if (mCallback instanceof BigbangHandlerCallback) {
            message.getJSONObjectData();
            JsonElement element = message.data.get("replyCount");
            // Stays 0 when the key is absent or getAsInt throws; for example "abc" gives 0, while
            // the number 5 or the string "5" gives 5.
            int replyCount = 0;
            if (element != null) {
                try {
                    replyCount = element.getAsInt();
                } catch (Exception ignored) {
                }
            }
            ((BigbangHandlerCallback)mCallback).showUC(replyCount);
        }
        return new BaseInfo().toJSONObject();
    }
}
