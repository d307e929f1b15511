/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * The confirm button of the download dialog: it goes on with the click. */
package com.youdao.sdk.other;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.youdao.sdk.nativeads.NativeResponse;

public class DownloadConfirmListener implements DialogInterface.OnClickListener {

    private final NativeResponse mResponse;
    private final View mView;

    public DownloadConfirmListener(NativeResponse response, View view, boolean isGuide, Context context) {
        mResponse = response;
        mView = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        mResponse.dealClick(mView);
    }
}
