/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here. */
package com.youdao.sdk.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlUtils {

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * A link with a scheme other than http(s), which opens another app.
     */
    public static boolean isDeepLink(String url) {
        return url != null && Uri.parse(url).getScheme() != null && !isHttpUrl(url);
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isApkUrl(String url) {
        if (url == null) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase().endsWith(".apk");
    }

    /**
     * An app store details page (market: link) of the app the ad offers.
     */
    public static boolean isApkDetailUrl(String url) {
        return url != null && "market".equalsIgnoreCase(Uri.parse(url).getScheme());
    }

    /**
     * The "bid" parameter of a click tracker URL, or "" without one.
     */
    public static String getBid(String url) {
        String bid = Uri.parse(url).getQueryParameter("bid");
        return bid == null ? "" : bid;
    }
}
