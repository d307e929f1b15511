/* Stand-in for the maker's share SDK, which no registry serves: no QQ share can be made here, so the
 * user is told the share failed. */
package com.youdao.sharesdk.platform.qq;

import android.app.Activity;
import android.widget.Toast;

import com.youdao.ydaccountshare.R;

public class QQClient {

    private final Activity mActivity;

    private QQClient(Activity activity) {
        mActivity = activity;
    }

    public static QQClient getInstance(Activity activity) {
        return new QQClient(activity);
    }

    public void shareToQQByDefault(String title, String summary, String targetUrl, String imageUrl, String appName) {
        Toast.makeText(mActivity, R.string.share_fail, Toast.LENGTH_SHORT).show();
    }
}
