package com.youdao.community.task;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.youdao.community.CommunityManager;
import com.youdao.community.request.FileNeedLoginRequest;

import java.io.File;

/**
 * Downloads an image into the cache directory (images/), so it can be shown and later copied.
 * The file is named from the URL, so the same URL is written to the same file.
 */
public class SaveBitmapTask {

    private static final String CACHE_DIR = "images";

    public interface Completion {
        void onSuccess(String url, String localPath);

        void onError(Exception e);
    }

    private final RequestQueue mRequestQueue;
    private final String mUrl;
    private final Completion mCompletion;

    public SaveBitmapTask(RequestQueue requestQueue, String url, Completion completion) {
        mRequestQueue = requestQueue;
        mUrl = url;
        mCompletion = completion;
    }

    /**
     * Answers on the main thread through the Completion.
     */
    public void execute() {
        File dir = new File(CommunityManager.applicationContext.getCacheDir(), CACHE_DIR);
        dir.mkdirs();
        File savePath = new File(dir, Integer.toHexString(mUrl.hashCode()) + ".jpg");
        mRequestQueue.add(new FileNeedLoginRequest(savePath, Request.Method.GET, mUrl,
                new Response.Listener<File>() {
                    @Override
                    public void onResponse(File file) {
                        mCompletion.onSuccess(mUrl, file.getAbsolutePath());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mCompletion.onError(error);
                    }
                }));
    }
}
