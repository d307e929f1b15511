/*
 * Volley request that gives the listener the whole response (status, body, header map and full
 * header array) instead of a parsed body. Caching is switched off in the constructor.
 * parseNetworkResponse passes a YDNetworkResponse through unchanged and otherwise wraps the plain
 * response. deliverResponse then hands the result to the listener.
 */
package com.youdao.ydinternet;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * This request will return entire network response.
 */
public class NetworkResponseRequest extends Request<YDNetworkResponse> {
    private final Response.Listener<YDNetworkResponse> mListener;

    public NetworkResponseRequest(int method, String url, Response.Listener<YDNetworkResponse> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Caching is off for every method, so each request goes to the network.
        setShouldCache(false);
        mListener = listener;
    }

    public NetworkResponseRequest(String url, Response.Listener<YDNetworkResponse> listener,
            Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);

    }

    @Override
    protected Response<YDNetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // When the network stack already produced a YDNetworkResponse, its original header array
        // is kept as is.
        if (response instanceof YDNetworkResponse) {
            return Response.success((YDNetworkResponse) response, HttpHeaderParser.parseCacheHeaders(response));
        }
        // Otherwise every field is copied over, and the header array is built from the
        // single-valued header map by VolleyManager.convertHeaders.
        YDNetworkResponse ydNetworkResponse = new YDNetworkResponse(
                response.statusCode,
                response.data,
                response.headers,
                response.notModified,
                response.networkTimeMs,
                VolleyManager.convertHeaders(response.headers));
        return Response.success(ydNetworkResponse, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(YDNetworkResponse response) {
        // The constructor's listener is called directly, so it must be non-null.
        mListener.onResponse(response);
    }

}
