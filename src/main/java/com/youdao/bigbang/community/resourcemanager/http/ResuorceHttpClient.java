package com.youdao.bigbang.community.resourcemanager.http;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP for the resource manager; call it off the main thread.
 */
public class ResuorceHttpClient {

    private static final String TAG = "ResuorceHttpClient";

    private static OkHttpClient sClient;

    public static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    /**
     * GETs url with the given headers (may be null).
     *
     * @return the body, or null when the request fails or the answer is not 2xx
     */
    public static String getString(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        Response response = null;
        try {
            response = getClient().newCall(builder.build()).execute();
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            Log.e(TAG, "get " + url + " error: " + e);
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
