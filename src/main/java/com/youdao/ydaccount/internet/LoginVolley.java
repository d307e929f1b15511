/*
 * Wraps VolleyManager so login requests go out with the login params' extra headers and finish in
 * a YDLoginManager.NetworkListener. init must run first, since it stores the context used to look
 * up those params and starts VolleyManager if needed. doStringRequest and doNetworkResponseRequest
 * differ only in whether the listener gets the body as a string or the whole response with its
 * headers. Both turn Volley failures into a LoginException through getLoginException.
 */
package com.youdao.ydaccount.internet;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.login.Params;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydinternet.YDNetworkResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginVolley {

    /**
     * Read by each getHeaders call; it stays null until init runs.
     */
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
        // Skips a second VolleyManager.init when another caller has already set it up.
        if (!VolleyManager.isInit()) {
            VolleyManager.init(context);
        }
    }

    public static void doStringRequest(final String url, final Map<String, String> headers,
                                       final YDLoginManager.NetworkListener<String> l) {
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return url;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Headers are built on each call: first the additional headers from the current
                // login params, then the per-call headers, so a per-call value replaces a param
                // header with the same name.
                Map<String, String> headersTmp = new HashMap<String, String>();
                Params params = YDLoginManager.getInstance(sContext).getParams();
                if ((params != null) && (params.getAdditionalHeaders() != null)) {
                    headersTmp = params.getAdditionalHeaders();
                }

                if (headers != null) {
                    headersTmp.putAll(headers);
                }

                return headersTmp;
            }

        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String jsonData) {
                // 通知onSuccess
                l.onSuccess(jsonData);
            }

            @Override
            public void onError(VolleyError volleyError) {
                LoginException error = getLoginException(volleyError);
                // 通知onError
                l.onError(error);
            }
        });
    }

    public static void doNetworkResponseRequest(final String url, final Map<String, String> headers,
                                                final YDLoginManager.NetworkListener<YDNetworkResponse> l) {
        VolleyManager.getInstance().doNetworkResponseRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return url;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Same header merge as doStringRequest, with param headers first and per-call
                // headers on top.
                Map<String, String> headersTmp = new HashMap<String, String>();
                Params params = YDLoginManager.getInstance(sContext).getParams();
                if ((params != null) && (params.getAdditionalHeaders() != null)) {
                    headersTmp = params.getAdditionalHeaders();
                }

                if (headers != null) {
                    headersTmp.putAll(headers);
                }

                return headersTmp;
            }

        }, new VolleyManager.Listener<YDNetworkResponse>() {
            @Override
            public void onSuccess(YDNetworkResponse response) {
                // 通知onSuccess
                l.onSuccess(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                LoginException error = getLoginException(volleyError);
                // 通知onError
                l.onError(error);
            }
        });
    }

    /**
     * Maps a Volley failure to an ERROR_CODE. TimeoutError gives TIMEOUT_ERROR and NetworkError
     * gives NETWORK_ERROR. ServerError gives SERVER_ERROR_1 unless its body names a known code,
     * and any other error gives UNKNOWN carrying the Volley message.
     */
    private static LoginException getLoginException(VolleyError volleyError) {
        // 错误
        LoginException error;
        if (volleyError instanceof TimeoutError) {
            // 网络超时
            error = new LoginException(LoginException.ERROR_CODE.TIMEOUT_ERROR);
        } else if (volleyError instanceof NetworkError) {
            // 网络连接错误
            error = new LoginException(LoginException.ERROR_CODE.NETWORK_ERROR);
        } else if (volleyError instanceof ServerError) {
            // 服务器错误
            error = new LoginException(LoginException.ERROR_CODE.SERVER_ERROR_1);

            // 判断是否为已知的错误类型
            NetworkResponse response = volleyError.networkResponse;
            // A ServerError without a response keeps SERVER_ERROR_1, and so does one whose body
            // can't be decoded or parsed, because each catch only logs.
            if (response != null) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String tpCode = jsonObject.optString(LoginConsts.ERROR_CODE_KEY);
                    // tpcode is matched by prefix against the code strings, so "460" or "4601"
                    // give PASSWORD_ERROR and "420" gives USER_NOT_EXIST. Anything else, including
                    // an absent field that optString reads as an empty string, leaves
                    // SERVER_ERROR_1.
                    if (tpCode.startsWith(LoginException.ERROR_CODE.PASSWORD_ERROR.toString())) {
                        error = new LoginException(LoginException.ERROR_CODE.PASSWORD_ERROR);
                    } else if (tpCode.startsWith(LoginException.ERROR_CODE.USER_NOT_EXIST.toString())) {
                        error = new LoginException(LoginException.ERROR_CODE.USER_NOT_EXIST);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // error
                } catch (JSONException e) {
                    e.printStackTrace();
                    // error
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 其他错误
            error = new LoginException(LoginException.ERROR_CODE.UNKNOWN, volleyError.getMessage());
        }
        return error;
    }
}
