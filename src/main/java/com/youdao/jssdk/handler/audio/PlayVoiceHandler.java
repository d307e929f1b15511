/*
 * Forwards a JS request to play a voice to the host callback, using the message's localId as the
 * voice id.
 */
package com.youdao.jssdk.handler.audio;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;

import org.json.JSONObject;

/**
 * 播放一条语音
 */
public class PlayVoiceHandler extends BaseJsHandler {
    public PlayVoiceHandler() {
    }

    public PlayVoiceHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }

    @Override
    public JSONObject handle(Message message) {
        String voiceId = message.getJSONObjectData().optString("localId");
        // Only a true return from playVoice produces a default BaseInfo reply; otherwise null is
        // returned.
        if (mCallback.playVoice(message, voiceId)) {
            BaseInfo ozWeb = new BaseInfo();
            return ozWeb.toJSONObject();
        }
        return null;
    }
}
