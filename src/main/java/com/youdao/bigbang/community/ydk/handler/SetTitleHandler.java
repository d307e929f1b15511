/*
 * Handles setTitle: reads the title string, empty when absent, and hands it to
 * BigbangHandlerCallback.setTitle.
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
public class SetTitleHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message message) {
        String title = message.getJSONObjectData().optString("title");
        if (mCallback instanceof BigbangHandlerCallback) {
            ((BigbangHandlerCallback)mCallback).setTitle(title);
        }
        // The default BaseInfo reply is sent whatever the callback type, so it does not show
        // whether the title was applied.
        return new BaseInfo().toJSONObject();
    }

    @Override
    public boolean isIndeterminate() {
        return true;
    }
}
