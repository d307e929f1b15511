/*
 * Sets up process-wide services once per process start: environment, user state, two statistics
 * systems, networking, the community module, the image loader, a downloader, the download database
 * and the share config. Env.init runs before any Env.agent() read and before User.getInstance() is
 * used. The stored user id decides whether user data and bundled lesson info are loaded. A
 * launch-ad request is sent last. Its callback caches the response and may download an image in
 * the background. The static instance, the download Dao and the ad list are the state other code
 * reaches through this class.
 */
package com.youdao.bigbang;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.youdao.YDAccountShareConfig;
import com.youdao.bigbang.activity.LoginActivity;
import com.youdao.bigbang.constant.Configs;
import com.youdao.bigbang.data.AppData;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.db.Dao;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.template.ad.LaunchAdItem;
import com.youdao.bigbang.template.ad.LaunchAdReq;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.LocalHttpClient;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.PreferenceUtil;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.community.CommunityManager;
import com.youdao.community.user.UserInterface;
import com.youdao.device.YDDevice;
import com.youdao.logstats.Stats;
import com.youdao.logstats.manager.YDLogManager;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.yjson.YJson;
import com.youdao.ysdk.network.Downloader;
import com.youdao.ysdk.network.OkHttpDownloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义的Application
 */
public class BigBangApplication extends Application {
    /**
     * Set at the start of onCreate, so getInstance() returns null only before the application
     * object is created.
     */
    private static BigBangApplication instance = null;
    /**
     * Created in onCreate and set back to null by closeDownloadDao, so it can be null later in the
     * process.
     */
    private Dao mDownloadDao = null;
    private Context mContext;
    private OkHttpDownloader okHttpDownloader;

    /**
     * Written only by the launch-ad response callback, so it stays null until a non-empty response
     * has been parsed.
     */
    private List<LaunchAdReq> launchAdReqs = null;

    public static BigBangApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getInstance() already returns this application to anything called
        // later in onCreate.
        instance = this;
        mContext = this;
        // Must come before the parameter map and Stats.init below, which read Env.agent() for
        // device and version fields.
        Env.init(this);
        User.init(this);
        AppData.init(this);
        // the older screens' events (statistics/*, kept and uploaded by StatisticsManager)
        com.youdao.bigbang.statistics.Stats.init(this);
        VolleyManager.init(this);

        // Device and agent fields that Stats.init receives, for example imei, screen, model and
        // keyfrom.
        Map<String, String> params = new HashMap<String, String>();
        params.put("imei", YDDevice.getIMEI(mContext));
        params.put("screen", Env.agent().screen());
        params.put("model", Env.agent().model());
        params.put("mid", Env.agent().mid());
        params.put("version", Env.agent().version());
        params.put("vendor", Env.agent().vendor());
        params.put("keyfrom", Env.agent().keyFrom());
        Stats.init(this,
            "http://kouyu.app.example/log",
            "http://xue.app.example/wenda/log/add",
            params,
            "bigbang",
            "bigbang_statistics",
            Env.agent().abtest());
        // Just before each log upload, a logged-in user's info is also pushed to the server, so it
        // travels alongside the logs.
        Stats.setLogUploadListener(new YDLogManager.LogListener() {
            @Override
            public void onPreUpload() {
                if (User.getInstance().isLogin())
                    UserCenter.getInstance().uploadUserInfo2Server(BigBangApplication.this);
            }
        });
        // Read before initCommunity so that CommunityManager.init receives the test-mode flag;
        // this code only ever sets it to true, never back to false.
        if (PreferenceUtil.getBoolean("connectTestServer", false)) {
            Configs.isTestMode = true;
        }
        initCommunity();

