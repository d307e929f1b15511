package com.youdao.bigbang.activity;

import com.youdao.bigbang.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * JSON handler bound to a login activity. It does nothing on either success or failure.
 */
class ThirdPartyLoginActivity$6
        extends JsonHttpResponseHandler {
    final ThirdPartyLoginActivity activity;

    ThirdPartyLoginActivity$6(ThirdPartyLoginActivity loginActivity) {
        super();
        activity = loginActivity;
    }

    public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
    }

    public void onSuccess(JSONObject response) {
    }
}
