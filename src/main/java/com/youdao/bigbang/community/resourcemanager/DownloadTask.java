/*
 * Fetches one request's URL with the shared OkHttp client on the calling thread and streams the
 * body into the request's download file. Start, progress, finish or error callbacks are posted to
 * the main thread through one static handler. They arrive in the order they were posted, because
 * all of them go through the same main-thread queue.
 */
package com.youdao.bigbang.community.resourcemanager;

import android.os.Handler;
import android.os.Looper;

import com.youdao.bigbang.community.resourcemanager.http.ResuorceHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one DownloadRequest on the thread it runs on and reports to the request's listener
 * on the main thread.
 */
public class DownloadTask implements Runnable {

    /**
     * Bound explicitly to the main looper, so worker threads can post to it without a looper of
     * their own.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final DownloadRequest mRequest;

    public DownloadTask(DownloadRequest request) {
        mRequest = request;
    }

    @Override
    public void run() {
        post(new Runnable() {
            @Override
            public void run() {
                mRequest.listener.onDownloadStart(mRequest);
            }
        });
        // Start is posted first; an IOException from the request, the status check or the file
        // write then posts error in place of finish.
        try {
            download();
            post(new Runnable() {
                @Override
                public void run() {
                    mRequest.listener.onDownloadFinish(mRequest);
                }
            });
        } catch (final IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    mRequest.listener.onDownloadError(mRequest, e);
                }
            });
        }
    }

    private void download() throws IOException {
        Request request = new Request.Builder().url(mRequest.url).build();
        Response response = ResuorceHttpClient.getClient().newCall(request).execute();
        try {
            // A non-2xx answer is turned into an IOException, so it reaches onDownloadError just
            // like a network failure.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + mRequest.url);
            }
            ResponseBody body = response.body();
            // contentLength is -1 when the length is unknown; the total > 0 check below then skips
            // all progress callbacks.
            long total = body.contentLength();
            File file = mRequest.getDownloadFile();
            // Creates the cache directory first so that FileOutputStream does not fail on a
            // missing parent.
            file.getParentFile().mkdirs();
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // Multiplying before dividing keeps the percent exact, e.g. 4,096 of
                        // 10,000 bytes gives 409,600 / 10,000 = 40.
                        final int progress = (int) (done * 100 / total);
                        // Posting only when the percent changes limits progress callbacks to at
                        // most 101 per download instead of one per 8 KB chunk.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    mRequest.listener.onDownloadProgress(mRequest, progress);
                                }
                            });
                        }
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            // Closing the response in the outer finally releases the connection on success, on a
            // bad status and on a write failure alike.
            response.close();
        }
    }

    private static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }
}
