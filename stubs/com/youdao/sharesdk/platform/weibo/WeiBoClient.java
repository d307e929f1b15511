/* Stand-in for the maker's share SDK, which no registry serves: no Weibo share can be made here, so
 * the user is told the share failed. */
package com.youdao.sharesdk.platform.weibo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.youdao.ydaccountshare.R;

public class WeiBoClient {

    private final Activity mActivity;

    private WeiBoClient(Activity activity) {
        mActivity = activity;
    }

    public static WeiBoClient getInstance(Activity activity) {
        return new WeiBoClient(activity);
    }

    public void shareImageByBitmap(String text, Bitmap image) {
        Toast.makeText(mActivity, R.string.share_fail, Toast.LENGTH_SHORT).show();
    }

    public void shareWebPage(String text, Bitmap image, String title, String description, Bitmap thumb, String url) {
        Toast.makeText(mActivity, R.string.share_fail, Toast.LENGTH_SHORT).show();
    }
}
