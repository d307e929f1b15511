package com.youdao.bigbang.http;

import android.os.Message;

/**
 * Handler for a DictHttpClient request answering a JSON object; override onSuccess(JSONObject)
 * or onSuccess(int, Header[], JSONObject), and onFailure(int, Throwable, JSONObject). loopj's
 * handler does the parsing and answers on the thread that created it. loopj reaches the handler
 * only through a weak reference, and callers keep none, so it is held from the request's first
 * message to its finish.
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {

	@Override
	protected void sendMessage(Message msg) {
		DictHttpClient.RUNNING.add(this);
		super.sendMessage(msg);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == FINISH_MESSAGE) {
			DictHttpClient.RUNNING.remove(this);
		}
	}
}
