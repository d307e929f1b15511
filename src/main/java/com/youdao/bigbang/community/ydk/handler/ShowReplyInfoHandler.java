/*
 * Handles the postReplyInfo bridge call: reads replyCount, passes it to
 * BigbangHandlerCallback.showReplyInfo and replies with a default BaseInfo.
 */
package com.youdao.bigbang.community.ydk.handler;

import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;

import org.json.JSONObject;

/**
 * YDK JsHandler实现
 */
public class ShowReplyInfoHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message message) {
        // optInt gives 0 when the key is missing or not numeric, while a numeric string such as
        // "7" reads as 7.
        int replyCount = message.getJSONObjectData().optInt("replyCount");
        if (mCallback instanceof BigbangHandlerCallback) {
            ((BigbangHandlerCallback)mCallback).showReplyInfo(replyCount);
        }
        return new BaseInfo().toJSONObject();
    }
}
