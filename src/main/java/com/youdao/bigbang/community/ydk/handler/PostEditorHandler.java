/*
 * Handles postEditor: reads url and channel from the message data, each empty when absent, and
 * passes them together with the message to BigbangHandlerCallback.postEditor.
 */
package com.youdao.bigbang.community.ydk.handler;

import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

/**
 * YDK JsHandler实现
 */
public class PostEditorHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(final Message message) {
        String url = message.getJSONObjectData().optString("url");
        String channel = message.getJSONObjectData().optString("channel");
        if (mCallback instanceof BigbangHandlerCallback) {
            ((BigbangHandlerCallback)mCallback).postEditor(message, url, channel);
        }
        // Returns null instead of a BaseInfo reply, unlike SetTitleHandler; the message object
        // itself has been handed on to the callback.
        return null;
    }

    @Override
    public boolean isIndeterminate() {
        return false;
    }
}
