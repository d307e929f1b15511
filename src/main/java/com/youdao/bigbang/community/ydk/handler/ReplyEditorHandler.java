/*
 * Handles replyEditor: reads url, postId and replyTo from the message data, each empty when
 * absent, and passes them together with the message to BigbangHandlerCallback.replyEditor.
 */
package com.youdao.bigbang.community.ydk.handler;

import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

/**
 * YDK JsHandler实现
 */
public class ReplyEditorHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(final Message message) {
        String url = message.getJSONObjectData().optString("url");
        String postId = message.getJSONObjectData().optString("postId");
        String replyTo = message.getJSONObjectData().optString("replyTo");
        if (mCallback instanceof BigbangHandlerCallback) {
            ((BigbangHandlerCallback) mCallback).replyEditor(message, url, postId, replyTo);
        }
        // No reply object is built here, and isIndeterminate below is false, the same as in
        // PostEditorHandler and ShowReplyEditorHandler.
        return null;
    }

    @Override
    public boolean isIndeterminate() {
        return false;
    }
}
