/*
 * Handles the JS statistics call. It reads activity, action, style, id and sound_length from the
 * message data and forwards them with Configs.SOURCE to
 * BigbangHandlerCallback.doCommunityStatistics.
 */
package com.youdao.community.ydk.handler;

import com.youdao.community.common.Configs;
import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;

import org.json.JSONObject;

public class DoCommunityStatistics extends BaseJsHandler {
    @Override
    public JSONObject handle(Message message) {

        JSONObject jsonObject = message.getJSONObjectData();

        // optString yields an empty string for a missing key, so absent fields are forwarded as
        // empty strings.
        String activity = jsonObject.optString("activity");
        String action = jsonObject.optString("action");
        String style = jsonObject.optString("style");

        String id = jsonObject.optString("id");
        String sound_length = jsonObject.optString("sound_length");

        // Forwarding happens only when the callback is a BigbangHandlerCallback; the default
        // BaseInfo result is returned either way.
        if( mCallback instanceof  BigbangHandlerCallback ) {
            ((BigbangHandlerCallback) mCallback).doCommunityStatistics(activity, action, style, id, sound_length, Configs.SOURCE);
        }

        return new BaseInfo().toJSONObject();
    }

    @Override
    public boolean isIndeterminate() {
        return true;
    }
}
