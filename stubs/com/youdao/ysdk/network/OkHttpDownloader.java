/* Replacement for the maker's media SDK, which no registry serves: downloads with okhttp. */
package com.youdao.ysdk.network;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpDownloader implements Downloader {

    private final OkHttpClient mClient = new OkHttpClient();

    public OkHttpDownloader(Context context) {
    }

    /**
     * A reply other than 2xx is an IOException, and target is left as it was.
     */
    @Override
    public void download(String url, File target) throws IOException {
        Response response = mClient.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            File tmp = new File(target.getPath() + ".part");
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            if (!tmp.renameTo(target)) {
                tmp.delete();
                throw new IOException("cannot write " + target);
            }
        } finally {
            response.close();
        }
    }
}
