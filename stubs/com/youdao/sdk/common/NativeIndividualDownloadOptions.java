/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * The confirm dialog texts for a single ad. */
package com.youdao.sdk.common;

import android.content.Context;

import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.other.IDownloadOptions;

public class NativeIndividualDownloadOptions implements IDownloadOptions {

    private String mMessage = "";

    /**
     * Fills the message from the ad it is given to.
     */
    public void init(NativeResponse response, Context context) {
        mMessage = "Download " + response.getDownloadTitle() + "?";
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String getNetworkOutTip() {
        return "No network";
    }

    @Override
    public boolean isConfirmDialogEnabled() {
        return true;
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
