/* Stand-in for the maker's share SDK, which no registry serves: no WeChat share can be made here, so
 * the user is told the share failed. Whether WeChat is installed is a real check. */
package com.youdao.sharesdk.platform.weixin;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.youdao.ydaccountshare.R;

public class WeiXinClient {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    private final Activity mActivity;

    private WeiXinClient(Activity activity) {
        mActivity = activity;
    }

    public static WeiXinClient getInstance(Activity activity) {
        return new WeiXinClient(activity);
    }

    public boolean isWXAppInstalled() {
        try {
            mActivity.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareImageByBitmap(boolean toTimeline, Bitmap image) {
        Toast.makeText(mActivity, R.string.share_fail, Toast.LENGTH_SHORT).show();
    }

    public void shareWebPage(String title, String text, boolean toTimeline, String url, Bitmap thumb) {
        Toast.makeText(mActivity, R.string.share_fail, Toast.LENGTH_SHORT).show();
    }
}
