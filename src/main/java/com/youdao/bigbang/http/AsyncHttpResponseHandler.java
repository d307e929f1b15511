package com.youdao.bigbang.http;

import android.os.Message;

/**
 * Handler for a DictHttpClient request whose body is not JSON; override
 * onSuccess(int, Header[], byte[]) and onFailure(Throwable). loopj's handler does the work and
 * answers on the thread that created it. loopj reaches the handler only through a weak reference,
 * and callers keep none, so it is held from the request's first message to its finish.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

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
