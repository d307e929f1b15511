/*
 * Passes a JS request to stop a voice to the host callback, identified by localId from the message
 * data.
 */
package com.youdao.jssdk.handler.audio;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;

import org.json.JSONObject;

/**
 * 停止录音或者播放录音
 */
public class StopVoiceHandler extends BaseJsHandler {
    public StopVoiceHandler() {
    }

    public StopVoiceHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }

    @Override
    public JSONObject handle(Message message) {
        // A missing localId reaches stopVoice as an empty string, since optString substitutes it.
        String voiceId = message.getJSONObjectData().optString("localId");
        // A true result yields a default BaseInfo JSON, and false yields null.
        if (mCallback.stopVoice(message, voiceId)) {
            BaseInfo ozWeb = new BaseInfo();
            return ozWeb.toJSONObject();
        }
        return null;
    }
}
