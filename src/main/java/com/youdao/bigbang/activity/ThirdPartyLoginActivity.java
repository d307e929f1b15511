/*
 * Runs a third-party login inside a WebView through a chain of three asynchronous HTTP calls. The
 * rp request returns pc and pci, and pci is used to load the provider's login page. When the
 * WebView finishes loading the success page, the poll request sends pc and reads back the
 * username, user id and persist cookie. The cq request then trades that persist cookie for session
 * and login cookies taken from the response headers. The fields carry state from one callback to
 * the next, so the calls must run in this order. On success the data goes into the User singleton,
 * RESULT_OK is set, the activity finishes and the nickname is fetched.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.http.AsyncHttpResponseHandler;
import com.youdao.bigbang.http.DictHttpClient;
import com.youdao.bigbang.http.JsonHttpResponseHandler;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.UserUtils;
import com.youdao.logstats.Stats;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLoginActivity extends AnalyticsBaseActivity {

    WebView webView;

    /**
     * Filled by getPcAndPci: pci is put into the login page URL, and pc is later sent as a request
     * header by the poll.
     */
    String pc = null;
    String pci = null;

    String username;

    /**
     * Filled by the poll and cq callbacks; getAccessToken reports success only when all of these
     * plus username are non-empty.
     */
    String userid;
    String persistCookie;
    String sessionCookie;
    String loginCookie;

    /**
     * Read from the launching intent and substituted into the RP, LOGIN and POLL URL formats, so
     * it selects the provider.
     */
    String thirdPartyName;

    /**
     * Stays null rather than empty when the poll reply has no large image URL, because optString
     * is given a null default.
     */
    String imageUrl;

    private Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        Intent intent = getIntent();
        thirdPartyName = intent.getStringExtra("com.youdao.dict.THIRD_PARTY_TYPE_MESSAGE");

        setContentView(R.layout.activity_third_party_login);

        webView = (WebView) findViewById(R.id.third_party_webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Keeps every navigation inside this WebView and watches for the page that marks a
        // finished provider login.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 默认没有建立浏览器会跳出其他浏览器打开网页，返回true使得webview打开网页
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e("onReceivedSslError", error.toString());
                // Cancelling aborts any page with a certificate error, so the flow cannot reach
                // the success page over such a connection.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("onPageFinished", url);
                // An exact string match: a different scheme, host or any appended query string
                // will not start the poll.
                if (url.equals("http://dict.example/weibo2cidian-success.html")) {
                    ThirdPartyLoginActivity.this.pollLoginInfoWithPc();
                }
            }
        });

        getPcAndPci();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // rp，启动第登陆流程
    private void getPcAndPci() {
        String rpUrl = String.format(LoginConsts.RP_URL, thirdPartyName, "");
        DictHttpClient.get(rpUrl, null, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getString throws when a key is absent, which lands in the catch below, so
                    // only present but empty values reach the emptiness check.
                    ThirdPartyLoginActivity.this.pc = response.getString("pc");
                    ThirdPartyLoginActivity.this.pci = response.getString("pci");

                    if (TextUtils.isEmpty(pc) || TextUtils.isEmpty(pci)) {
                        // Returns without finishing, so the activity stays open with a blank
                        // WebView and no message.
                        return;
                    }


                    // 加载第三方登陆界面
                    String loginUrl = String.format(LoginConsts.LOGIN_URL, thirdPartyName, pci);
                    webView.loadUrl(loginUrl);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                // No result has been set at this point, so the caller receives the default
                // RESULT_CANCELED.
                ThirdPartyLoginActivity.this.finish();
            }
        });
    }

    // poll，用pc轮询第三方登陆返回的最终结果
    private void pollLoginInfoWithPc() {
        Map<String, String> header = new HashMap<String, String>();
        header.put("pc", pc);

        String pollUrl = String.format(LoginConsts.POLL_URL, thirdPartyName);
        DictHttpClient.get(pollUrl, header, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                Logger.d(mContext,"third party response received");
                // The chain moves on only when DICT-PC is present; otherwise nothing happens until
                // the success page loads again and triggers another poll.
                if (!TextUtils.isEmpty(response.optString("DICT-PC"))) {
                    username = response.optString("username");
                    userid = response.optString("userid");
                    persistCookie = response.optString("DICT-PC");

                    imageUrl = response.optString("imageurl_big", null);

                    getAccessToken();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                ThirdPartyLoginActivity.this.finish();
            }
        });
    }

    // cq，从服务器获取访问cookie
    private void getAccessToken() {

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("DICT-PC", persistCookie);
        // Uses the raw-response handler because the needed cookies arrive in response headers, not
        // in the body.
        DictHttpClient.get(LoginConsts.CQ_URL, headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                sessionCookie = DictHttpClient.parseCookie(headers, "DICT_SESS");
                loginCookie = DictHttpClient.parseCookie(headers, "DICT_LOGIN");

                // Any missing value counts as a failed login; unlike the network-failure path, the
                // activity is not finished here.
                if (TextUtils.isEmpty(username)
                        || TextUtils.isEmpty(userid)
                        || TextUtils.isEmpty(persistCookie)
                        || TextUtils.isEmpty(sessionCookie)
                        || TextUtils.isEmpty(loginCookie)) {
                    Toast.makeText(ThirdPartyLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    Stats.doEventStatistics(Stats.StatsType.click,"unlogLeave");
                    UMGameAgent.onEvent(mContext, "unlogLeave");
                } else {
                    // 成功
                    // 保存用户及cookie信息，更新用户信息比如头像等等
                    User.getInstance().update(username, userid, persistCookie, sessionCookie, loginCookie, thirdPartyName, imageUrl);

                    // The result is set before finish so the caller receives RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    Toast.makeText(ThirdPartyLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    finish();
                    // Runs after finish; the request is asynchronous and its callbacks only touch
                    // the User singleton, not this activity's views.
                    updateNickName();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                ThirdPartyLoginActivity.this.finish();
                Stats.doEventStatistics(Stats.StatsType.click,"unlogLeave");
                UMGameAgent.onEvent(mContext, "unlogLeave");
            }
        });
    }

    /**
     * 更新用户昵称
     */
    void updateNickName() {
        DictHttpClient.get(LoginConsts.HTTP_USER_PROFILE_PREFIX + "/nickname/my", null, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // If the server has a nickname, it becomes the username. Otherwise one is assigned
                // from the current username with an empty suffix and attempt count 0.
                if (response.has("nickname")) {
                    User.getInstance().setUsername(response.optString("nickname"));
                } else {
                    UserUtils.assignNickName(User.getInstance().getUsername(), "", 0);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {

            }
        });
    }

    /**
     * A reply handler whose callbacks both discard the response; it only holds a reference to the
     * activity.
     */
    static class IgnoreReplyHandler
            extends JsonHttpResponseHandler {
        final ThirdPartyLoginActivity activity;

        IgnoreReplyHandler(ThirdPartyLoginActivity loginActivity) {
            super();
            activity = loginActivity;
        }

        public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
        }

        public void onSuccess(JSONObject response) {
        }
    }

    /**
     * Handles the reply to a nickname assignment. Error code 0 adopts the assigned name and
     * re-reads the profile through updateNickName. Any other code retries from the base nickname
     * with a random suffix and the attempt count raised by one.
     */
    static class NicknameReplyHandler
            extends JsonHttpResponseHandler {
        final ThirdPartyLoginActivity activity;
        final String assigned;
        final int count;
        final String nickname;

        NicknameReplyHandler(ThirdPartyLoginActivity loginActivity, String assignedName, String baseNickname, int attempt) {
            super();
            activity = loginActivity;
            assigned = assignedName;
            nickname = baseNickname;
            count = attempt;
        }

        public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
        }

        public void onSuccess(JSONObject response) {
            if (response.optInt("error") == 0) {
                User.getInstance().setUsername(assigned);
                activity.updateNickName();
            } else {
                // 昵称被占用，加随机后缀重试
                UserUtils.assignNickName(nickname, String.valueOf(Math.abs((new Random()).nextInt()) % 100), count + 1);
            }
        }
    }
}
