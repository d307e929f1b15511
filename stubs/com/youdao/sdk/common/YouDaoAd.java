/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * Holds the SDK-wide options the app sets. */
package com.youdao.sdk.common;

public class YouDaoAd {

    private static final YouDaoOptions sOptions = new YouDaoOptions();
    private static final NativeDownloadOptions sNativeDownloadOptions = new NativeDownloadOptions();

    public static YouDaoOptions getYouDaoOptions() {
        return sOptions;
    }

    public static NativeDownloadOptions getNativeDownloadOptions() {
        return sNativeDownloadOptions;
    }
}
