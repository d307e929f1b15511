/*
 * Runs one GET or POST with Apache HttpClient as a Runnable that get and post push onto
 * BigBangConnectionManager. run reports through the Handler: DID_START first. Then comes
 * DID_SUCCEED with the body as a String, DID_IMAGE_SUCCEED with a decoded Bitmap, or DID_ERROR
 * with the exception. Afterwards it shuts the client down and calls didComplete on the manager.
 * Each instance holds the state of a single request, so calling create again overwrites the
 * method, URL and data.
 */
package com.youdao.bigbang.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class BigBangHttpConnection implements Runnable {
    /**
     * Request method codes, stored in method and switched on in run.
     */
    public static final int NONE = -1;
    public static final int GET = 0;
    public static final int POST = 1;
    /**
     * Handler message what values. They overlap numerically with the method codes but are a
     * separate set.
     */
    public static final int DID_START = 0;
    public static final int DID_ERROR = 1;
    public static final int DID_SUCCEED = 2;
    public static final int DID_IMAGE_SUCCEED = 3;
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
    private int method;
    private String url;
    private String data;
    private Handler handler;
    private HttpClient httpClient;

    /**
     * new Handler() binds to the calling thread's Looper and throws if that thread has none.
     * Messages are therefore handled on the thread that built the connection.
     */
    public BigBangHttpConnection() {
        this(new Handler());
    }

    public BigBangHttpConnection(Handler _handler) {
        this.handler = _handler;
    }

    /**
     * Stores the request first, because the manager may start run as soon as it is pushed. data is
     * only read for POST.
     */
    public void create(int method, String url, String data) {
        this.method = method;
        this.url = url;
        this.data = data;
        BigBangConnectionManager.getInstance().push(this);
    }

    public void get(String url) {
        this.create(GET, url, null);
    }

    public void post(String url, String data) {
        this.create(POST, url, data);
    }

    public void run() {
        this.handler.sendMessage(Message.obtain(this.handler, BigBangHttpConnection.DID_START));
        this.httpClient = new DefaultHttpClient();
        // 25 second read timeout on the socket; no connect timeout is set here.
        HttpConnectionParams.setSoTimeout(this.httpClient.getParams(), 25000);
        try {
            HttpResponse response = null;
            switch (this.method) {
                case BigBangHttpConnection.GET:
                    HttpGet httpGet = new HttpGet(this.url);
                    httpGet.setHeader(HttpRequester.HEADER_USER_AGENT, HttpRequester.getAppUserAgentValue());
                    response = this.httpClient.execute(httpGet);
                    break;
                case BigBangHttpConnection.POST:
                    HttpPost httpPost = new HttpPost(this.url);
                    httpPost.setHeader(HttpRequester.HEADER_USER_AGENT, HttpRequester.getAppUserAgentValue());
                    httpPost.setHeader(HttpRequester.HEADER_CONTENT_TYPE, BigBangHttpConnection.CONTENT_TYPE);
                    httpPost.setEntity(new StringEntity(this.data));
                    response = this.httpClient.execute(httpPost);
                    break;
                // For NONE or an unknown code, response stays null. response.getEntity() then
                // throws NullPointerException, which the catch below reports as DID_ERROR.
                case BigBangHttpConnection.NONE:
                default:
                    break;
            }
            this.processEntity(response.getEntity());
        } catch (Exception e) {
            this.handler.sendMessage(Message.obtain(this.handler, BigBangHttpConnection.DID_ERROR, e));
        }
        // Runs after both success and a caught error, so connections are released and the manager
        // is always told this request finished.
        this.httpClient.getConnectionManager().shutdown();
        BigBangConnectionManager.getInstance().didComplete(this);
    }

    private void processEntity(HttpEntity entity) throws IllegalStateException, IOException {
        // A missing Content-Type header makes getContentType() null and throws here. That
        // propagates to run's catch and becomes DID_ERROR. Only types beginning with "image" are
        // decoded as bitmaps.
        if (!entity.getContentType().getValue().startsWith("image")) {
            BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
            // Lines are joined without separators, e.g. a body "a\nb" becomes "ab".
            String ret = "";
            String line = null;
            try {
                while ((line = br.readLine()) != null) {
                    ret += line;
                }
            } finally {
                br.close();
            }
            this.handler.sendMessage(Message.obtain(this.handler, BigBangHttpConnection.DID_SUCCEED, ret));
        } else {
            InputStream is = entity.getContent();
            Bitmap bmp;
            try {
                // decodeStream returns null for data it cannot decode, so DID_IMAGE_SUCCEED can
                // carry a null bitmap.
                bmp = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
            this.handler.sendMessage(Message.obtain(this.handler, BigBangHttpConnection.DID_IMAGE_SUCCEED, bmp));
        }
    }
}
