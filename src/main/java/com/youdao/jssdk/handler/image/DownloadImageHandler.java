/*
 * Reads serverId and isShowProgressTips from the JS message data and forwards them with the
 * message to the callback's downloadImage, returning no JSON directly.
 */
package com.youdao.jssdk.handler.image;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

/**
 * 下载图片
 */
public class DownloadImageHandler extends BaseJsHandler {

    public DownloadImageHandler() {
    }

    public DownloadImageHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }

    @Override
    public JSONObject handle(Message message) {
        String imgId = message.getJSONObjectData().optString("serverId");
        // optInt gives 0 when isShowProgressTips is absent or not numeric, and serverId defaults
        // to an empty string.
        int isShowProgressTips = message.getJSONObjectData().optInt("isShowProgressTips");
        mCallback.downloadImage(message, imgId, isShowProgressTips);
        return null;
    }

    @Override
    public boolean isIndeterminate() {
        return false;
    }
}
