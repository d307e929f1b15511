/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * The cancel button of the download dialog: it only closes the dialog. */
package com.youdao.sdk.other;

import android.content.Context;
import android.content.DialogInterface;

import com.youdao.sdk.nativeads.NativeResponse;

public class DownloadCancelListener implements DialogInterface.OnClickListener {

    public DownloadCancelListener(NativeResponse response, boolean isGuide, Context context) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
