/* Stand-in for the maker's share SDK, which no registry serves: no QZone share can be made here, so
 * the user is told the share failed, and so is the listener if one is given. */
package com.youdao.sharesdk.platform.qq;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.youdao.ydaccountshare.R;

import java.util.ArrayList;

public class QZoneClient {

    private final Activity mActivity;

    private QZoneClient(Activity activity) {
        mActivity = activity;
    }

    public static QZoneClient getInstance(Activity activity) {
        return new QZoneClient(activity);
    }

    public void shareToQZone(String title, String summary, String targetUrl, ArrayList<String> imageUrls,
            IUiListener listener) {
        Toast.makeText(mActivity, R.string.share_fail, Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onError(new UiError(-1, "QZone share is not available", null));
        }
    }
}
