package com.youdao.community.tools;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.youdao.community.activity.CommunityPostActivity;
import com.youdao.community.common.HttpConsts;
import com.youdao.community.request.NeedLoginRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Blocking uploads for the post editor; call them off the main thread. A failed request throws
 * the ExecutionException of the Volley future, whose cause is the VolleyError.
 */
public class UploadUtils {

    private static final String CHARSET = "utf-8";

    /**
     * Uploads are not retried: a retried post could be stored twice.
     */
    private static final int UPLOAD_TIMEOUT_MS = 20000;

    /**
     * Posts the image as the multipart field "file" to the image server, which answers
     * {"url": "<image url>"}.
     *
     * @return the image's url, empty when the answer has none
     */
    public static String uploadImage(RequestQueue queue, File image, String tag) throws Exception {
        String boundary = "----community" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\n").getBytes(CHARSET));
        body.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + image.getName() + "\"\r\n")
                .getBytes(CHARSET));
        body.write("Content-Type: image/jpeg\r\n\r\n".getBytes(CHARSET));
        body.write(readFile(image));
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));

        UploadRequest request = new UploadRequest(Request.Method.POST, HttpConsts.IMAGE_UPLOAD_URL,
                body.toByteArray(), "multipart/form-data; boundary=" + boundary, null);
        String response = send(queue, request, tag);
        return new JSONObject(response).optString("url");
    }

    /**
     * Asks the token server for a storage token ({"code": 0, "data": {"Bucket", "Object", "Expire",
     * "token"}}), then posts the file to the storage server at /<Bucket>/<Object> with the token in
     * the header "x-nos-token".
     *
     * @return the stored file's url, or null when no token is given
     */
    public static String uploadAudio(Context context, RequestQueue queue, File audio) throws Exception {
        String name = audio.getName();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        UploadRequest tokenRequest = new UploadRequest(Request.Method.GET,
                HttpConsts.NOS_TOKEN_SERVER_URL + "ext=" + ext, null, null, null);
        CommunityPostActivity.NosToken token = new Gson().fromJson(send(queue, tokenRequest, null),
                CommunityPostActivity.NosToken.class);
        if (token == null || token.code != 0 || token.data == null || TextUtils.isEmpty(token.data.token)) {
            return null;
        }

        String url = HttpConsts.NOS_URL + "/" + token.data.bucket + "/" + token.data.object;
        UploadRequest request = new UploadRequest(Request.Method.POST, url, readFile(audio),
                "application/octet-stream", null);
        request.setHeader("x-nos-token", token.data.token);
        send(queue, request, null);
        return url;
    }

    /**
     * Posts the form to url with the login cookies.
     *
     * @return the server's answer
     */
    public static String uploadContent(RequestQueue queue, String url, Map<String, String> params, String tag)
            throws Exception {
        return send(queue, new UploadRequest(Request.Method.POST, url, null, null, params), tag);
    }

    private static String send(RequestQueue queue, UploadRequest request, String tag) throws Exception {
        request.setRetryPolicy(new DefaultRetryPolicy(UPLOAD_TIMEOUT_MS, 0, 1f));
        if (tag != null) {
            request.setTag(tag);
        }
        request.mFuture.setRequest(request);
        queue.add(request);
        while (true) {
            try {
                return request.mFuture.get(UPLOAD_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                if (request.isCanceled()) {
                    throw e;
                }
            }
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * A string request with the login cookies and either a raw body or form params.
     */
    private static class UploadRequest extends NeedLoginRequest<String> {

        private final byte[] mBody;
        private final String mBodyContentType;
        private final Map<String, String> mParams;
        private final RequestFuture<String> mFuture;

        UploadRequest(int method, String url, byte[] body, String bodyContentType, Map<String, String> params) {
            this(method, url, RequestFuture.<String>newFuture(), body, bodyContentType, params);
        }

        private UploadRequest(int method, String url, RequestFuture<String> future, byte[] body,
                String bodyContentType, Map<String, String> params) {
            super(method, url, future, future);
            mFuture = future;
            mBody = body;
            mBodyContentType = bodyContentType;
            mParams = params;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return mBody != null ? mBody : super.getBody();
        }

        @Override
        public String getBodyContentType() {
            return mBodyContentType != null ? mBodyContentType : super.getBodyContentType();
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return mParams;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            try {
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
            } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data);
            }
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
