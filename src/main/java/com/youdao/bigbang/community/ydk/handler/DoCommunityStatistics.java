/*
 * Handles the doCommunityStatistics bridge call. It reads five string fields from the message
 * data, each empty when absent, and forwards them to BigbangHandlerCallback together with the
 * community source held by the YDK manager. It then replies with a default BaseInfo.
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
public class DoCommunityStatistics extends BaseJsHandler {

    @Override
    public JSONObject handle(Message message) {

        JSONObject obj = message.getJSONObjectData();
        String activity = obj.optString("activity");
        String action = obj.optString("action");
        String style = obj.optString("style");
        String id = obj.optString("id");
        String sound_length = obj.optString("sound_length");

        // With any other callback type nothing is recorded, yet the same default reply is still
        // returned.
        if (mCallback instanceof BigbangHandlerCallback) {
            ((BigbangHandlerCallback) mCallback).doCommunityStatistics(
                    activity, action, style, id, sound_length, mCallback.getDictYDKManager().getCommunitySource());
        }

        return new BaseInfo().toJSONObject();
    }

    @Override
    public boolean isIndeterminate() {
        return true;
    }
}
