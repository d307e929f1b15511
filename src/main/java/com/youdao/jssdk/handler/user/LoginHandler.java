/*
 * Passes the whole login request message to HandlerCallback.login and returns no data itself.
 */
package com.youdao.jssdk.handler.user;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

/**
 * 基于客户端的业务登录
 */
public class LoginHandler extends BaseJsHandler {

	public LoginHandler() {
	}

	public LoginHandler(Context context, HandlerCallback callback) {
		super(context, callback);
	}

	@Override
	public JSONObject handle(Message message) {
		mCallback.login(message);
		return null;
	}

	/**
	 * False stops JsBridgeImpl.handle from turning the null result into a CANNOT_HANDLE error
	 * reply; any reply has to be sent separately, for example through JsBridge.response.
	 */
	@Override
	public boolean isIndeterminate() {
		return false;
	}
}
