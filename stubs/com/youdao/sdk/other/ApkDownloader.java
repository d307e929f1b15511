/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * Nothing is downloaded. */
package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.sdk.nativeads.NativeResponse;

public class ApkDownloader {

    private static final ApkDownloader sInstance = new ApkDownloader();

    public static ApkDownloader getInstance() {
        return sInstance;
    }

    public void downloadApk(Context context, String url, NativeResponse response) {
        SdkLog.error("apk download not available in this stand-in: " + url);
    }

    public void downloadApkDetail(Context context, String url, NativeResponse response) {
        SdkLog.error("apk detail download not available in this stand-in: " + url);
    }
}
