package com.youdao.bigbang.activity;

import com.youdao.bigbang.data.User;
import com.youdao.bigbang.http.JsonHttpResponseHandler;
import com.youdao.bigbang.util.UserUtils;

import java.util.Random;

import org.json.JSONObject;

/**
 * Handles the reply to a nickname assignment. Success stores the assigned name and refreshes from
 * the server; any other reply retries with a random suffix.
 */
class ThirdPartyLoginActivity$7
        extends JsonHttpResponseHandler {
    final ThirdPartyLoginActivity activity;
    final String assigned;
    final int count;
    final String nickname;

    ThirdPartyLoginActivity$7(ThirdPartyLoginActivity loginActivity, String assignedName, String baseNickname, int attempt) {
        super();
        activity = loginActivity;
        assigned = assignedName;
        nickname = baseNickname;
        count = attempt;
    }

    public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
    }

    public void onSuccess(JSONObject response) {
        // optInt yields 0 for a missing key, so a reply without "error" also counts as success.
        if (response.optInt("error") == 0) {
            User.getInstance().setUsername(assigned);
            activity.updateNickName();
        } else {
            // 昵称被占用，加随机后缀重试
            UserUtils.assignNickName(nickname, String.valueOf(Math.abs((new Random()).nextInt()) % 100), count + 1);
        }
    }
}
