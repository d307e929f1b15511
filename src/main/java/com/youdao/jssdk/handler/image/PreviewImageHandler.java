/*
 * Builds an ImageInfo from the message via makePreImageInfo and asks the callback to preview it. A
 * true result yields a default BaseInfo JSON, and false yields null.
 */
package com.youdao.jssdk.handler.image;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;
import com.youdao.jssdk.model.ImageInfo;

import org.json.JSONObject;

/**
 * 预览图片
 */
public class PreviewImageHandler extends BaseJsHandler {
    public PreviewImageHandler() {
    }
    public PreviewImageHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }
    @Override
    public JSONObject handle(Message message) {
        // All parsing of the message is left to makePreImageInfo; this handler reads no fields
        // itself.
        if(mCallback.previewImage(ImageInfo.makePreImageInfo(message))){
            BaseInfo baseInfo = new BaseInfo();
            return baseInfo.toJSONObject();
        }
        return null;
    }
}
