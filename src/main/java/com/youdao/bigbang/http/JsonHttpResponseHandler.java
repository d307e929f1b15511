package com.youdao.bigbang.http;

/**
 * Handler for a DictHttpClient request answering a JSON object; override onSuccess(JSONObject)
 * or onSuccess(int, Header[], JSONObject), and onFailure(int, Throwable, JSONObject). loopj's
 * handler does the parsing and answers on the thread that created it.
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
