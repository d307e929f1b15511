/*
 * Turns a JS share request into a ShareInfo by parsing the whole message JSON, then hands it to
 * the callback along with the message.
 */
package com.youdao.jssdk.handler.base;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.ShareInfo;

import org.json.JSONObject;

/**
 * 分享接口
 */
public class ShareHandler extends BaseJsHandler {
    public ShareHandler() {
    }

    public ShareHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }

    @Override
    public JSONObject handle(Message message) {
        ShareInfo shareInfo = YDKUtils.getObjectFromJson(message.getJSONObjectStr(), ShareInfo.class);
        mCallback.share(message, shareInfo);
        // This handler produces no result of its own; the callback is given the message itself.
        return null;
    }

    @Override
    public boolean isIndeterminate() {
        return false;
    }
}
