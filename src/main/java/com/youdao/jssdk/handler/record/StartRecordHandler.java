/*
 * Serves the bridge request that starts recording by delegating to HandlerCallback.startRecord and
 * building the reply from a BaseInfo object.
 */
package com.youdao.jssdk.handler.record;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;

import org.json.JSONObject;

/**
 * 开始录音
 */
public class StartRecordHandler extends BaseJsHandler {

	public StartRecordHandler() {
	}

	public StartRecordHandler(Context context, HandlerCallback callback) {
		super(context, callback);
	}

	@Override
	public JSONObject handle(Message message) {
		// Left null when startRecord reports failure; JsBridgeImpl.response then sends a
		// CANNOT_HANDLE (1002) error reply in place of data.
		JSONObject responseData = null;

		if (mCallback.startRecord()) {
			BaseInfo info = new BaseInfo();
			responseData = info.toJSONObject();
		}

		return responseData;
	}
}
