/*
 * Keeps one Volley RequestQueue for the whole process and turns BaseRequest descriptions into
 * queued Volley requests. init must run before getInstance, which returns null until then; isInit
 * lets callers check first. Both request methods build a Volley request whose method, URL, headers
 * and form params come from the BaseRequest, send success and error to the caller's Listener, and
 * hand the request to add. add copies the tag, the cache flag and, when a timeout is set, a retry
 * policy, and then queues the request.
 */
package com.youdao.ydinternet;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 网络请求管理: one Volley queue for the app, fed with BaseRequest descriptions.
 */
public class VolleyManager {

    /**
     * Result of a request, delivered on the main thread.
     */
    public interface Listener<T> {
        void onSuccess(T data);

        void onError(VolleyError volleyError);
    }

    /**
     * Set only by init, and replaced on each later init; isInit and getInstance read it without
     * taking the lock.
     */
    private static VolleyManager sInstance;

    private final RequestQueue mQueue;

    private VolleyManager(Context context) {
        // The application context is used so the queue does not keep a passed-in activity alive.
        mQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized void init(Context context) {
        // A second init builds a new instance with its own new queue in place of the first.
        sInstance = new VolleyManager(context);
    }

    public static boolean isInit() {
        return sInstance != null;
    }

    public static VolleyManager getInstance() {
        return sInstance;
    }

    /**
     * The overridden getHeaders and getParams read from baseRequest when Volley asks for them
     * while sending, not while the request is built here.
     */
    public void doStringRequest(final BaseRequest baseRequest, final Listener<String> listener) {
        StringRequest request = new StringRequest(baseRequest.getMethod(), baseRequest.getURL(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onSuccess(response);
                    }
                }, errorListener(listener)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return baseRequest.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return baseRequest.getParams();
            }
        };
        add(request, baseRequest);
    }

    /**
     * Wired the same way as doStringRequest, but the response arrives as a YDNetworkResponse built
     * by NetworkResponseRequest.
     */
    public void doNetworkResponseRequest(final BaseRequest baseRequest, final Listener<YDNetworkResponse> listener) {
        NetworkResponseRequest request = new NetworkResponseRequest(baseRequest.getMethod(), baseRequest.getURL(),
                new Response.Listener<YDNetworkResponse>() {
                    @Override
                    public void onResponse(YDNetworkResponse response) {
                        listener.onSuccess(response);
                    }
                }, errorListener(listener)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return baseRequest.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return baseRequest.getParams();
            }
        };
        add(request, baseRequest);
    }

    /**
     * Volley's one-value-per-name header map as an array of headers.
     */
    public static Header[] convertHeaders(Map<String, String> headers) {
        // A null map gives an empty array, not null. For example {"A":"1","B":"2"} gives two
        // headers in the map's iteration order.
        Header[] result = new Header[headers == null ? 0 : headers.size()];
        int i = 0;
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                result[i++] = new BasicHeader(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    private void add(Request<?> request, BaseRequest baseRequest) {
        request.setTag(baseRequest.getTag());
        request.setShouldCache(baseRequest.shouldCache());
        // A timeout of zero or less keeps Volley's default policy. With backoff multiplier 1f,
        // Volley adds the current timeout to itself on each retry, so 5000 ms with 2 retries gives
        // attempts of 5000, 10000 and 20000 ms.
        if (baseRequest.getTimeoutMs() > 0) {
            request.setRetryPolicy(new DefaultRetryPolicy(baseRequest.getTimeoutMs(), baseRequest.getNumRetries(), 1f));
        }
        mQueue.add(request);
    }

    /**
     * One adapter serves both request kinds: every Volley error goes unchanged to the caller's
     * onError.
     */
    private static Response.ErrorListener errorListener(final Listener<?> listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        };
    }
}
