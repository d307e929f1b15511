/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * The app-wide texts of the confirm dialog shown before an ad's app is downloaded. */
package com.youdao.sdk.common;

import android.content.Context;

import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.other.IDownloadOptions;

public class NativeDownloadOptions implements IDownloadOptions {

    /**
     * Builds the dialog message for one ad.
     */
    public interface TipListener {
        String getText(NativeResponse response, Context context);
    }

    private boolean mConfirmDialogEnabled = false;

    private final TipListener mTipListener = new TipListener() {
        @Override
        public String getText(NativeResponse response, Context context) {
            return "Download " + response.getDownloadTitle() + "?";
        }
    };

    public void setConfirmDialogEnabled(boolean enabled) {
        mConfirmDialogEnabled = enabled;
    }

    @Override
    public boolean isConfirmDialogEnabled() {
        return mConfirmDialogEnabled;
    }

    public TipListener getTipListener() {
        return mTipListener;
    }

    @Override
    public String getNetworkOutTip() {
        return "No network";
    }

    @Override
    public String getTitle() {
        return "Download";
    }

    @Override
    public String getOkText() {
        return "OK";
    }

    @Override
    public String getCancelText() {
        return "Cancel";
    }
}
