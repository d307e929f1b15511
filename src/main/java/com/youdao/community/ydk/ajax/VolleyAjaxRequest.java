/*
 * Runs a JS-requested ajax call synchronously on a Volley queue and turns the outcome into a code,
 * errMsg and data JSON object. Each request method builds a StringRequest whose success and error
 * listener is a RequestFuture, adds it to the shared queue, then blocks in handlerResponse until
 * Volley completes it. RequestFuture.get waits for delivery, so callers must run on a thread other
 * than the one the queue delivers responses to, or the wait never ends.
 */
package com.youdao.community.ydk.ajax;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.youdao.community.R;
import com.youdao.community.util.UrlUtils;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.BaseInfo;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyAjaxRequest implements AjaxRequest {

    private static final String TAG = "VolleyAjaxRequest";

    private Context context;
    private RequestQueue requestQueue;

    public VolleyAjaxRequest(Context context, RequestQueue requestQueue) {
        this.context = context;
        this.requestQueue = requestQueue;
    }

    @Override
    public JSONObject requestByGet(AjaxInfo ajaxInfo, final Map<String, String> headers) {
        // For GET the URL comes from UrlUtils.getUrl with the url and data, and no request body is
        // set.
        String url = UrlUtils.getUrl(ajaxInfo.getUrl(), ajaxInfo.getData());

        long startTime = System.currentTimeMillis();

        Log.d(TAG, "By Get Method, url = " + url + ", start time = " + startTime);

        RequestFuture<String> requestFuture = RequestFuture.newFuture();
        // The same future serves as both response and error listener, so either outcome completes
        // it. The caller's header map is returned as given.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, requestFuture, requestFuture) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };

        requestQueue.add(stringRequest);

        // This figure covers only queueing, because add returns before any network work; the full
        // time is logged after the wait.
        Log.d(TAG, "send time = " + (System.currentTimeMillis() - startTime));

        JSONObject jsonObject = handlerResponse(requestFuture);

        Log.d(TAG, "Use time = " + (System.currentTimeMillis() - startTime));

        return jsonObject;
    }

    @Override
    public JSONObject requestByPost(final AjaxInfo ajaxInfo, final Map<String, String> headers) {

        long startTime = System.currentTimeMillis();

        Log.d(TAG, "By Post Method, url = " + ajaxInfo.getUrl() + ", start time = " + startTime);

        RequestFuture<String> requestFuture = RequestFuture.newFuture();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ajaxInfo.getUrl(), requestFuture, requestFuture) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return ajaxInfo.getData();
            }
        };

        requestQueue.add(stringRequest);

        JSONObject jsonObject = handlerResponse(requestFuture);

        Log.d(TAG, "Use time = " + (System.currentTimeMillis() - startTime));

        return jsonObject;
    }

    /**
     * Blocks until the future completes. A body of "abc" yields
     * {"code":1000,"errMsg":"","data":"abc"}, with the raw text kept as a string rather than
     * parsed. An ExecutionException is mapped by the first matching cause type in the order
     * checked, giving 43004 to 43009 with a localized message. Interruption or an unmatched cause
     * falls through to 43010.
     */
    private JSONObject handlerResponse(RequestFuture<String> requestFuture) {

        try {
            String response = requestFuture.get();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 1000);
            jsonObject.put("errMsg", "");
            jsonObject.put("data", response);
            return jsonObject;
        } catch (InterruptedException e) {
            Log.w(TAG, "Js ajax handle fail, error msg = " + e.getMessage(), e);
        } catch (ExecutionException e) {
            Log.w(TAG, "Js ajax handle fail, error msg = " + e.getMessage(), e);

            Throwable throwable = e.getCause();

            if (throwable instanceof ServerError) {
                return new BaseInfo(43004, context.getString(R.string.ajax_server_error)).toJSONObject();
            } else if (throwable instanceof ParseError) {
                return new BaseInfo(43005, context.getString(R.string.ajax_parse_error)).toJSONObject();
            } else if (throwable instanceof AuthFailureError) {
                return new BaseInfo(43006, context.getString(R.string.ajax_auth_failure_error)).toJSONObject();
            } else if (throwable instanceof NetworkError) {
                return new BaseInfo(43007, context.getString(R.string.ajax_network_error)).toJSONObject();
            } else if (throwable instanceof NoConnectionError) {
                return new BaseInfo(43008, context.getString(R.string.ajax_no_connection_error)).toJSONObject();
            } else if (throwable instanceof TimeoutError) {
                return new BaseInfo(43009, context.getString(R.string.ajax_time_out_error)).toJSONObject();
            }

        } catch (JSONException e) {
            // A JSONException here can only come from the put calls, and it is reported as 43005,
            // the same as a parse error.
            Log.w(TAG, "Js ajax handle fail, error msg = " + e.getMessage(), e);
            return new BaseInfo(43005, context.getString(R.string.ajax_parse_error)).toJSONObject();
        }

        return new BaseInfo(43010, context.getString(R.string.ajax_unknown_error)).toJSONObject();
    }
}
