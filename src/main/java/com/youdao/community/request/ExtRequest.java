package com.youdao.community.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that carries extra headers and hands the parsed result to its listener.
 */
public abstract class ExtRequest<T> extends Request<T> {

    private final Response.Listener<T> mListener;

    private final Map<String, String> mHeaders = new HashMap<String, String>();

    public ExtRequest(int method, String url, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * A later value for the same name replaces the earlier one.
     */
    public void setHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
