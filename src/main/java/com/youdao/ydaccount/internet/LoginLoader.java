/*
 * Runs the account-server calls that sign a user in or refresh the session, and records the result
 * in YDUserManager. Each call hands its request to LoginVolley, which maps transport failures into
 * LoginException, and then reads the reply: the JSON body gives the user name, id and avatar,
 * while parseSetCookie takes the session and login cookies from the Set-Cookie headers.
 * YDUserManager is updated, and then the caller's listener told of success, only when the needed
 * values are present. A parse failure or missing value ends in onError with ERROR_CODE.UNKNOWN,
 * and transport errors are passed on unchanged.
 */
package com.youdao.ydaccount.internet;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.toolbox.HttpHeaderParser;
import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydinternet.YDNetworkResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录相关的网络连接
 */
public class LoginLoader {

    /**
     * 通过第三方登录后的信息获取内部的PC
     *
     * @param context
     * @param thirdType   第三方登录类型(weibo |QQ)
     * @param accessToken
     * @param openId
     * @param l           登录监听
     */
    public static void getSSOLoginInfo(final Context context, final String thirdType, String accessToken, String openId, final YDLoginManager.NetworkListener<String> l) {
        // thirdType fills the acc slot; no per-call headers are sent, so only the headers from the
        // login params go out.
        String url = String.format(LoginConsts.SSO_HTTP_LOGIN_URL, thirdType, accessToken, openId);
        LoginVolley.doNetworkResponseRequest(url, null, new YDLoginManager.NetworkListener<YDNetworkResponse>() {
            @Override
            public void onSuccess(YDNetworkResponse response) {
                try {
                    // The charset comes from the Content-Type header and falls back to UTF-8 when
                    // none is given.
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String userName = jsonObject.optString(LoginConsts.USER_NAME_KEY);
                    String userId = jsonObject.optString(LoginConsts.USER_ID_KEY);
                    // Here the persist cookie comes from the JSON body, whereas getAccessToken
                    // reuses the one it was given.
                    String persistCookie = jsonObject.optString(LoginConsts.PERSIST_COOKIE_KEY);
                    // Null rather than an empty string when the reply has no large avatar.
                    String imageUrl = jsonObject.optString(LoginConsts.USER_BIG_IMAGE_URL_KEY, null);
                    String sessionCookie = parseSetCookie(response.allHeaders, LoginConsts.SESSION_COOKIE_KEY);
                    String loginCookie = parseSetCookie(response.allHeaders, LoginConsts.LOGIN_COOKIE_KEY);
                    // All five values must be non-empty; a missing cookie, such as no DICT_SESS
                    // Set-Cookie entry, falls through to the UNKNOWN error below.
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId)
                            && !TextUtils.isEmpty(persistCookie) && !TextUtils.isEmpty(sessionCookie)
                            && !TextUtils.isEmpty(loginCookie)) {
                        // The user record is written before the listener runs, so onSuccess
                        // handlers already see the new session.
                        YDUserManager.getInstance(context).update(userName, userId, persistCookie,
                                sessionCookie, loginCookie, thirdType, imageUrl);
                        l.onSuccess(jsonString);
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // error
                l.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
            }

            @Override
            public void onError(LoginException error) {
                // Already mapped by LoginVolley.getLoginException, so the code is passed on
                // untouched.
                l.onError(error);
            }
        });
    }

    /**
     * 通过PC登录
     *
     * @param context
     * @param thirdType   第三方登录类型(weibo |QQ)
     * @param persistCookie  登录PC
     * @param l           登录监听
     */
    public static void getAccessToken(Context context, final String thirdType, final String persistCookie, final YDLoginManager.NetworkListener<String> l) {

        Map<String, String> headersMap = new HashMap<String, String>();
        // The stored persist cookie goes out as a header named DICT-PC, placed over any same-named
        // header from the login params.
        headersMap.put(LoginConsts.PERSIST_COOKIE_KEY, persistCookie);

        LoginVolley.doNetworkResponseRequest(LoginConsts.CQ_URL, headersMap,
                new YDLoginManager.NetworkListener<YDNetworkResponse>() {
            @Override
            public void onSuccess(YDNetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String userName = jsonObject.optString(LoginConsts.USER_NAME_KEY);
                    String userId = jsonObject.optString(LoginConsts.USER_ID_KEY);
                    String imageUrl = jsonObject.optString(LoginConsts.USER_BIG_IMAGE_URL_KEY, null);

                    String sessionCookie = parseSetCookie(response.allHeaders, LoginConsts.SESSION_COOKIE_KEY);
                    String loginCookie = parseSetCookie(response.allHeaders, LoginConsts.LOGIN_COOKIE_KEY);
                    // persistCookie is the argument, not a value from the reply, so an empty
                    // argument fails even after a good reply.
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(persistCookie)
                            && !TextUtils.isEmpty(sessionCookie) && !TextUtils.isEmpty(loginCookie)) {

                        YDUserManager.getInstance(context).update(userName, userId, persistCookie, sessionCookie,
                                loginCookie, thirdType, imageUrl);
                        l.onSuccess(jsonString);
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // error
                l.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
            }

            @Override
            public void onError(LoginException error) {
                l.onError(error);
            }
        });
    }

