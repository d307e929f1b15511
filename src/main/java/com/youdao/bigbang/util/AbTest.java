/*
 * Keeps a per-feature A/B test flag in preferences: fetchAbTest asks a server through a Volley
 * queue and stores the answer under "community_abtest", and isAbTest later reads that stored flag
 * without any network access. DICT_COMM is the only test type. Because the answer arrives
 * asynchronously, isAbTest returns the last stored value, which is false until a fetch or the
 * null-URL case has written it.
 */
package com.youdao.bigbang.util;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.youdao.bigbang.constant.HttpConstant;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.env.Env;

import java.util.Map;

public class AbTest {
    private static final String TAG = "AbTest";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AbTest sAbTest = new AbTest();

    public static AbTest getInstance() {
        return sAbTest;
    }

    private AbTest() {
    }

    public boolean isAbTest(AbTestType type) {
        boolean isAbTest = false;
        switch (type) {
            case DICT_COMM:
                isAbTest = isCommAbTest();
                break;
            default:
                break;
        }
        return isAbTest;
    }

    public void fetchAbTest(RequestQueue queue, AbTestType type) {
        switch (type) {
            case DICT_COMM:
                fetchCommAbTest(queue);
                break;
            default:
                break;
        }
    }

    private boolean isCommAbTest() {
        // False when nothing has been stored yet.
        return PreferenceUtil.getBoolean("community_abtest", false);
    }

    private void fetchCommAbTest(RequestQueue queue) {
        // With no URL configured, the flag is forced to true and no request is sent.
        if (HttpConstant.AB_TEST_DICT_COMM_URL == null) {
            PreferenceUtil.putBoolean("community_abtest", true);
            return;
        }
        StringBuilder builder = new StringBuilder(HttpConstant.AB_TEST_DICT_COMM_URL).append("?");
        Env.agent().readAbtest();
        if (User.getInstance().isLogin()) {
            // When logged in, userid is the first parameter, so the common info keeps its leading
            // '&' as a separator.
            builder.append("userid=").append(User.getInstance().getUserid());
            builder.append(Env.agent().getCommonInfo());
        } else {
            // common info starts with '&', which is dropped when it is the first parameter
            builder.append(Env.agent().getCommonInfo().substring(1));
        }
        StringRequest request = new StringRequest(builder.toString(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Is in abtest " + response);
                if (!TextUtils.isEmpty(response)) {
                    // Boolean.valueOf yields true only for "true" in any letter case, so a reply
                    // such as "1" stores false. An empty reply leaves the previous value in place.
                    PreferenceUtil.putBoolean("community_abtest", Boolean.valueOf(response));
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only logs, so the previously stored flag stays in effect.
                Log.w(TAG, "In function fetchDictCommAbTest error. error = " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The user's cookie headers go with the request.
                return User.getInstance().getCookieHeader();
            }
        };
        queue.add(request);
    }

    public static enum AbTestType {
        DICT_COMM
    }

}
