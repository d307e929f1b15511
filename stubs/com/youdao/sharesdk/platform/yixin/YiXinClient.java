/* Stand-in for the maker's share SDK, which no registry serves: no YiXin share can be made here, so
 * the user is told the share failed. */
package com.youdao.sharesdk.platform.yixin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.youdao.ydaccountshare.R;

public class YiXinClient {

    private final Activity mActivity;

    private YiXinClient(Activity activity) {
        mActivity = activity;
    }

    public static YiXinClient getInstance(Activity activity) {
        return new YiXinClient(activity);
    }

    public void shareImageByBitmap(boolean toTimeline, Bitmap image) {
        Toast.makeText(mActivity, R.string.share_fail, Toast.LENGTH_SHORT).show();
    }

    public void shareWebPage(String title, String text, boolean toTimeline, String url, Bitmap thumb) {
        Toast.makeText(mActivity, R.string.share_fail, Toast.LENGTH_SHORT).show();
    }
}
