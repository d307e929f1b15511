/*
 * Sends Volley string and JSON requests through one request queue shared by the whole process.
 * Each send appends the common query info from Env.agent().getCommonInfo() to the URL, supplies
 * the caller's header map through an overridden getHeaders, allows a single 30-second attempt and
 * enqueues the request. Responses and errors go only to the listeners passed in.
 */
package com.youdao.bigbang.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.youdao.bigbang.env.Env;

import java.util.Map;

import org.json.JSONObject;

public class LocalHttpClient {
    private static final String TAG = LocalHttpClient.class.getSimpleName();
    private RequestQueue requestQueue = null;
    private static LocalHttpClient localHttpClient = null;

    /* 默认30秒超时 */
    public final int SOCKET_TIMEOUT_MS = 30000;

    private LocalHttpClient(Context application) {
        requestQueue = Volley.newRequestQueue(application);
    }

    /**
     * Lazily creates the singleton; the queue is built from the context given on the first call,
     * and later arguments are ignored.
     */
    public static LocalHttpClient getInstance(Context application) {
        if (localHttpClient == null) {
            localHttpClient = new LocalHttpClient(application);
        }
        return localHttpClient;
    }

    public void sendStringRequest(int httpMethod, String url,
            Response.Listener<String> listener, Response.ErrorListener errorListener,
            final Map<String, String> headParams) {

        // When the URL already ends with '?', the first character of the common info is dropped
        // before appending; any other URL gets the whole string.
        if (url.endsWith("?")) {
            url += Env.agent().getCommonInfo().substring(1);
        } else {
            url += Env.agent().getCommonInfo();
        }
        Logger.d(this, "requesting:" + url);
        StringRequest request = new StringRequest(httpMethod, url, listener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are the caller's map, as captured when the request was built.
                return headParams;
            }
        };
        // Zero retries with backoff 1.0 means one attempt that fails after 30 s.
        request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS,
                0,
                1.0f));
        requestQueue.add(request);
    }

    public void sendJSONRequest(int httpMethod, String url,
            JSONObject jsonRequest, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener, final Map<String, String> headParams) {

        // Unlike sendStringRequest, the common info is appended without checking for a trailing
        // '?'.
        url += Env.agent().getCommonInfo();
        JsonObjectRequest jsonRequestObj = new JsonObjectRequest(httpMethod,
                url, jsonRequest, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headParams;
            }
        };
        jsonRequestObj.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS,
                0,
                1.0f));
        requestQueue.add(jsonRequestObj);
        requestQueue.start();
    }

    /**
     * Builds the same request as sendJSONRequest and returns null; the response arrives only
     * through listener.
     */
    public <T> T sendGsonRequest(int httpMethod, String url,
            Class<T> jsonClassType, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
            final Map<String, String> headParams) {

        url += Env.agent().getCommonInfo();
        JsonObjectRequest jsonRequestObj = new JsonObjectRequest(httpMethod,
                url, jsonRequest, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headParams;
            }
        };
        jsonRequestObj.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS,
                0,
                1.0f));
        requestQueue.add(jsonRequestObj);
        requestQueue.start();

        return null;
    }
}
