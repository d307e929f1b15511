/*
 * Downloads a response body into a file, on a request that already carries the login cookie from
 * its parent class. The constructor picks the target file, either a path the caller gives or a new
 * name in the cache directory. parseNetworkResponse then writes the raw bytes there and hands that
 * same File to the listener, or turns a write failure into a VolleyError.
 */
package com.youdao.community.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 这是一个获取文件，同时需要登陆的request
 * 
 */
public class FileNeedLoginRequest extends NeedLoginRequest<File> {

    /**
     * Set once in the constructor; every response parsed by this request is written to this same
     * file.
     */
    private File mSavePath;

    /**
     * 传入context, method, url, 监听器,出错监听器
     */
    public FileNeedLoginRequest(Context context, int method, String url,
            Response.Listener<File> listener, Response.ErrorListener errorListener) {

        super(method, url, listener, errorListener);
        // The cache-dir name is built before any data arrives, so the file exists only after a
        // response is parsed.
        mSavePath = getTempPath(context);
    }

    /**
     * 
     * 传入保存文件的路径 其他信息同上
     */
    public FileNeedLoginRequest(File savePath, int method, String url,
            Response.Listener<File> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mSavePath = savePath;
    }

    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {
        FileOutputStream fos = null;
        try {
            // Opening without append truncates earlier content, so each response replaces the file
            // whole.
            fos = new FileOutputStream(mSavePath);
            fos.write(response.data);
            // The listener gets the File object held in mSavePath rather than the bytes, with
            // cache headers parsed as for other Volley responses.
            return Response.success(mSavePath,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (FileNotFoundException e) {
            return Response.error(new VolleyError(String.format(
                    "Can't find the file: %s", mSavePath), e));
        } catch (IOException e) {
            return Response.error(new VolleyError(String.format(
                    "IOEception occurred while writing data to the file: %s",
                    mSavePath), e));
        } finally {
            // Errors on close are swallowed, so a write that already finished is still reported as
            // success.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * The name is temp_ plus the current milliseconds, e.g. temp_12345; two requests built in the
     * same millisecond share one file.
     */
    private File getTempPath(Context context) {
        return new File(context.getCacheDir(), String.format("temp_%s",
                System.currentTimeMillis()));
    }

}
