/*
 * Shows the share-platform menu through ShareAlert and, once the user picks a platform code, sends
 * an image or a web page to the matching client. Codes 5 (QQ) and 6 (QZone) are sent at once with
 * the image URL. Every other code first downloads the image in an AsyncTask behind a loading
 * dialog, then sharePlatformImage or sharePlatformWebPage sends codes 0 to 4 and 7 to YiXin,
 * WeChat, Weibo or the system share sheet. One shared instance holds the current Activity, the app
 * name, the default text and the default website, so callers must call getInstance with their
 * Activity before each use.
 */
package com.youdao.bigbang.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.bigbang.R;
import com.youdao.sharesdk.listener.OnSharePlatformListener;
import com.youdao.sharesdk.platform.other.SystemShareClient;
import com.youdao.sharesdk.platform.qq.QQClient;
import com.youdao.sharesdk.platform.qq.QZoneClient;
import com.youdao.sharesdk.platform.weibo.WeiBoClient;
import com.youdao.sharesdk.platform.weixin.WeiXinClient;
import com.youdao.sharesdk.platform.yixin.YiXinClient;
import com.youdao.sharesdk.view.ShareAlert;

import java.util.ArrayList;

/**
 * 分享控件
 * 需使用同一个单例
 * 请在每次使用前调用getInstance获取实例
 */
public class ShareSDKManager {

    /**
     * The single shared instance, created on the first getInstance call and never cleared.
     */
    private static ShareSDKManager shareSDKManager = null;

    /**
     * Replaced on every getInstance call, so all dialogs, toasts and clients use whichever
     * Activity was passed last.
     */
    private Activity context = null;

    private String appName = null;

    /**
     * Fallback text for shares whose content is null or empty.
     */
    private String defaultShareContent = null;

    /**
     * Fallback link for image shares to QQ and QZone when no shareUrl is given.
     */
    private String website = null;

    /**
     * 默认加载框
     */
    private Dialog loadingDialog = null;

    /**
     * Edge length in pixels of the square thumbnail built for web-page shares.
     */
    private static final int THUMB_SIZE = 130;

    /**
     * The three strings are read once from the first Activity's resources and are not refreshed on
     * later getInstance calls.
     */
    private ShareSDKManager(Activity context) {
        this.context = context;
        this.appName = context.getResources().getString(R.string.app_name);
        this.defaultShareContent = context.getResources().getString(R.string.share_default_content);
        this.website = context.getResources().getString(R.string.kouyu_website);
    }

    public static ShareSDKManager getInstance(Activity context) {
        if (shareSDKManager == null) {
            shareSDKManager = new ShareSDKManager(context);
        }
        // Runs on every call, not only on creation, so the singleton never keeps a previous
        // Activity.
        shareSDKManager.setContext(context);

        return shareSDKManager;
    }

    private void setContext(Activity context){
        this.context = context;
    }

    /**
     * 分享图片
     * @param imageUrl 网络图片地址
     */
    public void shareImage(final String imageUrl){
        shareImage(imageUrl, null);
    }

    /**
     * 分享图片
     * @param imageUrl 网络图片地址
     * @param shareContent  分享内容，可为空
     */
    public void shareImage(final String imageUrl, final String shareContent) {
        shareImage(imageUrl, shareContent, null);
    }