        // Only a stored, non-empty user id triggers loading that user's data and refreshing their
        // info.
        if (!StringUtils.isEmpty(User.getInstance()
            .getUserid())) {
            UserCenter.getInstance()
                .initDataByUserId(this, User.getInstance()
                    .getUserid());
            UserCenter.getInstance()
                .updateUserInfo(this, User.getInstance()
                    .getUserid(), User.getInstance()
                    .getUsername(), User.getInstance()
                    .getLoginType(), 2);
            LessonCenter lc = new LessonCenter();
            // A lesson version of 0 or below means no lesson data is recorded, so the bundled
            // "json/lessons-info.json" is loaded; a version of 3 skips this.
            if (UserCenter.getInstance()
                .getLessonVersion(Env.context()) <= 0) {
                Logger.d(this, "userCenterVer:" + UserCenter.getInstance()
                    .getLessonVersion(Env.context()));
                String url = "json/lessons-info.json";
                lc.loadLessonsInfo(this, url);
            }
        }
        initImageLoader(getApplicationContext());
        // Built once here and handed out by getOkHttpDownloader(), which returns null if called
        // before onCreate.
        okHttpDownloader = new OkHttpDownloader(this);
        mDownloadDao = new Dao(this);
        // Placed after the image loader and before the ad request, so the shared share config is
        // set by the time onCreate returns.
        initShareConfig();
        //初始化下载开引导页
        fetchLaunchAD();

    }

    /**
     * @return 下载监听者数据库访问
     */
    public Dao getDownloadDao() {
        // When the field is null, a new Dao is returned but not stored, so closeDownloadDao will
        // not close it.
        return mDownloadDao != null ? mDownloadDao : new Dao(this);
    }

    /**
     * 关闭数据库
     */
    public void closeDownloadDao() {
        // Safe to call twice: the null check skips the second call, and clearing the field makes
        // getDownloadDao build a new Dao next time.
        if (mDownloadDao != null) {
            mDownloadDao.closeDB();
            mDownloadDao = null;
        }
    }

    /**
     * 初始化社区
     */
    private void initCommunity() {
        // Each callback reads User.getInstance() when the community module calls it, so login
        // changes after startup are seen without re-initialising.
        CommunityManager.init(getApplicationContext(), Configs.isTestMode, new UserInterface() {
            @Override
            public Map<String, String> getHeaders() {
                return User.getInstance()
                    .getCookieHeader();
            }

            @Override
            public boolean isLogin() {
                return User.getInstance()
                    .isLogin();
            }

            @Override
            public String getImageUrl() {
                return User.getInstance()
                    .getImageUrl();
            }

            @Override
            public String getNickname() {
                return User.getInstance()
                    .getNickname();
            }

            @Override
            public String getLoginCookie() {
                return User.getInstance()
                    .getLoginCookie();
            }

            @Override
            public String getSessionCookie() {
                return User.getInstance()
                    .getSessionCookie();
            }

            @Override
            public void goLogin() {
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an Activity.
                intent.setClass(mContext, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public String getImei() {
                return Env.agent()
                    .imei();
            }
        }, "bigbang", "2.3.3");
    }

    /**
     * Static, so it can also be called with another Context. Thread priority is NORM_PRIORITY - 2,
     * which is 5 - 2 = 3. LIFO order loads the most recently requested images first. Disc cache
     * file names are MD5 hashes of the image URIs.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(
            new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove for release app
            .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }


    public static boolean isFirstTime(Context context) {
        // The key includes the app version, so a new version string makes this return true again
        // until setFirstTimePref runs; an unset key defaults to true.
        String key = "pref_key_first_in_" + Env.agent().version();
        boolean first = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
        return first;
    }

    /**
     * 打开引导页之后，设置该状态位
     */
    public static void setFirstTimePref(Context context) {
        String key = "pref_key_first_in_" + Env.agent().version();
        // commit() writes synchronously, so the flag is on disk before this returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, false).commit();
    }

    /**
     * Hands the Builder straight to the shared instance's config() rather than using create(), so
     * create()'s defaults are not applied and qqScope and other unset fields keep whatever the
     * Builder holds.
     */
    private void initShareConfig() {
        YDAccountShareConfig.Builder builder = new YDAccountShareConfig.Builder();
        builder.setWeiboAppKey("YOUR_WEIBO_APP_KEY");
        builder.setWeiboRedirectUrl("http://www.app.example/callback");
        builder.setWeiboScope("email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write");
        builder.setQqAppId("YOUR_QQ_APP_ID");
        builder.setWxAppId("YOUR_WX_APP_ID");
        builder.setYxAppId("YOUR_YX_APP_ID");
        builder.setAccountServer("http://account.example");
        YDAccountShareConfig.getInstance().config(builder);
    }


    /**
     * 获取启动页广告数据
     */
    private void fetchLaunchAD() {
        // Env.agent().getCommonInfo() is appended after String.format, so any % signs in it are
        // never treated as format specifiers.
        LocalHttpClient.getInstance(this)
            .sendStringRequest(
                Request.Method.GET,
                String.format("http://impservice.app.example/imp/request.s?req=%s&uid=%s&syndid=65&memberid=6510&strategy=preAd&width=%s&height=%s", Env.agent().keyFrom(), User.getInstance().getUserid(), Env.agent().screenWidth(), Env.agent().screenHeight()) + Env.agent().getCommonInfo(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d(this, "ad: " + response);
                        // An empty response clears the cached ad data, while a response that
                        // parses to no items leaves the previous cache in place.
                        if (StringUtils.isEmpty(response)) {
                            PreferenceUtil.remove("ad_launch_cache");
                        } else {
                            launchAdReqs = YJson.getList(response, LaunchAdReq[].class);
                            if (null == launchAdReqs || launchAdReqs.size() <= 0) {
                                //无数据为空
                            } else {
                                // The raw response text is cached, not the parsed list, and only
                                // when at least one request item parsed.
                                PreferenceUtil.putString("ad_launch_cache", response);
                                // Only the ads of the first request item are considered.
                                if (launchAdReqs.get(0)
                                    .getAds()
                                    .size() > 0) {

                                    List<LaunchAdItem> launchAdItems = launchAdReqs.get(0)
                                        .getAds();
                                    LaunchAdItem launchAdItem = null;
                                    // 获取AD中startTime最小的一项
                                    for (LaunchAdItem item : launchAdItems) {
                                        // Keeps the ad with the smallest start time; for start
                                        // times 200, 100, 300 it picks 100, and a tie keeps the
                                        // earlier item because the comparison is strict.
                                        if (null == launchAdItem) {
                                            launchAdItem = item;
                                        } else {
                                            if (Long.valueOf(item.getStartTime()) < Long.valueOf(launchAdItem.getStartTime())) {
                                                launchAdItem = item;
                                            }
                                        }
                                    }
                                    // 如果AD列表中有合理数据，就下载其展示的大图
                                    if (null != launchAdItem) {
                                        // The image is downloaded only when this stored URL
                                        // differs from the chosen ad's mimeSrc; this method does
                                        // not write that key.
                                        String lastestAdUrl = PreferenceUtil.getString("splash_ad_stored_image_url", "");
                                        // 若url为空或与上一次请求拿到的url不同，才请求之
                                        if (!lastestAdUrl.equals(launchAdItem.getMimeSrc())) {
                                            FileUtils.downloadAdPic(launchAdItem.getMimeSrc());
                                        }
                                    }
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed request is only logged, so any cached ad data from an earlier
                        // run stays as it was.
                        Logger.d(this, "fetch launch ad failed");
                    }
                }, User.getInstance().getCookieHeader()
            );
    }

    public Downloader getOkHttpDownloader() {
        return okHttpDownloader;
    }
}
