/*
 * Forwards a JS request to pause a voice to the host callback, keyed by the localId from the
 * message data.
 */
package com.youdao.jssdk.handler.audio;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;

import org.json.JSONObject;

/**
 * 暂停一个录音
 */
public class PauseVoiceHandler extends BaseJsHandler {
    public PauseVoiceHandler() {
    }

    public PauseVoiceHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }

    @Override
    public JSONObject handle(Message message) {
        // optString yields an empty string when localId is absent, so pauseVoice always receives a
        // non-null id.
        String localId = message.getJSONObjectData().optString("localId");
        // A true result is answered with a default BaseInfo JSON, and false yields null.
        if (mCallback.pauseVoice(message, localId)) {
            BaseInfo ozWeb = new BaseInfo();
            return ozWeb.toJSONObject();
        }

        return null;
    }
}
