/*
 * Wraps one native ad for display: it exposes the ad's assets and extras through the adapter,
 * attaches a click handler to the host view tree, and fires impression and click trackers once
 * each. A click runs through handleClick, which checks the network and reports the click. It then
 * opens the destination, launches an already installed app package, or asks for confirmation in a
 * dialog before downloading. Destination URLs are opened directly, handed to a browser, or
 * resolved through UrlResolutionTask, whose ResolvedUrlHandler calls back into this object. The
 * impression, click and destroyed flags are shared state that gate each of these paths.
 */
package com.youdao.sdk.nativeads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.youdao.sdk.common.NativeDownloadOptions;
import com.youdao.sdk.common.NativeIndividualDownloadOptions;
import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.common.YouDaoBrowser;
import com.youdao.sdk.common.YouDaoNativeBrowser;
import com.youdao.sdk.nativeads.YouDaoNative.YouDaoNativeEventListener;
import com.youdao.sdk.other.AdResponse;
import com.youdao.sdk.other.ApkDownloader;
import com.youdao.sdk.other.ConnectionTypeProvider;
import com.youdao.sdk.other.DownloadCancelListener;
import com.youdao.sdk.other.DownloadConfirmListener;
import com.youdao.sdk.other.IDownloadOptions;
import com.youdao.sdk.other.ImageLoader;
import com.youdao.sdk.other.MappedNativeAdListener;
import com.youdao.sdk.other.NativeAdAdapter;
import com.youdao.sdk.other.NativeAdListener;
import com.youdao.sdk.other.NetworkHelper;
import com.youdao.sdk.other.PackageHelper;
import com.youdao.sdk.other.ResolvedUrlListener;
import com.youdao.sdk.other.ResponseHeader;
import com.youdao.sdk.other.SdkLog;
import com.youdao.sdk.other.TrackingRequest;
import com.youdao.sdk.other.UrlUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NativeResponse {

    /**
     * Supplies every asset, extra and override flag; most getters below delegate to it, and it is
     * told of each impression, click, clear and destroy.
     */
    private final NativeAdAdapter mNativeAd;
    /**
     * Final URL after redirect resolution, set by ResolvedUrlHandler; stays null until a
     * resolution succeeds.
     */
    private String destUrl;
    /**
     * Set by recordImpression or tryRecordImpression and checked so trackers and the listener fire
     * only for the first impression.
     */
    private boolean mRecordedImpression;
    /**
     * Set after a click so the click tracker is sent once; later clicks still reach the adapter
     * and listener.
     */
    private boolean mIsClicked;
    /**
     * Once set by destroy, prepare, impression, click and handleClick calls return without doing
     * anything.
     */
    private boolean mIsDestroyed;
    /**
     * Application context, used for trackers, toasts, package checks and starting activities.
     */
    private Context mContext;
    private final String mAdUnitId;
    /**
     * Receives impression and click callbacks; replaced by an empty listener on destroy so later
     * callbacks are dropped.
     */
    private YouDaoNativeEventListener mYouDaoNativeEventListener;
    /**
     * Impression URLs taken from the ad response; merged with the adapter's own trackers in
     * getImpressionTrackers.
     */
    private final Set<String> mMoPubImpressionTrackers;
    /**
     * Base click tracking URL; getClickTrackerUrl appends the time elapsed since the impression to
     * it.
     */
    private final String mMoPubClickTracker;
    /**
     * Wall-clock milliseconds of the recorded impression; stays 0 until one is recorded.
     */
    private long recordImpressionTime;
    private String creativeId;

    /**
     * Both constructors overwrite this with String.valueOf of the extra, so a missing extra
     * becomes the text "null", which falls to the always-confirm branch in handleClick.
     */
    private String showConfirmDialog = "11";    //00: no confirm dialog, 01: confirm only when not on Wi-Fi, otherwise: always confirm
    /**
     * Caller's own context, kept beside the application context because the confirmation dialog is
     * built on it, and an AlertDialog needs an activity context to show.
     */
    private Context selfContext;

    /**
     * Builds the response from raw ad response headers and registers a NativeAdListener so adapter
     * events come back here. Field initializers such as adPackageName and the download options run
     * before this body, so the assignments below win.
     */
    public NativeResponse(Context context, AdResponse adData, String adUnitId,
            NativeAdAdapter adapter, YouDaoNativeEventListener listener) {

        mContext = context.getApplicationContext();
        mAdUnitId = adUnitId;
        selfContext = context;

        mYouDaoNativeEventListener = listener;
        mNativeAd = adapter;
        mNativeAd.setNativeEventListener(new NativeAdListener(this));

        mMoPubImpressionTrackers = new HashSet<String>();
        // Starts the set with the single impression URL from the response header.
        mMoPubImpressionTrackers.add(adData.getHeader(ResponseHeader.IMPRESSION_URL));
        mMoPubClickTracker = adData.getHeader(ResponseHeader.CLICKTHROUGH_URL);
        creativeId = adData.getHeader(ResponseHeader.X_CREATIVE_ID);

        // String.valueOf turns an absent extra into the text "null", so adPackageName is never
        // null here.
        adPackageName = String.valueOf(getExtra("packageName"));
        showConfirmDialog = String.valueOf(getExtra("showConfirmDialog"));
    }

    /**
     * Builds the response from a pre-parsed map instead of headers and registers a
     * MappedNativeAdListener. The impression set from the map is used directly.
     */
    public NativeResponse(Context context, String adUnitId,
            NativeAdAdapter adapter, YouDaoNativeEventListener listener, Map<String, Object> adData) {

        mContext = context.getApplicationContext();
        mAdUnitId = adUnitId;
        selfContext = context;

        mYouDaoNativeEventListener = listener;
        mNativeAd = adapter;
        mNativeAd.setNativeEventListener(new MappedNativeAdListener(this));

        mMoPubImpressionTrackers = (Set<String>) (adData.get(ResponseHeader.IMPRESSION_URL.getKey()));
        mMoPubClickTracker = (String) (adData.get(ResponseHeader.CLICKTHROUGH_URL.getKey()));

        // Keeps creativeId null when the extra is absent, unlike the other extras, which become
        // the text "null".
        creativeId = getExtra("creativeid") == null ? null : String.valueOf(getExtra("creativeid"));

        showConfirmDialog = String.valueOf(getExtra("showConfirmDialog"));
        adPackageName = String.valueOf(getExtra("packageName"));
    }


    @Deprecated
    YouDaoNativeEventListener getYouDaoNativeEventListener() {
        return mYouDaoNativeEventListener;
    }

    /**
     * Keys of native ad fields; only the two tracker keys are marked required.
     */
    enum AdField {

        IMPRESSION_TRACKER("imptracker", true), CLICK_TRACKER("clktracker", true), TITLE("title",
                false), TEXT("text", false), MAIN_IMAGE("mainimage", false), ICON_IMAGE(
                "iconimage",
                false), CLICK_DESTINATION("clk", false), FALLBACK("fallback", false), CALL_TO_ACTION(
                "ctatext", false), RENDER_NAME("styleName", false), STAR_RATING("starrating",
                false);
        /**
         * Filled by the static block with the names of required fields, so it holds imptracker and
         * clktracker.
         */
        static final Set<String> requiredKeys = new HashSet<String>();

        static {
            for (AdField field : AdField.values()) {
                if (field.required) {
                    requiredKeys.add(field.name);
                }
            }
        }

        final String name;
        final boolean required;

        AdField(String name, boolean requiredKey) {
            this.name = name;
            this.required = requiredKey;
        }

        /**
         * Linear lookup by key name; returns null for an unknown key.
         */
        static AdField from(String name) {
            for (AdField field : AdField.values()) {
                if (field.name.equals(name)) {
                    return field;
                }
            }
            return null;
        }
    }

    @Override
    public String toString() {
        // Multi-line dump for logging; each line is a field key, a colon and its current value.
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append(AdField.TITLE.name).append(":").append(getTitle()).append("\n");
        sb.append(AdField.TEXT.name).append(":").append(getText()).append("\n");
        sb.append(AdField.ICON_IMAGE.name).append(":").append(getIconImageUrl()).append("\n");
        sb.append(AdField.MAIN_IMAGE.name).append(":").append(getMainImageUrl()).append("\n");
        sb.append(AdField.STAR_RATING.name).append(":").append(getStarRating()).append("\n");
        sb.append(AdField.RENDER_NAME.name).append(":").append(getRenderName()).append("\n");
        sb.append(AdField.IMPRESSION_TRACKER.name).append(":").append(getImpressionTrackers())
                .append("\n");
        sb.append(AdField.CLICK_TRACKER.name).append(":").append(mMoPubClickTracker).append("\n");
        sb.append(AdField.CLICK_DESTINATION.name).append(":").append(getClickDestinationUrl())
                .append("\n");
        sb.append(AdField.CALL_TO_ACTION.name).append(":").append(getCallToAction()).append("\n");
        sb.append("recordedImpression").append(":").append(mRecordedImpression).append("\n");
        sb.append("extras").append(":").append(getExtras());
        return sb.toString();
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public String getMainImageUrl() {
        return mNativeAd.getMainImageUrl();
    }

    public String getIconImageUrl() {
        return mNativeAd.getIconImageUrl();
    }

    public String getClickDestinationUrl() {
        return mNativeAd.getClickDestinationUrl();
    }

    public String getRenderName() {
        return mNativeAd.getRenderName();
    }

    public String getCallToAction() {
        return mNativeAd.getCallToAction();
    }

    public String getTitle() {
        return mNativeAd.getTitle();
    }

    /**
     * Falls back to a fixed placeholder when the adapter has no title, so the download title is
     * never null.
     */
    public String getDownloadTitle() {
        String title = mNativeAd.getTitle();
        return title == null ? "unknowned" : title;
    }


    @Deprecated
    public String getSubtitle() {
        return mNativeAd.getText();
    }

    public String getText() {
        return mNativeAd.getText();
    }

    /**
     * Merges the header trackers with the adapter's through a HashSet, so a URL present in both is
     * sent once; the order of the returned list is unspecified.
     */
    public List<String> getImpressionTrackers() {
        Set<String> impressionTrackers = new HashSet<String>();
        impressionTrackers.addAll(mMoPubImpressionTrackers);
        impressionTrackers.addAll(mNativeAd.getImpressionTrackers());
        return new ArrayList<String>(impressionTrackers);
    }

    public String getClickTracker() {
        return mMoPubClickTracker;
    }

    public Double getStarRating() {
        return mNativeAd.getStarRating();
    }

    public int getImpressionMinTimeViewed() {
        return mNativeAd.getImpressionMinTimeViewed();
    }

    public int getImpressionMinPercentageViewed() {
        return mNativeAd.getImpressionMinPercentageViewed();
    }

    public Object getExtra(String key) {
        return mNativeAd.getExtra(key);
    }

    public Map<String, Object> getExtras() {
        return mNativeAd.getExtras();
    }

    public boolean isOverridingImpressionTracker() {
        return mNativeAd.isOverridingImpressionTracker();
    }

    public boolean isOverridingClickTracker() {
        return mNativeAd.isOverridingClickTracker();
    }

    /**
     * Call with the ad's root view before it is shown. Unless the adapter handles clicks itself,
     * every view in the tree gets a ClickHandler. Does nothing after destroy.
     */
    public void prepare(View view) {
        if (isDestroyed()) {
            return;
        }
        if (!isOverridingClickTracker()) {
            setOnClickListener(view, new ClickHandler());
        }
        mNativeAd.prepare(view);
    }

    /**
     * Fires each impression tracker and notifies the adapter and listener. This happens only on
     * the first call, only before destroy, and only when the adapter is not overriding
     * impressions. The stored time feeds the click tracker's elapsed-time parameter.
     */
    public void recordImpression(View view) {
        if (getRecordedImpression() || isDestroyed() || isOverridingImpressionTracker()) {
            return;
        }
        for (String url : getImpressionTrackers()) {
            TrackingRequest.send(url, mContext);
        }
        mNativeAd.recordImpression();
        mRecordedImpression = true;
        recordImpressionTime = System.currentTimeMillis();
        mYouDaoNativeEventListener.onNativeImpression(view, this);
    }

    @Deprecated
    void setRecordedImpression(boolean recordedImpression) {
        mRecordedImpression = recordedImpression;
    }

    /**
     * Marks the impression like recordImpression but sends no tracker URLs and ignores the
     * override flag; returns true only for the call that actually recorded it.
     */
    public boolean tryRecordImpression(View view) {
        if (getRecordedImpression() || isDestroyed()) {
            return false;
        }
        mNativeAd.recordImpression();
        mRecordedImpression = true;
        recordImpressionTime = System.currentTimeMillis();
        mYouDaoNativeEventListener.onNativeImpression(view, this);
        return true;
    }

    /**
     * Reports a click without opening the destination: the tracker goes out only on the first
     * click, while the adapter and listener are told on every call.
     */
    public void recordClick(View view) {
        if (isDestroyed()) {
            return;
        }
        if (!isClicked() && !isOverridingClickTracker()) {
            // A tracking failure is logged and swallowed so the click still reaches the adapter
            // and listener.
            try {
                TrackingRequest.send(getClickTrackerUrl(), mContext);
            } catch (Exception e) {
                SdkLog.error("Failed to report ClickTracker to server", e);
            }
        }
        mNativeAd.handleClick(view);
        mIsClicked = true;

        mYouDaoNativeEventListener.onNativeClick(view, this);
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    /**
     * Returns an empty string when there is no click tracker, otherwise the value UrlUtils
     * extracts from the tracker URL.
     */
    public String getYouDaoBid() {
        return TextUtils.isEmpty(mMoPubClickTracker) ? "" : UrlUtils.getBid(mMoPubClickTracker);
    }

    /**
     * Appends imprCT, the milliseconds between impression and now: an impression at 1000 and a
     * click at 4500 give &imprCT=3500. With no recorded impression the base time is 0, so the
     * whole current clock value is sent.
     */
    public String getClickTrackerUrl() {
        StringBuilder result = new StringBuilder(mMoPubClickTracker);
        result.append("&imprCT=").append(System.currentTimeMillis() - recordImpressionTime);
        return result.toString();
    }

    /**
     * Same flow as handleClick(View), but the dialog is shown on the given context and true is
     * passed for isYindao. The order of checks is destroyed, offline, adapter-owned clicks,
     * tracker, then destination.
     */
    void handleClick(View view, Context context) {
        if (isDestroyed()) {
            return;
        }
        // With no network nothing is tracked or opened; only the tip from the download options is
        // shown.
        if (!NetworkHelper.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, nativeIndividualDownloadOptions.getNetworkOutTip(), 1000).show();

            return;
        }

        if (isOverridingClickTracker()) {
            return;
        }

        if (!isClicked() && !isOverridingClickTracker()) {
            try {
                TrackingRequest.send(getClickTrackerUrl(), mContext);
            } catch (Exception e) {
                SdkLog.error("Failed to report ClickTracker to server", e);
            }
        }

        // Non-APK links open directly; for an APK whose package is already installed, the app is
        // launched instead of being downloaded again.
        if (!isDownloadApk()) {
            dealClick(view);
        } else {
            if (PackageHelper.isInstalled(adPackageName, mContext)) {
                Intent launchIntent = mContext.getPackageManager().
                        getLaunchIntentForPackage(adPackageName);
                mContext.startActivity(launchIntent);
            } else {
                // With confirmation enabled, showConfirmDialog picks the path: "00" opens at once,
                // "01" asks only when not on Wi-Fi, and any other value, including "null", always
                // asks.
                if (!nativeIndividualDownloadOptions.isConfirmDialogEnabled()) {
                    dealClick(view);
                } else {
                    if ("00".equals(showConfirmDialog)) {
                        dealClick(view);
                    } else if ("01".equals(showConfirmDialog)) {
                        ConnectionTypeProvider dp = ConnectionTypeProvider.getInstance(mContext);
                        if (ConnectionTypeProvider.ConnectionType.WIFI == dp.getConnectionType()) {
                            dealClick(view);
                        } else {
                            showDialogClick(view, context, true);
                        }
                    } else {
                        showDialogClick(view, context, true);
                    }
                }
            }
        }
    }

    /**
     * Entry point for view clicks through ClickHandler; shows the dialog on selfContext and passes
     * false for isYindao, otherwise matching handleClick(View, Context).
     */
    public void handleClick(View view) {
        if (isDestroyed()) {
            return;
        }
        if (!NetworkHelper.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, nativeIndividualDownloadOptions.getNetworkOutTip(), 1000).show();

            return;
        }

        if (isOverridingClickTracker()) {
            return;
        }

        if (!isClicked() && !isOverridingClickTracker()) {
            try {
                TrackingRequest.send(getClickTrackerUrl(), mContext);
            } catch (Exception e) {
                SdkLog.error("Failed to report ClickTracker to server", e);
            }
        }
        if (!isDownloadApk()) {
            dealClick(view);
        } else {
            // The installed check uses adPackageName taken from the ad extras.
            if (PackageHelper.isInstalled(adPackageName, mContext)) {
                Intent launchIntent = mContext.getPackageManager().
                        getLaunchIntentForPackage(adPackageName);
                mContext.startActivity(launchIntent);
            } else {
                if (!nativeIndividualDownloadOptions.isConfirmDialogEnabled()) {
                    dealClick(view);
                } else {
                    if ("00".equals(showConfirmDialog)) {
                        dealClick(view);
                    } else if ("01".equals(showConfirmDialog)) {
                        ConnectionTypeProvider dp = ConnectionTypeProvider.getInstance(mContext);
                        if (ConnectionTypeProvider.ConnectionType.WIFI == dp.getConnectionType()) {
                            dealClick(view);
                        } else {
                            showDialogClick(view, selfContext, false);
                        }
                    } else {
                        showDialogClick(view, selfContext, false);
                    }
                }
            }
        }
    }

    /**
     * Carries out a click once the decision to proceed is made: opens the destination, notifies
     * the adapter, sets the clicked flag and notifies the listener. It sends no click tracker; the
     * handleClick paths send it before calling here.
     */
    public final void dealClick(View view) {
        openClickDestinationUrl(view);
        mNativeAd.handleClick(view);
        mIsClicked = true;
        mYouDaoNativeEventListener.onNativeClick(view, this);
    }

    /**
     * Undoes prepare: removes click listeners from the whole view tree when this object installed
     * them, then lets the adapter release the view.
     */
    public void clear(View view) {
        if (!isOverridingClickTracker()) {
            setOnClickListener(view, null);
        }
        mNativeAd.clear(view);
    }

    /**
     * Idempotent; the empty listener goes in before the adapter is destroyed, so late adapter
     * callbacks reach no host code.
     */
    public void destroy() {
        if (isDestroyed()) {
            return;
        }
        mYouDaoNativeEventListener = YouDaoNative.EMPTY_EVENT_LISTENER;
        mNativeAd.destroy();
        mIsDestroyed = true;
    }

    public void loadMainImage(ImageView mainImageView) {
        loadImageView(getMainImageUrl(), mainImageView);
    }

    public void loadIconImage(ImageView iconImageView) {
        loadImageView(getIconImageUrl(), iconImageView);
    }

    /**
     * Loads an image URL stored under an extras key; missing or non-string values are ignored.
     */
    public void loadExtrasImage(String key, ImageView targetView) {
        Object object = getExtra(key);
        if (object == null) {
            return;
        }
        if (object instanceof String) {
            loadImageView((String) object, targetView);
        }
    }

    /**
     * Rebinds both contexts; mContext is always stored as the application context.
     */
    public void bindContext(Context context) {
        selfContext = context;
        mContext = context.getApplicationContext();
    }


    private void loadImageView(String url, ImageView mainImageView) {
        ImageLoader.loadImage(url, mainImageView);
    }

    public boolean isClicked() {
        return mIsClicked;
    }

    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    public boolean getRecordedImpression() {
        return mRecordedImpression;
    }

    public String getDestUrl() {
        return destUrl;
    }

    private void setDestUrl(String url) {
        destUrl = url;
    }

    /**
     * Wraps the single destination URL in an iterator shared with the handler. Because next()
     * consumes it here, the handler later finds no more URLs and goes to its final download or
     * browser branch.
     */
    private void openClickDestinationUrl(View view) {
        if (getClickDestinationUrl() == null) {
            return;
        }
        Iterator<String> urls = Arrays.asList(getClickDestinationUrl()).iterator();
        ResolvedUrlHandler handler = new ResolvedUrlHandler(mContext, urls, null, this);

        if (urls.hasNext()) {
            String url = urls.next();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // APK detail links start the detail download and open the native browser together.
            // Deep links launch the target app only if the SDK options allow it. Other links open
            // in the browser in quick mode or are first resolved through redirects.
            if (isDownloadApkDetailLink()) {
                ApkDownloader.getInstance().downloadApkDetail(mContext, url, this);
                YouDaoNativeBrowser.open(mContext, url, this);
            } else if (UrlUtils.isDeepLink(url) && UrlUtils.canHandleIntent(mContext, i)) {
                if (YouDaoAd.getYouDaoOptions().isSdkOpenOtherApkEnabled()) {
                    mContext.startActivity(i);
                }
            } else {
                if (YouDaoAd.getYouDaoOptions().isOpenLandPageViewinQuickMode()) {
                    YouDaoBrowser.open(mContext, url, this);
                } else {
                    UrlResolutionTask.getResolvedUrl(url, handler);
                }
            }
        }
    }

    /**
     * Applies the listener to the view and recursively to every descendant, so a tap anywhere in
     * the ad reaches handleClick; passing null clears them all.
     */
    private void setOnClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int index = 0; index < parent.getChildCount(); index++) {
                setOnClickListener(parent.getChildAt(index), listener);
            }
        }
    }

    /**
     * Continues a click after redirect resolution by choosing what to do with the final URL.
     */
    static class ResolvedUrlHandler implements UrlResolutionTask.ResolutionListener {

        private final Context context;
        private final Iterator<String> urlIterator;
        private final SoftReference<ResolvedUrlListener> listenerRef;
        private NativeResponse response;

        public ResolvedUrlHandler(Context context, Iterator<String> urlIterator, ResolvedUrlListener listener,
                NativeResponse response) {
            this.context = context.getApplicationContext();
            this.urlIterator = urlIterator;
            this.listenerRef = new SoftReference<ResolvedUrlListener>(listener);

            this.response = response;
        }

        @Override
        public void onUrlResolved(String url, String originalUrl) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            response.setDestUrl(url);
            if (UrlUtils.isDeepLink(url) && UrlUtils.canHandleIntent(context, i)) {

                if (YouDaoAd.getYouDaoOptions().isSdkOpenOtherApkEnabled()) {
                    context.startActivity(i);
                }

            } else if (urlIterator.hasNext()) {
                // Resolves the next candidate URL with this same handler.
                UrlResolutionTask.getResolvedUrl(urlIterator.next(), this);
            } else {
                if (UrlUtils.isApkUrl(originalUrl)) {
                    // APK downloads happen only when the SDK options enable them; otherwise the
                    // click ends here.
                    if (YouDaoAd.getYouDaoOptions().isSdkDownloadApkEnabled()) {
                        Log.i("NativeResponse", "begin download apk...:" + url);
                        ApkDownloader.getInstance().downloadApk(context, url, response);
                    }
                } else if (UrlUtils.isApkDetailUrl(originalUrl)) {


                    Log.i("NativeResponse", "begin download apk detail...:" + url);
                    ApkDownloader.getInstance().downloadApkDetail(context, url, response);
                    YouDaoNativeBrowser.open(context, url, response);


                } else if (YouDaoAd.getYouDaoOptions().isSdkBrowserOpenLandpageEnabled()) {

                    // Plain landing pages open in the SDK browser only when that option is on;
                    // otherwise nothing is opened.
                    YouDaoBrowser.open(context, url, response);

                }

            }
        }

        @Override
        public void onResolutionFailed() {
            // Failure is only logged; nothing is shown to the user.
            SdkLog.error("Failed to resolve URL for click............");
        }
    }

    /**
     * Routes view clicks to handleClick(View); as an inner class it reaches this response's state.
     */
    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    }

    /**
     * Both checks classify the raw click destination, before any redirect is followed.
     */
    public boolean isDownloadApkDetailLink() {
        return UrlUtils.isApkDetailUrl(getClickDestinationUrl());
    }

    public boolean isDownloadApk() {
        return UrlUtils.isApkUrl(getClickDestinationUrl());
    }

    public String getShowConfirmDialog() {
        return showConfirmDialog;
    }

    /**
     * Builds and shows the download confirmation dialog from the current download options. The
     * message comes from getMessage for individual options, otherwise from the tip listener of
     * NativeDownloadOptions. The buttons delegate to the confirm and cancel listeners with this
     * response and the flag.
     */
    private void showDialogClick(final View view, final Context context, final boolean isYindao) {
        String title = nativeIndividualDownloadOptions.getTitle();
        String msg = "";
        if (nativeIndividualDownloadOptions instanceof NativeIndividualDownloadOptions) {
            msg = ((NativeIndividualDownloadOptions) nativeIndividualDownloadOptions).getMessage();
        } else {
            msg = ((NativeDownloadOptions) nativeIndividualDownloadOptions).getTipListener().
                    getText(this, mContext);
        }
        String okText = nativeIndividualDownloadOptions.getOkText();
        String cancelText = nativeIndividualDownloadOptions.getCancelText();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(okText, new DownloadConfirmListener(this, view, isYindao, context));
        builder.setNegativeButton(cancelText, new DownloadCancelListener(this, isYindao, context));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Defaults to the SDK-wide download options; these initializers run before either constructor
     * body despite their position.
     */
    private IDownloadOptions nativeIndividualDownloadOptions = YouDaoAd.getNativeDownloadOptions();
    private String adPackageName = "";

    /**
     * A null config is ignored; a config is initialized with this response and the application
     * context before it replaces the current options.
     */
    public void setNativeIndividualDownloadOptions(NativeIndividualDownloadOptions config) {
        if (config != null) {
            config.init(this, mContext);
            nativeIndividualDownloadOptions = config;
        }
    }

    public IDownloadOptions getIDownloadOptions() {
        return nativeIndividualDownloadOptions;
    }
}
