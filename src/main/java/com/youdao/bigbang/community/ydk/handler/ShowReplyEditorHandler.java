/*
 * Handles showReplyEditor: reads postId and replyTo, each empty when absent, plus the silence
 * flag, then passes them together with the message to BigbangHandlerCallback.showReplyEditor.
 */
package com.youdao.bigbang.community.ydk.handler;

import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

/**
 * YDK JsHandler实现
 */
public class ShowReplyEditorHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(final Message message) {
        JSONObject obj = message.getJSONObjectData();
        String postId = obj.optString("postId");
        String replyTo = obj.optString("replyTo");
        // A missing or non-boolean silence value reads as false; optBoolean also accepts the
        // strings "true" and "false".
        boolean silence = obj.optBoolean("silence", false);
        if (mCallback instanceof BigbangHandlerCallback) {
            ((BigbangHandlerCallback)mCallback).showReplyEditor(message, silence, postId, replyTo);
        }
        return null;
    }

    @Override
    public boolean isIndeterminate() {
        return false;
    }
}
