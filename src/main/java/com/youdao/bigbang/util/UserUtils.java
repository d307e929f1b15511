/*
 * Sets the user's nickname on the account server and keeps only the 4 to 20 character form. On a
 * server error it retries with a random numeric suffix, and once a name is accepted it stores it
 * locally and then pushes the profile image URL.
 */
package com.youdao.bigbang.util;

import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.http.DictHttpClient;
import com.youdao.bigbang.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONObject;

public class UserUtils {

    /**
     * 分配用户名
     *
     * @param nickname 昵称
     * @param suffix   后缀
     * @param count    尝试次数
     */
    public static void assignNickName(final String nickname, String suffix, final int count) {
        // Each retry passes count + 1, so calls with count above 5 stop the retry chain.
        if (count > 5) return;
        String assignedName = nickname + suffix;
        int assignNameLength = assignedName.length();
        // The nickname is cut so that name plus suffix is exactly 20. For example, a 25-character
        // nickname with suffix "7" keeps 19 characters plus "7".
        if (assignNameLength > 20) {
            assignedName = nickname.substring(0, 20 - suffix.length()) + suffix;
            assignNameLength = assignedName.length();
        }
        // Short names are padded with random digits before the suffix. For example, "ab" with
        // suffix "5" is 3 long, so one digit is added, as in "ab8" + "5".
        if (assignNameLength < 4) {
            assignedName = nickname;
            for (int i = 0; i < 4 - assignNameLength; i++) {
                assignedName += String.valueOf(Math.abs(new Random().nextInt()) % 10);
            }
            assignedName += suffix;
            assignNameLength = assignedName.length();
        }
        // The unencoded name is kept, because that form is what gets stored in User after the
        // server accepts it.
        final String assignNameBeforeEncode = assignedName;
        try {
            assignedName = URLEncoder.encode(assignedName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String assignedName1 = assignedName;
        String url = String.format(LoginConsts.HTTP_USER_SET_NICK_NAME, assignedName1);
        DictHttpClient.get(url, null, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // optInt returns 0 when "error" is absent, so such a response also counts as
                // success.
                if (response.optInt("error") == 0) {
                    User.getInstance().setUsername(assignNameBeforeEncode);
                    updateUserImageUrl();
                } else {
                    // Retries with the original nickname and a new suffix from 0 to 99. A network
                    // failure, in contrast, ends the attempt with no retry.
                    assignNickName(nickname, String.valueOf(Math.abs(new Random().nextInt()) % 100), count + 1);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
            }
        });
    }

    /**
     * Uses the default image URL when the user has none, URL-encodes it into the request, and
     * ignores the response.
     */
    public static void updateUserImageUrl() {
        String imageUrl = User.getInstance().getImageUrl();
        if (imageUrl == null) {
            imageUrl = LoginConsts.HTTP_DEFAULT_IMAGE_URL;
        }
        String filePath = null;
        try {
            filePath = String.format(LoginConsts.HTTP_USER_SET_IMAGE_URL, URLEncoder.encode(imageUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        DictHttpClient.get(filePath, null, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
            }
        });
    }
}