    /**
     * 分享图片
     * @param imageUrl 网络图片地址
     * @param shareContent  分享内容，可为空
     * @param shareUrl 图片在网站中的分享地址，可为空
     */
    public void shareImage(final String imageUrl, final String shareContent, final String shareUrl) {

        // Nothing is shared at this point; the work happens in the listener after the user picks a
        // platform.
        ShareAlert.getInstance().showAlert(context, new OnSharePlatformListener() {

            @Override
            public void onSharePlatformClick(final int platform) {
                // Null or empty arguments fall back to the default text and website, but only the
                // QQ and QZone branches use these; the bitmap path passes the raw shareContent,
                // and sharePlatformImage applies the default itself.
                String shareString = defaultShareContent;
                String shareUrlString = website;
                if (!StringUtils.isEmpty(shareContent)) {
                    shareString = shareContent;
                }
                if (!StringUtils.isEmpty(shareUrl)) {
                    shareUrlString = shareUrl;
                }
                if (platform == 5) {
                    StatsUtils.getInstance().statString(context, "ShareQQ");
                    QQClient.getInstance(context).shareToQQByDefault(appName, shareString, shareUrlString, imageUrl, appName);
                } else if (platform == 6) {
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    imageUrls.add(imageUrl);
                    QZoneClient.getInstance(context).shareToQZone(appName, shareString, shareUrlString, imageUrls, null);
                } else {
                    // Every other platform needs a Bitmap, so the image is fetched off the UI
                    // thread while the loading dialog shows; onPreExecute and onPostExecute run on
                    // the UI thread.
                    new AsyncTask<Void, Void, Bitmap>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showRefreshView(context);
                        }

                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            return PicUtils.getBitmapByUrl(imageUrl);
                        }

                        @Override
                        protected void onPostExecute(Bitmap shareBmp) {
                            super.onPostExecute(shareBmp);
                            hideRefreshView(context);
                            // If the download returns null, nothing is shared and the user only
                            // sees the dialog close.
                            if (shareBmp != null) {
                                sharePlatformImage(platform, shareBmp, shareContent);
                                // The bitmap is recycled as soon as the platform call returns, so
                                // that call must be finished with it by then.
                                shareBmp.recycle();
                            }
                        }
                    }.execute();
                }
            }
        });
    }

    /**
     * 分享页面
     * @param title 分享标题
     * @param shareText 分享文本
     * @param imageUrl 分享图片
     * @param pageUrl 分享地址
     */
    public void shareWebPage(final String title, final String shareText, final String imageUrl, final String pageUrl) {

        ShareAlert.getInstance().showAlert(context, new OnSharePlatformListener() {
            @Override
            public void onSharePlatformClick(final int platform) {
                // Delegates to shareMessage, so callers who pass their own listener can reach the
                // same platform handling.
                shareMessage(platform, title, shareText, imageUrl, pageUrl);
            }
        });
    }

    /**
     * 打开分享菜单
     * @param platformListener	打开分享菜单选择监听器
     */
    public void shareWebPage(OnSharePlatformListener platformListener) {
        // The caller's listener receives the platform code and must do the sharing itself, for
        // example by calling shareMessage.
        ShareAlert.getInstance().showAlert(context, platformListener);
    }

    /**
     * 执行分享action
     * @param platform 平台类型
     */
    public void shareMessage(final int platform, final String title, final String shareText, final String imageUrl, final String pageUrl) {
        // Uses the same platform codes as shareImage: 5 and 6 pass the image URL straight to the
        // client, and all others need a downloaded Bitmap.
        if (platform == 5) {
            StatsUtils.getInstance().statString(context, "ShareQQ");
            QQClient.getInstance(context).shareToQQByDefault(title, shareText, pageUrl, imageUrl, appName);
        } else if (platform == 6) {
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(imageUrl);
            QZoneClient.getInstance(context).shareToQZone(title, shareText, pageUrl, imageUrls, null);
        } else {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showRefreshView(context);
                }

                @Override
                protected Bitmap doInBackground(Void... params) {
                    return PicUtils.getBitmapByUrl(imageUrl);
                }

                @Override
                protected void onPostExecute(Bitmap shareBitmap) {
                    super.onPostExecute(shareBitmap);
                    hideRefreshView(context);
                    // Unlike shareImage, a failed download still shares, with the launcher icon as
                    // the picture.
                    if (shareBitmap == null) {
                        shareBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                    }
                    sharePlatformWebPage(platform, title, shareText, pageUrl, shareBitmap);
                    shareBitmap.recycle();
                }
            }.execute();
        }
    }

    /**
     * 分享图片到各个平台
     * @param platform
     * @param shareBmp
     */
    private void sharePlatformImage(int platform, Bitmap shareBmp) {
        sharePlatformImage(platform, shareBmp, null);
    }

    /**
     * 分享图片到各个平台
     * @param platform
     * @param shareBmp
     */
    private void sharePlatformImage(int platform, Bitmap shareBmp, String shareContent) {
        // Null or empty text becomes the default content; only Weibo (4) and system share (7) use
        // the text, and the other cases send the bitmap alone.
        if (StringUtils.isEmpty(shareContent)) {
            shareContent = defaultShareContent;
        }
        // Codes not listed here do nothing, including 5 and 6, which the callers handle before
        // reaching this method.
        switch (platform) {
            case 0:
                YiXinClient.getInstance(context).shareImageByBitmap(false, shareBmp);
                break;
            case 1:
                YiXinClient.getInstance(context).shareImageByBitmap(true, shareBmp);
                break;
            case 2:
                // When WeChat is missing, checkWXInstalled shows a toast, and both the stat and
                // the share are skipped.
                if (checkWXInstalled()) {
                    StatsUtils.getInstance().statString(context, "ShareWechat");
                    WeiXinClient.getInstance(context).shareImageByBitmap(false, shareBmp);
                }
                break;
            case 3:
                if (checkWXInstalled()) {
                    StatsUtils.getInstance().statString(context, "ShareWechat");
                    WeiXinClient.getInstance(context).shareImageByBitmap(true, shareBmp);
                }
                break;
            case 4:
                StatsUtils.getInstance().statString(context, "ShareWeibo");
                WeiBoClient.getInstance(context).shareImageByBitmap(shareContent, shareBmp);
                break;
            case 7:
                sharePublic(appName, shareContent, shareBmp);
                break;
        }
    }

    /**
     * 分享链接到各个平台
     * @param platform 平台
     * @param title 标题
     * @param shareText 内容
     * @param shareImage 图片
     */
    private void sharePlatformWebPage(int platform, String title, String shareText, String pageUrl, Bitmap shareImage) {
        // A 130×130 thumbnail is made for every platform, even system share, which uses the full
        // image instead; this method recycles the thumbnail, and the caller recycles shareImage.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(shareImage, THUMB_SIZE, THUMB_SIZE, true);

        switch (platform) {
            case 0:
                YiXinClient.getInstance(context).shareWebPage(title, shareText, false, pageUrl, thumbBmp);
                break;
            case 1:
                YiXinClient.getInstance(context).shareWebPage(title, shareText, true, pageUrl, thumbBmp);
                break;
            case 2:
                if (checkWXInstalled()) {
                    StatsUtils.getInstance().statString(context, "ShareWechat");
                    WeiXinClient.getInstance(context).shareWebPage(title, shareText, false, pageUrl, thumbBmp);
                }
                break;
            case 3:
                if (checkWXInstalled()) {
                    StatsUtils.getInstance().statString(context, "ShareWechat");
                    WeiXinClient.getInstance(context).shareWebPage(title, shareText, true, pageUrl, thumbBmp);
                }
                break;
            case 4:
                StatsUtils.getInstance().statString(context, "ShareWeibo");
                // Weibo receives both the full image and the thumbnail.
                WeiBoClient.getInstance(context).shareWebPage(shareText, shareImage, appName, defaultShareContent, thumbBmp, pageUrl);
                break;
            case 7:
                // System share has no separate link field, so the page URL is appended to the text
                // after a space.
                sharePublic(title, shareText + " " + pageUrl, shareImage);
                break;
        }
        thumbBmp.recycle();
    }

    /**
     * 系统分享
     * @param title 标题
     * @param description 描述
     * @param shareImage 图片
     */
    private void sharePublic(String title, String description, Bitmap shareImage) {
        // The URI passed to the share client must point at the file that savePngAtTemp writes, so
        // both share_temp.png names must change together.
        PicUtils.savePngAtTemp(shareImage, "share_temp.png");
        SystemShareClient.getInstance().sharePublic(context, title, description, Uri.parse("file://" + FileUtils.toSDCardPath("BBEnglish/temp/share_temp.png")));
    }

    /**
     * 检查微信是否安装
     */
    private boolean checkWXInstalled() {
        // Returns true when WeChat is installed; otherwise it shows the not-installed toast and
        // returns false.
        boolean result = true;
        if (!WeiXinClient.getInstance(context).isWXAppInstalled()) {
            Toaster.toast(context, R.string.weixin_not_install);
            result = false;
        }
        return result;
    }

    /**
     * 显示加载框
     */
    private void showRefreshView(Context context) {
        // The field holds only the newest dialog, so hideRefreshView dismisses whichever dialog
        // was shown last.
        loadingDialog = ViewUtils.createLoadingDialog(context, context.getString(R.string.waiting_hint));
        loadingDialog.show();
    }

    /**
     * 隐藏加载框
     */
    private void hideRefreshView(Context context) {
        // Clearing the field makes a second call do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 在窗口顶部添加一个view
     * @param context
     * @param view
     */
    public void addViewInWindowTop(Context context, View view) {
        // The context must be an Activity or the cast throws ClassCastException; the view is added
        // as the last child of the decor view, so it draws above the existing content.
        View windowView = ((Activity)context).getWindow().getDecorView();
        if (windowView instanceof ViewGroup) {
            ((ViewGroup)windowView).addView(view);
        }
    }
}
