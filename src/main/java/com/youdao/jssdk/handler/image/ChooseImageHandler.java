/*
 * Delegates a JS image-picking request entirely to the host callback, passing the raw message and
 * returning no result JSON itself.
 */
package com.youdao.jssdk.handler.image;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

/**
 * 选取图片
 */
public class ChooseImageHandler extends BaseJsHandler {
    public ChooseImageHandler() {
    }

    public ChooseImageHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }

    @Override
    public JSONObject handle(Message message) {
        mCallback.chooseImage(message);
        return null;
    }

    @Override
    public boolean isIndeterminate() {
        return false;
    }
}
