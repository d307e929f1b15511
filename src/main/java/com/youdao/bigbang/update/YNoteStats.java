/*
 * Records note-saving usage counts in a private SharedPreferences file and reports them, together
 * with install and other actions, as URL-encoded form POSTs to a logging endpoint. Callers bump
 * counters with inc and queue work with bundleAction or tryUploadStats, which both start
 * UploadYNoteStatsServiece with an action naming the job. uploadInstallAction and uploadStats do
 * the blocking network work and return whether the server answered with a 2xx status. Counters,
 * the last clear time and the checked/install pairing state are static, so every call shares them.
 * The preference handle is created lazily from Env's context, and each path creates it before
 * reading.
 */
package com.youdao.bigbang.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.util.HttpClientUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class YNoteStats {

    /**
     * Names used both as preference keys for the three save counters and as Intent extra and form
     * field names for action reports.
     */
    public interface Key {
        public static final String WordSaveTimes = "WordSaveTimes";
        public static final String ArticleSaveTimes = "ArticleSaveTimes";
        public static final String DailySaveTimes = "DailySaveTimes";
        public static final String pushid = "pushid";
        public static final String from = "from";
        public static final String action = "action";
        public static final String category = "category";
    }

    /**
     * bundle and share serve as the category in the request URL and in the category form field;
     * the rest are action and source strings compared against or sent with reports.
     */
    public interface Value {
        public static final String bundle = "DictBundledNote-Android";
        public static final String install = "install";
        public static final String launch = "launch";
        public static final String update = "update";

        public static final String push = "push";
        public static final String checked = "checked";

        public static final String share = "DictNoteUsage-Android";
        public static final String word = "word";
        public static final String article = "article";
        public static final String daily = "daily";

        public static final String show = "show";
        public static final String guide = "guide";
    }

    private static final String LOG_URL_FORMATE = "http://note.example/yws/mapi/ilogrpt?method=third-party&category=%s";
    /**
     * Preference key holding the millisecond time of the last successful stats upload; a missing
     * value reads as 0, so the first upload is never held back by the 24-hour window.
     */
    private static String CLEAR_TIME = "clear_time";
    /**
     * Shared handle to the YNoteStats preference file, created on first use by initPreference or
     * getCount.
     */
    private static SharedPreferences sp;

    /**
     * Intent actions telling UploadYNoteStatsServiece which of the two jobs was requested.
     */
    public static final String ACTION_UPLOAD_ACTION = "upload_ action";
    public static final String ACTION_UPLOAD_STATS = "upload_ stats";

    /**
     * Each increment is committed synchronously. Counters go down by the reported amounts only
     * after a stats upload succeeds.
     */
    public static void inc(String key) {
        initPreference();
        // The read and the write happen under the same class lock that uploadStats takes, so an
        // increment cannot land between its counter snapshot and its subtraction; commit writes
        // synchronously before the lock is released.
        synchronized (YNoteStats.class) {
            int count = sp.getInt(key, 0);
            sp.edit().putInt(key, count + 1).commit();
        }
        dumpShare();
    }

    private static void dumpShare() {
        log("WordSaveTimes:" + sp.getInt(Key.WordSaveTimes, 0));
        log("ArticleSaveTimes:" + sp.getInt(Key.ArticleSaveTimes, 0));
        log("DailySaveTimes:" + sp.getInt(Key.DailySaveTimes, 0));
    }

    private static void initPreference() {
        if (null == sp) {
            sp = getContext().getSharedPreferences("YNoteStats", Context.MODE_PRIVATE);
        }
    }

    private static Context getContext() {
        return Env.context();
    }

    /**
     * Pairing state for install reports: when the last checked action arrived and its from value.
     * Every action other than checked resets them to 0 and null.
     */
    private static long lastCheckedTime = 0;
    private static String lastFrom = null;

    public static void bundleAction(String action, String from, String pushid) {
        Intent intent = new Intent(getContext(), UploadYNoteStatsServiece.class);
        intent.setAction(ACTION_UPLOAD_ACTION);
        intent.putExtra(Key.action, action);

        intent.putExtra(Key.from, from);
        intent.putExtra(Key.pushid, pushid);

        log(String.format("send action %s : %s : %s :%s", action, from, pushid, String.valueOf(checkInstall())));
        // An install is sent only if a checked action with a non-empty from came less than 180
        // seconds earlier, and it carries that earlier from instead of its own. Example: checked
        // from push at 0 s and install at 100 s sends from=push; an install at 200 s, or a second
        // install, is dropped.
        if (Value.install.equals(action)) {
            if (!checkInstall()) {
                lastCheckedTime = 0;
                lastFrom = null;
                return;
            } else {
                intent.putExtra(Key.from, lastFrom);
            }
        }

        // Only checked arms the pairing; any other action, including an install just sent, clears
        // it, so one checked pairs with at most one install.
        if (Value.checked.equals(action)) {
            lastCheckedTime = System.currentTimeMillis();
            lastFrom = from;
        } else {
            lastCheckedTime = 0;
            lastFrom = null;
        }

        getContext().startService(intent);
    }

    public static boolean checkInstall() {
        // 180 * 1000 ms is three minutes; a null or empty lastFrom fails the check however recent
        // the time.
        return System.currentTimeMillis() - lastCheckedTime < 180 * 1000 && !TextUtils.isEmpty(lastFrom);
    }

    public static boolean uploadInstallAction(String action, String from, String pushid) {
        boolean res = false;
        log(String.format("upload action %s : %s : %s ", action, from, pushid));
        // Any exception while building or sending the request, network errors included, is printed
        // and reported as false.
        try {
            HttpPost post = getInstallActionPost(action, from, pushid);
            res = doPost(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static void tryUploadStats() {
        initPreference();
        dumpShare();
        // Does not start the service while less than 24 hours (86,400,000 ms) have passed since
        // the last successful upload.
        if (System.currentTimeMillis() - sp.getLong(CLEAR_TIME, 0) < 24 * 60 * 60 * 1000) {
            return;
        }

        Intent intent = new Intent(getContext(), UploadYNoteStatsServiece.class);
        intent.setAction(ACTION_UPLOAD_STATS);
        getContext().startService(intent);
    }

    public static boolean uploadStats() {
        boolean result = false;
        initPreference();
        // The same window is checked again; inside it the method returns true, so the caller sees
        // the skipped upload as done.
        if (System.currentTimeMillis() - sp.getLong(CLEAR_TIME, 0) < 24 * 60 * 60 * 1000) {
            result = true;
        } else {
            log("upload stats");
            dumpShare();
            int word = 0, article = 0, daily = 0;
            try {
                HttpPost post;
                // The counter snapshot and the request body are built under one lock, so the
                // numbers sent equal the numbers later subtracted; the POST runs outside the lock,
                // so inc is not held up by the network.
                synchronized (YNoteStats.class) {
                    word = getCount(Key.WordSaveTimes);
                    article = getCount(Key.ArticleSaveTimes);
                    daily = getCount(Key.DailySaveTimes);
                    post = getStatsPost();
                }
                result = doPost(post);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result) {
                synchronized (YNoteStats.class) {
                    // Only the reported amounts are removed, which keeps increments made during
                    // the POST. Example: word was 5 when sent and two saves arrive during the
                    // upload, so 7 - 5 = 2 is stored.
                    int wordLeft = getCount(Key.WordSaveTimes) - word;
                    int articleLeft = getCount(Key.ArticleSaveTimes) - article;
                    int dailyLeft = getCount(Key.DailySaveTimes) - daily;
                    // Clearing drops every key in the file; the new clear time and the remaining
                    // counts are then written back in a second commit.
                    sp.edit().clear().commit();
                    sp.edit().putLong(CLEAR_TIME, System.currentTimeMillis())
                            .putInt(Key.WordSaveTimes, wordLeft)
                            .putInt(Key.ArticleSaveTimes, articleLeft)
                            .putInt(Key.DailySaveTimes, dailyLeft).commit();
                }
            }
        }
        return result;
    }

    private static HttpPost getInstallActionPost(String action, String from, String pushid) throws UnsupportedEncodingException {
        HttpPost post = new HttpPost(String.format(LOG_URL_FORMATE, Value.bundle));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addBasicParameter(params);
        params.add(new BasicNameValuePair(Key.action, action));
        params.add(new BasicNameValuePair(Key.from, from));
        // The pushid field is added only when from is push; other sources send no pushid.
        if (Value.push.equals(from)) {
            params.add(new BasicNameValuePair(Key.pushid, pushid));
        }
        params.add(new BasicNameValuePair(Key.category, Value.bundle));

        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
        post.setEntity(entity);
        return post;
    }

    private static boolean doPost(HttpPost post) throws ClientProtocolException, IOException {

        HttpClientUtils.HttpApnSetting apnSetting = new HttpClientUtils.HttpApnSetting(getContext().getApplicationContext());
        HttpClient client = new DefaultHttpClient();
        try {
            apnSetting.setApn(client);
            HttpResponse response = client.execute(post);
            // Any 2xx status counts as success because integer division maps 200 to 299 to 2; for
            // example 204 / 100 = 2, while 302 / 100 = 3.
            return (response.getStatusLine().getStatusCode() / 100) == 2;
        } finally {
            // Shutting down in finally releases the client's connections whether execute returns
            // or throws.
            client.getConnectionManager().shutdown();
        }
    }

    private static HttpPost getStatsPost() throws UnsupportedEncodingException {
        HttpPost post = new HttpPost(String.format(LOG_URL_FORMATE, Value.share));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addBasicParameter(params);
        // Counts are read from preferences when the body is built, which is why uploadStats builds
        // it under the same lock as its snapshot.
        params.add(getPair(Key.ArticleSaveTimes));
        params.add(getPair(Key.DailySaveTimes));
        params.add(getPair(Key.WordSaveTimes));
        params.add(new BasicNameValuePair(Key.category, Value.share));
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
        post.setEntity(entity);

        return post;
    }

    private static void addBasicParameter(List<NameValuePair> params) {
        // Both report types start with these device and client fields from Env.agent().
        params.add(new BasicNameValuePair("keyfrom", Env.agent().keyFrom()));
        params.add(new BasicNameValuePair("vendor", "dict_lite_" + Env.agent().vendor()));
        params.add(new BasicNameValuePair("imei", Env.agent().imei()));
        params.add(new BasicNameValuePair("mid", Env.agent().mid()));
        params.add(new BasicNameValuePair("model", Env.agent().model()));
        params.add(new BasicNameValuePair("phoneVersion", "android"));
        // size joins width and height with a dot; for example 720 and 1280 give 720.1280.
        params.add(new BasicNameValuePair("size", String.format("%d.%d", Env.agent().screenWidth(), Env.agent().screenHeight())));

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        params.add(new BasicNameValuePair("dpi", String.valueOf(metrics.densityDpi)));
        // resolution is the shorter screen side, for example 720 for a 720 by 1280 screen.
        params.add(new BasicNameValuePair("resolution", String.valueOf(Math.min(Env.agent().screenHeight(), Env.agent().screenWidth()))));
        params.add(new BasicNameValuePair("level", getDeviceLevel()));
        params.add(new BasicNameValuePair("net", Env.agent().network()));
    }

    private static int getCount(String key) {
        // Creates the handle itself, so getCount also works when called before initPreference.
        if (null == sp) {
            sp = getContext().getSharedPreferences("YNoteStats", Context.MODE_PRIVATE);
        }
        return sp.getInt(key, 0);
    }

    private static BasicNameValuePair getPair(String key) {
        int count = getCount(key);
        return new BasicNameValuePair(key, String.valueOf(count));
    }

    private static boolean isDeviceRooted() {
        // 通过 build tags 以及是否存在 Superuser.apk / MiuiHome.apk 来判断
        String buildTags = Build.TAGS;
        boolean found = false;
        // The level field reports root when the build tags contain test-keys or either of the two
        // APK files exists; any Throwable from the file checks is swallowed, leaving found
        // unchanged.
        if (buildTags != null && buildTags.contains("test-keys")) {
            found = true;
        } else
            try {
                File file = new File("/system/app/Superuser.apk");
                if (file.exists()) {
                    found = true;
                } else {
                    file = new File("/system/app/MiuiHome.apk");
                    if (file.exists()) {
                        found = true;
                    }
                }
            } catch (Throwable e) {

            }

        return found;
    }

    private static String getDeviceLevel() {
        // root
        // user
        if (isDeviceRooted()) {
            return "root";
        } else {
            return "user";
        }
    }

    private static void log(String info) {
        Log.i("YNoteStats", info);
    }

}
