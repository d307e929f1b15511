/*
 * Fetches a per-user configuration from the server on a background thread and applies its A/B test
 * value and new-UI flag to the shared Env agent. abtestCookieConfig reads the stored login JSON
 * from preferences and pulls out userid and username, either of which may stay null. It then
 * executes a ConfigTask with them. doInBackground turns nulls into empty strings, builds the URL,
 * blocks on one Volley request through getSyncRequest, and parses the reply. Every failure is
 * swallowed, so the settings are left unchanged.
 */
package com.youdao.bigbang.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.youdao.bigbang.constant.HttpConstant;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.PreferenceUtil;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTask extends UserTask<String, Void, Void> {
    private Context mContext;

    public ConfigTask(Context context) {
        mContext = context;
    }

    /**
     * Returns at once with no network. Malformed stored login JSON leaves both values null, and
     * the request is still sent, with empty strings.
     */
    public static void abtestCookieConfig(Context ct) {
        if (!NetWorkUtils.isNetworkAvailable(ct)) {
            return;
        }
        String userid = null;
        String username = null;
        String login_info = PreferenceUtil.getString("com.youdao.bisheng.user_info", null);
        if (null != login_info) {
            try {
                JSONObject jsonObject = new JSONObject(login_info);
                username = jsonObject.optString("username", null);
                userid = jsonObject.optString("userid", null);
            } catch (JSONException e) {
            }
        }
        ConfigTask task = new ConfigTask(ct);
        task.execute(userid, username);
    }

    @Override
    public Void doInBackground(String... params) {
        try {
            // params[0] is the user id and params[1] the user name, in the order
            // abtestCookieConfig passes them; fewer than two params throws and the outer catch
            // ends the run.
            String userId = params[0];
            String userName = params[1];
            if (null == userId)
                userId = "";
            if (null == userName)
                userName = "";

            // A fresh queue is created for each run and stopped as soon as the blocking call
            // returns.
            RequestQueue queue = Volley.newRequestQueue(mContext);
            String response = getSyncRequest(queue, HttpConstant.INDEX_MAIN_URL + "appapi/userconfig?"
                    + Env.agent().getCommonInfoWithoutAnd() + "&userid="
                    + Uri.encode(userId) + "&username=" + Uri.encode(userName));
            queue.stop();
            // A null response from getSyncRequest makes this constructor throw, so nothing is
            // updated.
            JSONObject result = new JSONObject(response);
            String abtest = result.optString("abtest");
            if (!TextUtils.isEmpty(abtest)) {
                Env.agent().updateAbtest(abtest);
            }
            // Has its own catch so that a missing or non-boolean "newui" does not skip the abtest
            // update already applied above.
            try {
                boolean newUI = result.getBoolean("newui");
                Env.agent().updateNewUI(newUI);
            } catch (JSONException ex) {
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    /**
     * The future is both listener and error listener, so get() blocks the calling thread until
     * Volley delivers a result; returns null on interruption or request failure.
     */
    private String getSyncRequest(RequestQueue queue, String url) {
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(url, future, future);
        queue.add(request);
        try {
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }
}
