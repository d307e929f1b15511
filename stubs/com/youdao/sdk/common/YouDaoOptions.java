/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * Switches for what a clicked ad may do. */
package com.youdao.sdk.common;

public class YouDaoOptions {

    private boolean mSdkDownloadApkEnabled = false;
    private boolean mSdkOpenOtherApkEnabled = false;
    private boolean mSdkBrowserOpenLandpageEnabled = true;
    private boolean mOpenLandPageViewinQuickMode = false;

    public void setSdkDownloadApkEnabled(boolean enabled) {
        mSdkDownloadApkEnabled = enabled;
    }

    public boolean isSdkDownloadApkEnabled() {
        return mSdkDownloadApkEnabled;
    }

    public boolean isSdkOpenOtherApkEnabled() {
        return mSdkOpenOtherApkEnabled;
    }

    public boolean isSdkBrowserOpenLandpageEnabled() {
        return mSdkBrowserOpenLandpageEnabled;
    }

    public boolean isOpenLandPageViewinQuickMode() {
        return mOpenLandPageViewinQuickMode;
    }
}
