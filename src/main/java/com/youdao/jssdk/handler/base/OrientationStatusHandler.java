/*
 * Replies to JS with the current screen orientation, read from the YDKAgent instance for this
 * handler's context and wrapped in an OrientationStatusInfo JSON.
 */
package com.youdao.jssdk.handler.base;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.common.util.YDKAgent;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.OrientationStatusInfo;

import org.json.JSONObject;

/**
 * 获取当前设备的屏幕方向
 */
public class OrientationStatusHandler extends BaseJsHandler{

    public OrientationStatusHandler() {
    }
    public OrientationStatusHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }

    @Override
    public JSONObject handle(Message message) {
        OrientationStatusInfo orientationStatusInfo = new OrientationStatusInfo();
        // The value is stored as returned, and no mapping of orientation codes happens here. It is
        // read fresh on every request.
        int screenOrientation = YDKAgent.getInstance(mContext).getScreenOrientation();
        orientationStatusInfo.setOrientation(screenOrientation);
        return orientationStatusInfo.toJSONObject();
    }
}
