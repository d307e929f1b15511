/*
 * Answers a login-status request with the user info JSON from HandlerCallback.getUserInfo, the
 * same payload UserInfoHandler returns; JsBridgeImpl then queues it as the reply to the page.
 */
package com.youdao.jssdk.handler.user;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.UserInfo;

import org.json.JSONObject;

/**
 * 检查登录状态
 */
public class CheckLoginHandler extends BaseJsHandler {

	public CheckLoginHandler() {
	}

	public CheckLoginHandler(Context context, HandlerCallback callback) {
		super(context, callback);
	}

	@Override
	public JSONObject handle(Message message) {
		UserInfo info = mCallback.getUserInfo();
		return info.toJSONObject();
	}
}
