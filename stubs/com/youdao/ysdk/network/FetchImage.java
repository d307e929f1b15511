/* Replacement for the maker's media SDK, which no registry serves: fetches an image into the app's
 * cache through a Downloader and hands back its path. */
package com.youdao.ysdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FetchImage {

    public interface Callback {
        void onSuccess(String path, Object tag);

        void onError(Exception e, Object tag);
    }

    private final File mDir;
    private final Downloader mDownloader;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public FetchImage(Context context, Downloader downloader) {
        mDir = new File(context.getCacheDir(), "ysdk_images");
        mDownloader = downloader;
    }

    /**
     * Downloads on a worker thread; the callback runs on the main thread.
     */
    public void fetchImage(final String url, final Object tag, final Callback callback) {
        new Thread("FetchImage") {
            @Override
            public void run() {
                try {
                    mDir.mkdirs();
                    final File file = new File(mDir, md5(url));
                    mDownloader.download(url, file);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file.getAbsolutePath(), tag);
                        }
                    });
                } catch (final Exception e) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e, tag);
                        }
                    });
                }
            }
        }.start();
    }

    private static String md5(String s) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes());
        return String.format("%032x", new BigInteger(1, digest));
    }
}
