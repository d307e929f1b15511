/*
 * Forwards a JS upload request to the callback with localId cut down to its local path, plus the
 * isShowProgressTips flag, returning no JSON itself.
 */
package com.youdao.jssdk.handler.image;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

/**
 * 上传图片
 */
public class UploadImageHandler extends BaseJsHandler {

    public UploadImageHandler() {
    }

    public UploadImageHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }

    @Override
    public JSONObject handle(Message message) {
        String locaUrl = message.getJSONObjectData().optString("localId");
        int isShowProgressTips = message.getJSONObjectData().optInt("isShowProgressTips");
        // 截取 localId 中从 file:// 开始的本地路径
        int fileIndex = locaUrl.indexOf("file://");
        String localUrl = fileIndex >= 0 ? locaUrl.substring(fileIndex) : locaUrl;
        mCallback.uploadImage(message, localUrl, isShowProgressTips);
        return null;
    }

    @Override
    public boolean isIndeterminate() {
        return false;
    }
}
