package com.youdao.bigbang.http;

/**
 * Handler for a DictHttpClient request whose body is not JSON; override
 * onSuccess(int, Header[], byte[]) and onFailure(Throwable). loopj's handler does the work and
 * answers on the thread that created it.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