    public static void refreshCookie(Context context, final String persistCookie, final YDLoginManager.NetworkListener<String> l) {
        Map<String, String> headersMap = new HashMap<String, String>();
        headersMap.put(LoginConsts.PERSIST_COOKIE_KEY, persistCookie);

        // Same request as getAccessToken, but the reply is judged by different rules below.
        LoginVolley.doNetworkResponseRequest(LoginConsts.CQ_URL, headersMap, new YDLoginManager.NetworkListener<YDNetworkResponse>() {
            @Override
            public void onSuccess(YDNetworkResponse response) {
                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String userName = jsonObject.optString(LoginConsts.USER_NAME_KEY);
                    String userId = jsonObject.optString(LoginConsts.USER_ID_KEY);
                    String imageUrl = jsonObject.optString(LoginConsts.USER_BIG_IMAGE_URL_KEY, null);

                    // The login type is taken from the reply rather than from the caller.
                    String from = jsonObject.optString(LoginConsts.LOGIN_FROM_KEY);
                    // optBoolean gives false when the field is missing or not a boolean, and that
                    // counts as not logged in.
                    boolean isLogin = jsonObject.optBoolean(LoginConsts.LOGIN_KEY);

                    String sessionCookie = parseSetCookie(response.allHeaders, LoginConsts.SESSION_COOKIE_KEY);
                    String loginCookie = parseSetCookie(response.allHeaders, LoginConsts.LOGIN_COOKIE_KEY);

                    // Only the login cookie and the flag are checked here; an empty user name, id
                    // or session cookie is still written to YDUserManager.
                    if (TextUtils.isEmpty(loginCookie) || !isLogin) {
                        // not logined
                    } else {
                        YDUserManager.getInstance(context).update(userName, userId, persistCookie,
                                sessionCookie, loginCookie, from, imageUrl);

                        l.onSuccess(jsonString);
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // error
                l.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
            }

            @Override
            public void onError(LoginException error) {
                l.onError(error);
            }

        });
    }

    public static void getPCAndPCI(String loginType, String al, final YDLoginManager.NetworkListener<JSONObject> l) {

        // loginType fills tp and al fills al; for example loginType "x" and al "y" give
        // ...&tp=x&al=y followed by the CommonInfo string.
        String url = String.format(LoginConsts.RP_URL, loginType, al);

        LoginVolley.doStringRequest(url, null, new YDLoginManager.NetworkListener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The whole object goes to the listener without checking its fields; only a
                    // body that is not a JSON object becomes an UNKNOWN error.
                    JSONObject object = new JSONObject(response);
                    l.onSuccess(object);
                } catch (JSONException e) {
                    // error
                    l.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
                }

            }

            @Override
            public void onError(LoginException error) {
                l.onError(error);
            }
        });
    }

    /**
     * Returns the value of the first cookie whose segment starts with cookieKey in a header named
     * exactly "Set-Cookie", or null if none matches. For the header value "DICT_SESS=abc; Path=/"
     * and key DICT_SESS, the first segment matches, indexOf finds '=' at 9, and substring(10) of
     * "DICT_SESS=abc" gives "abc".
     */
    public static String parseSetCookie(Header[] headers, String cookieKey) {

        // headers must be non-null; an empty array returns null.
        for (Header header : headers) {
            if ("Set-Cookie".equals(header.getName())) {
                String[] values = header.getValue().split(";");
                for (int i = 0; i < values.length; ++i) {
                    if (values[i].startsWith(cookieKey)) {

                        int idxEq = header.getValue().indexOf("=");
                        return values[i].substring(idxEq + 1);

                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds one BasicHeader per map entry in the map's iteration order; the array is sized from
     * the map, so an empty map gives an empty array.
     */
    public static Header[] convertHeaders(Map<String, String> headersMap) {
        int size = headersMap.size();
        Header[] headers = new Header[size];

        int cur = 0;
        for (Map.Entry<String, String> entry : headersMap.entrySet()) {
            Header header = new BasicHeader(entry.getKey(), entry.getValue());
            headers[cur] = header;
            cur++;
        }
        return headers;
    }

}
