/*
 * Singleton that reads screen orientation from the current resources configuration and network
 * state from ConnectivityManager's active network.
 */
package com.youdao.jssdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device state the bridge reports to the page: screen orientation and network.
 */
public class YDKAgent {

    public static final String NETWORK_NONE = "none";
    public static final String NETWORK_WIFI = "wifi";
    public static final String NETWORK_MOBILE = "mobile";

    private static YDKAgent sInstance;

    private final Context mContext;

    private YDKAgent(Context context) {
        // The application context lives as long as the process, so the singleton keeps no Activity
        // that was passed in.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first calls on different threads create only one instance; the
     * context of every later call is ignored.
     */
    public static synchronized YDKAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new YDKAgent(context);
        }
        return sInstance;
    }

    /**
     * One of Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2).
     */
    public int getScreenOrientation() {
        return mContext.getResources().getConfiguration().orientation;
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public String network() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than wifi, such as ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing service and no active network give null, which the two callers treat as
        // offline ("none" or false).
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
