/*
 * Collects device and app facts once at construction (OS release, a sanitized model name, a
 * persisted device identifier, a fixed vendor tag, screen size and package info) and exposes them
 * through getters. getCommonInfo and getCommonInfoWithoutAnd build URL query strings from these
 * facts and cache them, while the two wrapCommonInfo overloads add the same values, plus app
 * version and minus abtest, as request parameters. The abtest and newui values live in the default
 * shared preferences. updateAbtest and updateNewUI only write them, so readAbtest must be called
 * afterwards to reload the fields and rebuild both cached strings.
 */
package com.youdao.bigbang.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.loopj.android.http.RequestParams;
import com.youdao.bigbang.util.StringUtils;

import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Agent {
    private TelephonyManager telManager;
    private ConnectivityManager connManager;

    /**
     * URL-encoded OS release string, computed during field initialization, before the constructor
     * body runs.
     */
    private String mid = encode(Build.VERSION.RELEASE);
    /**
     * Sanitized by escapeSource, so only ASCII letters, digits, a few punctuation marks and
     * underscores for spaces remain.
     */
    private String model = escapeSource(Build.MODEL);
    private String imei;
    private String vendor;
    private String screen;
    private int screenWidth;
    private int screenHeight;
    private PackageInfo packageInfo;
    private Context mContext;
    /**
     * Cached query strings, null until first built and replaced whenever readAbtest runs.
     */
    private String commonInfo;
    private String commonInfoWithoutAnd;
    private String abtest;
    private boolean newUI;
    private SharedPreferences mPrefs;

    /**
     * Preferences are fetched first because initIMEI and the abtest read depend on them, and
     * telManager must be set before initIMEI calls getDeviceId.
     */
    Agent(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        connManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        initMisc();
        initIMEI();
        initVendor();
        // Only abtest is loaded here; newUI stays false until readAbtest is called.
        abtest = mPrefs.getString("abtest", null);
    }

    /**
     * Returns an empty string instead of throwing if encoding fails.
     */
    private String encode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Built lazily on first call, with a leading "&" so it can be appended to a URL that already
     * has a query, e.g. "&keyfrom=bigbang.2.1.android&model=...". abtest is appended only when
     * non-empty. Later preference writes are not reflected until readAbtest rebuilds the cache.
     */
    public String getCommonInfo() {
        if (commonInfo == null) {
            StringBuffer sb = new StringBuffer();
            sb.append("&keyfrom=").append(URLEncoder.encode(keyFrom()));
            sb.append("&model=").append(URLEncoder.encode(model()));
            sb.append("&mid=").append(URLEncoder.encode(mid()));
            sb.append("&imei=").append(URLEncoder.encode(imei()));
            sb.append("&vendor=").append(URLEncoder.encode(vendor()));
            sb.append("&screen=").append(URLEncoder.encode(screen()));
            if (!TextUtils.isEmpty(abtest)) {
                sb.append("&abtest=").append(URLEncoder.encode(abtest()));
            }
            commonInfo = sb.toString();
        }
        return commonInfo;
    }

    /**
     * Same fields as getCommonInfo but without the leading "&", for use when these parameters
     * begin the query.
     */
    public String getCommonInfoWithoutAnd() {
        if (commonInfoWithoutAnd == null) {
            StringBuffer sb = new StringBuffer();
            sb.append("keyfrom=").append(URLEncoder.encode(keyFrom()));
            sb.append("&model=").append(URLEncoder.encode(model()));
            sb.append("&mid=").append(URLEncoder.encode(mid()));
            sb.append("&imei=").append(URLEncoder.encode(imei()));
            sb.append("&vendor=").append(URLEncoder.encode(vendor()));
            sb.append("&screen=").append(URLEncoder.encode(screen()));
            if (!TextUtils.isEmpty(abtest)) {
                sb.append("&abtest=").append(URLEncoder.encode(abtest()));
            }
            commonInfoWithoutAnd = sb.toString();
        }
        return commonInfoWithoutAnd;
    }

    /**
     * Adds seven pairs, including appVer but never abtest, each value already URL-encoded; a null
     * list is ignored.
     */
    public void wrapCommonInfo(List<NameValuePair> params) {
        if (params != null) {
            params.add(new BasicNameValuePair("appVer", URLEncoder.encode(version())));
            params.add(new BasicNameValuePair("keyfrom", URLEncoder.encode(keyFrom())));
            params.add(new BasicNameValuePair("model", URLEncoder.encode(model())));
            params.add(new BasicNameValuePair("mid", URLEncoder.encode(mid())));
            params.add(new BasicNameValuePair("imei", URLEncoder.encode(imei())));
            params.add(new BasicNameValuePair("vendor", URLEncoder.encode(vendor())));
            params.add(new BasicNameValuePair("screen", URLEncoder.encode(screen())));
        }
    }

    /**
     * Same seven values as the List overload, put into a RequestParams; null is ignored.
     */
    public void wrapCommonInfo(RequestParams params) {
        if (params != null) {
            params.put("appVer", URLEncoder.encode(version()));
            params.put("keyfrom", URLEncoder.encode(keyFrom()));
            params.put("model", URLEncoder.encode(model()));
            params.put("mid", URLEncoder.encode(mid()));
            params.put("imei", URLEncoder.encode(imei()));
            params.put("vendor", URLEncoder.encode(vendor()));
            params.put("screen", URLEncoder.encode(screen()));
        }
    }

    /**
     * Unconditional rebuild of the cache, unlike the lazy getter, so a changed abtest is picked
     * up.
     */
    private void updateCommonInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("&keyfrom=").append(URLEncoder.encode(keyFrom()));
        sb.append("&model=").append(URLEncoder.encode(model()));
        sb.append("&mid=").append(URLEncoder.encode(mid()));
        sb.append("&imei=").append(URLEncoder.encode(imei()));
        sb.append("&vendor=").append(URLEncoder.encode(vendor()));
        sb.append("&screen=").append(URLEncoder.encode(screen()));
        if (!TextUtils.isEmpty(abtest)) {
            sb.append("&abtest=").append(URLEncoder.encode(abtest()));
        }
        commonInfo = sb.toString();
    }

    private void updateCommonInfoWithoutAnd() {
        StringBuffer sb = new StringBuffer();
        sb.append("keyfrom=").append(URLEncoder.encode(keyFrom()));
        sb.append("&model=").append(URLEncoder.encode(model()));
        sb.append("&mid=").append(URLEncoder.encode(mid()));
        sb.append("&imei=").append(URLEncoder.encode(imei()));
        sb.append("&vendor=").append(URLEncoder.encode(vendor()));
        sb.append("&screen=").append(URLEncoder.encode(screen()));
        if (!TextUtils.isEmpty(abtest)) {
            sb.append("&abtest=").append(URLEncoder.encode(abtest()));
        }
        commonInfoWithoutAnd = sb.toString();
    }

    /**
     * Reloads abtest and newui from preferences, then rebuilds both cached query strings; call
     * this after updateAbtest or updateNewUI for the change to take effect.
     */
    public void readAbtest() {
        abtest = mPrefs.getString("abtest", null);
        newUI = mPrefs.getBoolean("newui", false);
        updateCommonInfo();
        updateCommonInfoWithoutAnd();
    }

    /**
     * Writes synchronously via commit but leaves the in-memory abtest field unchanged.
     */
    public void updateAbtest(String abtest) {
        mPrefs.edit().putString("abtest", abtest).commit();
    }

    public boolean newUI() {
        return this.newUI;
    }

    public void updateNewUI(boolean isNew) {
        mPrefs.edit().putBoolean("newui", isNew).commit();
    }

    public String abtest() {
        return abtest;
    }

    public String imei() {
        return imei;
    }

    public PackageInfo pkgInfo() {
        return packageInfo;
    }

    /**
     * Comes from the package info loaded in initMisc.
     */
    public String version() {
        return packageInfo.versionName;
    }

    public String screen() {
        return screen;
    }

    public int screenWidth() {
        return screenWidth;
    }

    public int screenHeight() {
        return screenHeight;
    }

    public String vendor() {
        return vendor;
    }

    public String mid() {
        return mid;
    }

    public String model() {
        return model;
    }

    public String UA() {
        return "android";
    }

    /**
     * Returns "unknown" when there is no connectivity service or no active network. Wi-Fi gives
     * "wifi". For mobile, GPRS and EDGE give "2g", an unknown subtype gives "unknown", and every
     * other subtype gives "3g". Any other connection type returns the platform's type name.
     */
    public String network() {
        if (connManager == null) {
            return "unknown";
        }
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info == null) {
            return "unknown";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return "unknown";
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return "2g";
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return "2g";
                    default:
                        return "3g";
                }
            default:
                return info.getTypeName();
        }
    }

    /**
     * For versionName "2.1" this yields "bigbang.2.1.android".
     */
    public String keyFrom() {
        return "bigbang." + version() + ".android";
    }

    /**
     * Keeps a-z, A-Z, 0-9, '.', '_', '-' and '/', maps spaces to '_' and drops everything else.
     * For example, "Nexus 5 (LTE)" becomes "Nexus_5_LTE".
     */
    private String escapeSource(String source) {
        StringBuilder sb = new StringBuilder();
        for (char ch : source.toCharArray()) {
            if (ch >= 'a' && ch <= 'z') {
                sb.append(ch);
            }
            else if (ch >= 'A' && ch <= 'Z') {
                sb.append(ch);
            }
            else if (ch >= '0' && ch <= '9') {
                sb.append(ch);
            }
            else if (ch == '.' || ch == '_' || ch == '-'
                    || ch == '/') {
                sb.append(ch);
            }
            else if (ch == ' ') {
                sb.append('_');
            }
        }
        return sb.toString();
    }

    /**
     * A stored "deviceId" always wins. Otherwise the telephony device id is used, falling back to
     * a random UUID when that is null, and the result is saved so later launches report the same
     * value.
     */
    private void initIMEI() {
        String deviceId = mPrefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = telManager.getDeviceId();
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
            }
            mPrefs.edit().putString("deviceId", deviceId).commit();
        }
        imei = deviceId;
    }

    /**
     * The vendor is a fixed tag assigned here, not read from the device.
     */
    private void initVendor() {
        vendor = "index";
        if (StringUtils.isEmpty(vendor)) {
            vendor = "EMPTY_VENDOR";
        }
    }

    /**
     * packageInfo stays null if the package lookup fails. The screen string is formatted as width
     * "x" height in pixels, e.g. "1080x1920".
     */
    private void initMisc() {
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screen = dm.widthPixels + "x" + dm.heightPixels;
    }
}
