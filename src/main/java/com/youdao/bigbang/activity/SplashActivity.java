/*
 * Runs the launch screen: it may show a cached launch ad with a countdown or skip control, starts
 * push and analytics, refreshes the login cookie and prepares local data, then sends the user on
 * to the login or main screen. The same code serves a guide mode, chosen by an intent extra and
 * held in stopAutoFinish. In that mode the screen only shows the ad, lets the user share it, and
 * closes by the back icon or a swipe from the right edge. Navigation is a single GOTO_NEXT_PAGE
 * message on mMainHandler, which onCreate, initTask, the skip button, the ad page result and the
 * end of unzipping each post or replace. First runs, or runs with missing engine model files, copy
 * and unzip bundled data and navigate once unzipping ends; other runs start the evaluation engine.
 * A per-ad display count kept in preferences picks a 2.5 s or 1 s splash.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pushservice.core.ServiceManager;
import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.BigBangApplication;
import com.youdao.bigbang.R;
import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.bigbang.data.HttpRequestParam;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.DictHttpClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.http.JsonHttpResponseHandler;
import com.youdao.bigbang.task.AsyncTaskActivity;
import com.youdao.bigbang.task.CopyFileTask;
import com.youdao.bigbang.task.InitEvaluationEngineTask;
import com.youdao.bigbang.task.UnzipTask;
import com.youdao.bigbang.task.YTask;
import com.youdao.bigbang.task.YTaskRunner;
import com.youdao.bigbang.template.ad.LaunchAdItem;
import com.youdao.bigbang.template.ad.LaunchAdReq;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.PicUtils;
import com.youdao.bigbang.util.PreferenceUtil;
import com.youdao.bigbang.util.ShareSDKManager;
import com.youdao.bigbang.util.StatsUtils;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.view.DottedProgressBar;
import com.youdao.logstats.Stats;
import com.youdao.sdk.common.YouDaoAd;
import com.youdao.tools.DateUtils;
import com.youdao.yjson.YJson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class SplashActivity extends AsyncTaskActivity {

    /**
     * Handler message codes. GOTO_NEXT_PAGE triggers navigation and COUNT_DOWN_HANDLE ticks the
     * skip countdown once per second.
     */
    private static final int GOTO_NEXT_PAGE = 200;
    /**
     * Task ids, matched against msg.arg2 in onTaskReport to tell the copy, unzip and engine tasks
     * apart.
     */
    private static final int ID_COPY_FILE = 201;
    private static final int ID_UNZIP_FILE = 202;
    private static final int ID_INIT_ENGINE = 203;
    /**
     * Request code for the ad web page; onActivityResult resumes navigation only for this code.
     */
    private static final int REQUEST_CODE = 324;
    private static final int COUNT_DOWN_HANDLE = 973;

    /**
     * Set by initTask. On the intent-cookie path initTask runs later, so showAd still sees false
     * here.
     */
    private boolean mIsFirstIn = false;
    private DottedProgressBar mProgressBar = null;
    private ServiceManager serviceManager = null;

    /**
     * Unzip progress counters. The total starts at 1, so a progress report that arrives before the
     * file count does not divide by zero.
     */
    private int mTotlaNum = 1;
    private int mDoneNum = 1;

    private ImageView launchIv = null;
    private TextView mProgressTips = null;
    private LinearLayout progressGroup = null;
    /**
     * Cookie passed in the intent. It is read only when a network is available and stays null
     * otherwise.
     */
    private String mCookie = null;
    private Context mContext = null;
    private Activity mActivity = null;
    private TextView skipTv = null;
    /**
     * Launch ad requests parsed from the cached preference JSON; only the first entry is used.
     */
    private List<LaunchAdReq> launchAdReqs = null;
    /**
     * True in guide mode (the auto_finish_splash extra). No timed navigation is armed, and the
     * skip control becomes a share button.
     */
    private boolean stopAutoFinish = false;
    /**
     * Consecutive launches that showed the same ad id, persisted under app_intro_count;
     * getSplashTime reads it.
     */
    private long introCount = 0;
    private ImageView goBackIv = null;

    private GestureDetector gestureDetector = null;

    /**
     * True only when a cached ad image matching the current ad is shown. It lengthens the splash
     * and is passed to the main screen.
     */
    private boolean hasAd = false;

    /**
     * Seconds still shown on the skip button; set from getSplashTime by integer division.
     */
    private int countDownRemainTime = 0;

    /**
     * Set when initTask starts first-run data preparation. onCreate then leaves navigation to the
     * unzip-finished report.
     */
    private boolean isInitData = false;

    // Set once the user opens the ad or skips: the splash then arms no timed navigation of its own.
    private boolean isUserNavigated = false;

    /**
     * Handler created on the main thread. All navigation and countdown messages go through it, so
     * removeMessages can cancel a pending timed jump.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GOTO_NEXT_PAGE:
                try {
                    // A user who is not logged in goes to the login page and skips the lesson and
                    // push setup below.
                    if (!User.getInstance().isLogin()) {
                        goLoginPage();
                    } else {
                        LessonCenter lc = new LessonCenter();
                        // With an intent cookie, local lesson data is rebuilt only when no lesson
                        // version is stored (zero or less) or the lesson table is empty.
                        if (!TextUtils.isEmpty(mCookie)) {
                            boolean flag = lc.isLessonInfoTableNull(mContext);
                            if (UserCenter.getInstance().getLessonVersion(mContext) <= 0 || flag) {
                                initUserInfo();
                                initLocalDB(false);
                                loginAndCheck();
                            }
                        } else {
                            // Without an intent cookie, the version field of the bundled lessons
                            // JSON is compared with the stored one. For example, stored 3 and
                            // bundled 5 reload the lessons and store 5; equal versions skip the
                            // reload.
                            long localVer = UserCenter.getInstance().getLessonVersion(mContext);
                            String url = "json/lessons-info.json";
                            String jsonContent = FileUtils.readFromAssetsFile(mContext, url);
                            JSONObject jobj = new JSONObject(jsonContent);
                            int dataVer = jobj.getInt("version");
                            if (localVer < dataVer) {
                                Logger.d(mContext, "localVer: " + localVer + "  dataVer: " + dataVer);
                                lc.loadLessonsInfo(mContext, url);
                                UserCenter.getInstance().setLessonVersion(mContext, dataVer);
                            }
                            loginAndCheck();
                        }

                        // After the lesson data is settled, the push account is registered, a
                        // current lesson is made sure to exist and unlocked, and the main screen
                        // opens.
                        User.getInstance().registerPushService(mContext, serviceManager);
                        checkAndSetCurLessonId();
                        goMainPage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Stats.doEventStatistics(Stats.StatsType.click, "loginPV");
                UMGameAgent.onEvent(mContext, "loginPV");
                break;
            case COUNT_DOWN_HANDLE:
                // Shows the remaining seconds and re-posts itself every second until the value
                // reaches 1. For example, a 2500 ms splash gives 2, then 1, then stops while 1 is
                // still shown.
                skipTv.setText(Html.fromHtml(String.format("跳过<font color='#ff7c06'>%d</font>s", countDownRemainTime)));
                if (countDownRemainTime > 1) {
                    countDownRemainTime -= 1;
                    sendEmptyMessageDelayed(COUNT_DOWN_HANDLE, 1000);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash); // 启动页面
        mContext = this;
        mActivity = this;

        readIntent();
        ActivityManager.getInstance().pushActivity(this); // 压栈
        initView();

        initAdSettings();

        // Launch mode clears the homepage update flags, starts push, refreshes the cookie (which
        // may run initTask synchronously) and updates the online config. Guide mode only wires the
        // back icon.
        if (!stopAutoFinish) { // launch home
            PreferenceUtil.putBoolean("need_update_homepage_lesson", false);
            PreferenceUtil.putBoolean("lesson_info_updated", false);
            initPushService();
            refreshCookie();

            // 友盟配置升级
            UMGameAgent.updateOnlineConfig(this);
        } else { // guide page
            goBackIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Must run before the delayed post below, because showAd sets hasAd and introCount, which
        // decide the delay that getSplashTime returns.
        showAdIfNeed();

        // Timed navigation is only armed in launch mode and when initTask has not started
        // first-run data preparation. In that case the unzip-finished report sends GOTO_NEXT_PAGE
        // instead. On the intent-cookie path initTask runs later from the HTTP callback, and arms
        // it there once the cookie query has answered, on success or failure.
        if (!stopAutoFinish && !isInitData && TextUtils.isEmpty(mCookie)) {
            mMainHandler.sendEmptyMessageDelayed(GOTO_NEXT_PAGE, getSplashTime());
        }
    }

    private void readIntent() {
        // Only an explicit true extra switches to guide mode; a missing extra keeps launch mode.
        if (getIntent().getBooleanExtra("auto_finish_splash", false)) {
            stopAutoFinish = true;
        }
    }

    private void initAdSettings() {
        // Turns on the ad SDK's own APK download and asks for a confirm dialog before native
        // downloads.
        YouDaoAd.getYouDaoOptions().setSdkDownloadApkEnabled(true);
        YouDaoAd.getNativeDownloadOptions().setConfirmDialogEnabled(true);
    }

    /**
     * Reads the cached ad list from preferences. The first ad in the first request whose start and
     * end times, parsed as numbers, enclose the current timestamp is shown; later ads are ignored
     * once one matches.
     */
    private void showAdIfNeed() {
        // show launch ad
        String adString = PreferenceUtil.getString("ad_launch_cache", null);
        if (!StringUtils.isEmpty(adString)) {
            launchAdReqs = YJson.getList(adString, LaunchAdReq[].class);
            long now = DateUtils.getNowTimestamp();
            if (launchAdReqs != null && launchAdReqs.size() > 0) {
                //目前只支持LaunchAdReq内第一个广告，有效期内的第一个
                for (LaunchAdItem item : launchAdReqs.get(0).getAds()) {
                    if (Long.valueOf(item.getStartTime()) <= now && Long.valueOf(item.getEndTime()) >= now) {
                        showAd(item);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The ad is shown only when the stored image URL equals this ad's image source, which means
     * its image is already cached. Otherwise the plain splash stays and hasAd stays false.
     */
    private void showAd(final LaunchAdItem launchAdItem) {
        String storedId = PreferenceUtil.getString("splash_ad_stored_image_url", "");
        if (!StringUtils.isEmpty(storedId) && storedId.equals(launchAdItem.getMimeSrc())) {
            hasAd = true;
            // Updates the display count before any call to getSplashTime, so the countdown and the
            // delayed navigation both use the new count.
            calculateCount(launchAdItem.getAdvId());
            String latestAdUri = PreferenceUtil.getString("last_cached_splash_ad_path", "");
            // If no cached image path is stored, hasAd and the count are already updated, but no
            // image, click handler or skip control is set up.
            if (!StringUtils.isEmpty(latestAdUri)) {
                StatsUtils.getInstance().statString(mContext, "StartupView");
                launchIv.setImageBitmap(PicUtils.getPngBitmap(latestAdUri));

                // Opening the ad cancels pending navigation and marks the user as navigated.
                // onActivityResult then resumes navigation in launch mode. Guide mode opens the ad
                // link and launch mode opens its start link.
                launchIv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //进入广告，去掉之前的延时
                        mMainHandler.removeMessages(GOTO_NEXT_PAGE);
                        isUserNavigated = true;

                        if (stopAutoFinish) {
                            StatsUtils.getInstance().statString(mContext, "StartupClick", "source", "slide");
                            ActivityUtils.startOptWebviewActivityForResult(mActivity, launchAdItem.getLink(),
                                    launchAdItem.getTitle(), 1, REQUEST_CODE);
                        } else {
                            StatsUtils.getInstance().statString(mContext, "StartupClick", "source", "entry");
                            ActivityUtils.startOptWebviewActivityForResult(mActivity, launchAdItem.getStartLink(),
                                    launchAdItem.getTitle(), 1, REQUEST_CODE);
                        }
                    }
                });
                
                // The skip control is hidden during first-run data preparation, since navigation
                // then waits for unzipping to finish.
                if (mIsFirstIn || !isLocalEngineModelExist()) {
                    skipTv.setVisibility(View.GONE);
                } else {
                    skipTv.setVisibility(View.VISIBLE);
                }
                
                if (stopAutoFinish) {
                    skipTv.setText(getString(R.string.share));
                } else {
                    // Integer seconds from the splash time: 2500 ms gives 2, and 1000 ms gives 1.
                    countDownRemainTime = (int) (getSplashTime() / 1000L);
                    mMainHandler.sendEmptyMessage(COUNT_DOWN_HANDLE);
                }
                
                skipTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d(this, "skip clicked");
                        // In guide mode the button shares the ad image, title and link. In launch
                        // mode it replaces any pending timed navigation with an immediate one.
                        if (stopAutoFinish) {
                            StatsUtils.getInstance().statString(mContext, "StartupShareBtn");
                            ShareSDKManager.getInstance(mActivity).shareImage(launchAdItem.getMimeSrc(), launchAdItem.getTitle(), launchAdItem.getLink());
                        } else {
                            StatsUtils.getInstance().statString(mContext, "StartupSkipBtn");
                            Logger.d(this, "StartupSkipBtn");
                            mMainHandler.removeMessages(GOTO_NEXT_PAGE);
                            mMainHandler.sendEmptyMessage(GOTO_NEXT_PAGE);
                            isUserNavigated = true;
                        }
                    }
                });

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Navigation continues whatever result the ad page returns, except in guide mode.
        if (requestCode == REQUEST_CODE && !stopAutoFinish) {
            mMainHandler.sendEmptyMessage(GOTO_NEXT_PAGE);
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service manager is created only in launch mode, so guide mode has nothing to
        // unregister.
        if (serviceManager != null) {
            serviceManager.removeEventHandler(this);
        }
    }

    private void initView() {
        mProgressBar = (DottedProgressBar) findViewById(R.id.dotted_progress);
        mProgressTips = (TextView) findViewById(R.id.tv_progress);
        launchIv = (ImageView) findViewById(R.id.ad_launch_iv);
        progressGroup = (LinearLayout) findViewById(R.id.progress_group);
        goBackIv = (ImageView) findViewById(R.id.go_back);
        skipTv = (TextView) findViewById(R.id.tv_skip);
        // The back icon is shown only in guide mode, where it is the visible way to close the
        // screen.
        if (stopAutoFinish) {
            goBackIv.setVisibility(View.VISIBLE);
        }
    }

    private void initPushService() {
        // Initialises the push service manager with its server host and port, then starts it. The
        // same instance is later passed to registration and account binding.
        serviceManager = ServiceManager.getInstance();
        serviceManager.init("android.push.126.net", 6002, mContext);
        serviceManager.startService(mContext);
    }

    /**
     * Chooses between first-run data preparation and engine start-up. The first branch sets
     * isInitData, and its navigation comes from the unzip-finished report in onTaskReport.
     */
    private void initTask() {
        mIsFirstIn = BigBangApplication.isFirstTime(this);
        if (mIsFirstIn || !isLocalEngineModelExist()) {
            BigBangApplication.setFirstTimePref(this);
            progressGroup.setVisibility(View.VISIBLE);
            isInitData = true;
            initData();
        } else {
            YTask[] tasks = new YTask[] {
                    new InitEvaluationEngineTask(this, ID_INIT_ENGINE),
            };

            runTasks(tasks);
            // Only the intent-cookie path arms navigation here, because onCreate skipped it.
            // isUserNavigated keeps it from firing after the user has already opened the ad or
            // skipped.
            if (!TextUtils.isEmpty(mCookie) && !isUserNavigated) {
                mMainHandler.sendEmptyMessageDelayed(GOTO_NEXT_PAGE, getSplashTime());
            }
        }
    }
    
    /**
     * True only when all three engine files (beep, config, hmmdefs) exist. The checks stop at the
     * first missing file.
     */
    private boolean isLocalEngineModelExist() {
        boolean exist = true;

        File beepFile = new File(FileUtils.toHtkConfPath("beep"));
        exist = beepFile.exists();
        if (exist) {
            File configFile = new File(FileUtils.toHtkConfPath("config"));
            exist = configFile.exists();
            if (exist) {
                File hmmdefsFile = new File(FileUtils.toHtkConfPath("hmmdefs"));
                exist = hmmdefsFile.exists();
            }
        }

        return exist;
    }

    private void initUserInfo() {
        // User data is initialised only when a user id is known.
        if (!StringUtils.isEmpty(User.getInstance().getUserid())) {
            UserCenter.getInstance().initDataByUserId(this, User.getInstance().getUserid());
        }
    }

    /**
     * With false, the lessons are loaded from the bundled JSON, and the first level's mission tag
     * is set and that level unlocked. With true, the root lesson and its first level are unlocked
     * if it has any levels. Both branches end by making sure a current lesson is set.
     */
    private void initLocalDB(boolean hasInitDB) {
        LessonCenter lc = new LessonCenter();
        if (!hasInitDB) {
            String url = "json/lessons-info.json";
            lc.loadLessonsInfo(this, url);
            Logger.d(this, "userCenterVer:" + UserCenter.getInstance().getLessonVersion(mContext));

            lc.setMissionUpdateTagByLevelId(mContext, "1-1-0-0-0-0");

            lc.unlockLesson(mContext, "1-1-0-0-0-0");
        } else {
            List<LessonItemInfo> levels = lc.getLevelsByLessonId(this, "1-0-0-0-0-0");
            if (levels != null && levels.size() > 0) {
                lc.unlockLesson(mContext, "1-0-0-0-0-0");

                // 激活第一个关卡
                lc.unlockLesson(mContext, levels.get(0).getId());

                // 设置任务更新标记
                lc.setMissionUpdateTagByLevelId(mContext, "1-1-0-0-0-0");
            }
        }

        checkAndSetCurLessonId();
    }

    private void checkAndSetCurLessonId() {
        LessonCenter lc = new LessonCenter();
        String curLessonId = UserCenter.getInstance().getCurLessonId(mContext);
        // An empty current lesson id, or one starting with "0", is reset to the root lesson
        // "1-0-0-0-0-0", which is then unlocked. Any other id is unlocked as it stands.
        if (TextUtils.isEmpty(curLessonId) || curLessonId.startsWith("0")) {
            UserCenter.getInstance().setCurLessonId(mContext, "1-0-0-0-0-0");
            lc.unlockLesson(mContext, "1-0-0-0-0-0");
        } else {
            lc.unlockLesson(mContext, curLessonId);
        }

    }

    private void loginAndCheck() {
        // Runs only on a fast network. It sends a login request built from the user's JSON, checks
        // the local user data version, and reports the beep file size (0 when the file is missing)
        // for a server-side check.
        if (NetWorkUtils.isFastNet(this)) {
            try {
                JSONObject serverParam = new JSONObject(User.getInstance().toString());
                BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(mContext, HttpMethodId.LOGIN, serverParam, false, null));

                Logger.d(this, "launch activity enter " + "loginAndCheck");
                UserCenter.getInstance().checkLocalUserDataVersion(this, false, false, null);

                JSONObject param = new JSONObject();
                File tempFile = new File(FileUtils.toHtkConfPath("beep"));
                if (tempFile.exists()) {
                    param.put("uid", User.getInstance().getUserid());
                    param.put("size", tempFile.length());
                    BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(mContext, HttpMethodId.CHECK_BEEP, param, false, null));
                } else {
                    param.put("uid", User.getInstance().getUserid());
                    param.put("size", 0);
                    BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(mContext, HttpMethodId.CHECK_BEEP, param, false, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onTaskReport(Message msg) {
        super.onTaskReport(msg);
        // arg2 carries the task id and arg1 the message type. Copy task reports are only logged.
        if (msg.arg2 == ID_COPY_FILE) {
            if (msg.arg1 == YTaskRunner.TaskMsgType.TYPE_TASK_TYPE_BEGIN) { // task is beginning
            } else if (msg.arg1 == YTaskRunner.TaskMsgType.TYPE_TASK_TYPE_END) { // task is finished
                Logger.d(this, "copyTask finished!");
            }

        } else if (msg.arg2 == ID_UNZIP_FILE) {
            if (msg.arg1 == UnzipTask.TYPE_UNZIP_TASK_FINISH) { // unzip finished
                // When unzipping finishes, the first-run flag is stored, the user is told the data
                // is ready, the progress group is hidden, and any pending delayed navigation is
                // replaced by an immediate one.
                BigBangApplication.getInstance();
                BigBangApplication.setFirstTimePref(this);
                Toaster.toast(this, "数据准备完成");
                progressGroup.setVisibility(View.GONE);

                //隐藏初始化过程后, 立即跳转
                mMainHandler.removeMessages(GOTO_NEXT_PAGE);
                mMainHandler.sendEmptyMessage(GOTO_NEXT_PAGE);

            } else if (msg.arg1 == UnzipTask.TYPE_UNZIP_FILE_ERROR) { // unzip error
            } else if (msg.arg1 == UnzipTask.TYPE_UNZIP_FILE_NUM) { // unzip begin
                if (mProgressTips != null) {
                    mProgressTips.setText("加载数据");
                }

                mProgressBar.startProgress();
                // The total file count arrives with the begin report; later reports give the
                // number of files left.
                mTotlaNum = msg.getData().getInt(UnzipTask.KEY_UNZIP_FILE_NUM);
            } else if (msg.arg1 == UnzipTask.TYPE_UNZIP_FILE_DONE) { // unzip running
                // Progress is done × 100 / total in integers. For example, a total of 40 with 10
                // left gives 30 done and shows 75%.
                mDoneNum = mTotlaNum - msg.getData().getInt(UnzipTask.KEY_UNZIP_FILE_LEFT);
                int progress = mDoneNum * 100 / mTotlaNum;
                mProgressTips.setText("加载中" + String.valueOf(progress) + "%");
            }
        }
    }

    /**
     * Lists the bundled-file copy followed by unzipping the web archive from the SD-card path.
     * Both report through onTaskReport under their ids.
     */
    private void initData() {
        YTask[] tasks = new YTask[] {
                new CopyFileTask(this, ID_COPY_FILE),
                new UnzipTask(ID_UNZIP_FILE, FileUtils.toSDCardPath("/BBEnglish/web.zip")),
        };
        runTasks(tasks);
    }

    private void goLoginPage() {
        Intent i = new Intent();
        i.setClass(this, LoginActivity.class);
        startActivity(i);
    }

    private void goMainPage() {
        // hasAd tells the main screen whether a launch ad was shown.
        ActivityUtils.startMainActivity(this, hasAd);
    }

    private void refreshCookie() {
        // Offline, no cookie query is made and mCookie stays null, so onCreate arms the timed
        // navigation.
        if (!NetWorkUtils.isNetworkAvailable(this)) {
            initTask();
        } else {
            mCookie = getIntent().getStringExtra("cookie");
            Logger.d(this, "Cookie from Dict present: " + !TextUtils.isEmpty(mCookie));

            if (TextUtils.isEmpty(mCookie)) {
                Logger.d(mContext, "Cookie from Dict is null, User has persist cookie: " + !TextUtils.isEmpty(User.getInstance().getPersistCookie()));

                // With only a persisted cookie, the query runs in the background and initTask is
                // called at once without waiting for it. A successful reply refreshes the user's
                // cookies and binds the push account.
                if (!TextUtils.isEmpty(User.getInstance().getPersistCookie())) {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("DICT-PC", User.getInstance().getPersistCookie());
                    DictHttpClient.get(LoginConsts.CQ_URL, headers, null, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
                            Logger.d(mContext, "responseBody: " + response.toString());

                            String sessionCookie = DictHttpClient.parseCookie(headers, "DICT_SESS");
                            String loginCookie = DictHttpClient.parseCookie(headers, "DICT_LOGIN");
                            String userName = response.optString("username");
                            String userId = response.optString("userid");
                            String type = response.optString("from");
                            String imageUrl = response.optString("imageurl_big");
                            boolean login = response.optBoolean("login");

                            Logger.d(mContext, "refreshCookie onSuccess has sessionCookie: " + !TextUtils.isEmpty(sessionCookie)
                                    + " has loginCookie: " + !TextUtils.isEmpty(loginCookie));

                            // The user is updated only when the reply says login is true and
                            // carries a login cookie. The persisted cookie is kept as the user's
                            // persistent cookie.
                            if (!TextUtils.isEmpty(loginCookie) && login) {
                                User.getInstance().update(userName, userId, User.getInstance().getPersistCookie(), sessionCookie, loginCookie, type, imageUrl);
                                User.getInstance().bindUserAccount4Push(mContext, serviceManager);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error, JSONObject responseBody) {
                            super.onFailure(statusCode, error, responseBody);
                            Logger.d(mContext, "refreshCookie onSuccess statusCode: " + statusCode + " error: "
                                    + error.toString());
                        }
                    });
                }
                initTask();
            } else {
                Logger.d(mContext, "Cookie from Dict is not null");

                // With an intent cookie, initTask is deferred until the query answers, on both
                // success and failure, so the engine or data setup starts after the user is
                // refreshed.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("DICT-PC", mCookie);
                DictHttpClient.get(LoginConsts.CQ_URL, headers, null, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
                        Logger.d(mContext, "responseBody: " + response.toString());

                        String sessionCookie = DictHttpClient.parseCookie(headers, "DICT_SESS");
                        String loginCookie = DictHttpClient.parseCookie(headers, "DICT_LOGIN");
                        String userName = response.optString("username");
                        String userId = response.optString("userid");
                        String type = response.optString("from");
                        String imageUrl = response.optString("imageurl_big");

                        boolean login = response.optBoolean("login");

                        Logger.d(mContext, "refreshCookie onSuccess has sessionCookie: " + !TextUtils.isEmpty(sessionCookie)
                                + " has loginCookie: " + !TextUtils.isEmpty(loginCookie));

                        if (!TextUtils.isEmpty(loginCookie) && login) {
                            // The intent cookie becomes the user's persistent cookie.
                            User.getInstance().update(userName, userId, mCookie, sessionCookie, loginCookie, type, imageUrl);
                            // 绑定账号
                            User.getInstance().bindUserAccount4Push(mContext, serviceManager);
                        }

                        initTask();
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error, JSONObject responseBody) {
                        super.onFailure(statusCode, error, responseBody);
                        Logger.d(mContext, "refreshCookie onSuccess statusCode: " + statusCode + " error: "
                                + error.toString());

                        initTask();
                    }
                });
            }
        }
    }
    
    /**
     * If the ad id matches the last one shown, the stored count is loaded and, in launch mode,
     * increased by one; a new id starts over at 1. Guide mode never advances it, and for a new id
     * it writes the field's current value. The ad id is stored in both cases.
     */
    private void calculateCount(String advId) {
        String lastId = PreferenceUtil.getString("last_splash_ad_id", "");
        if (advId != null && lastId.equals(advId)) {
            introCount = PreferenceUtil.getLong("app_intro_count", 0);
            if (!stopAutoFinish) {
                introCount += 1;
            }
        } else {
            if (!stopAutoFinish) {
                introCount = 1;
            }
        }

        PreferenceUtil.putLong("app_intro_count", introCount);
        PreferenceUtil.putString("last_splash_ad_id", advId);
    }
    
    private long getSplashTime() {
        // An ad shown on at most 3 consecutive launches gets 2500 ms, and anything else gets 1000
        // ms. For example, a fourth launch with the same ad gives count 4, so 1000 ms.
        return ( introCount <= 3 && hasAd ) ? 2500 : 1000;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector is built lazily on the first touch and reused after that.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }
                
                @Override
                public void onShowPress(MotionEvent e) {
                    
                }
                
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }
                
                @Override
                public void onLongPress(MotionEvent e) {
                    
                }
                
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    boolean result = false;
                    // Closes the screen with a slide animation only for a fling that starts within
                    // 100 px of the right edge and moves left faster than it moves vertically. For
                    // example, on a 1080 px screen, a start at x = 1000 with velocities −2000 and
                    // 300 closes it.
                    if (e1.getX() > (Env.agent().screenWidth() - 100)
                            && (-velocityX) > Math.abs(velocityY)) { // Check velocity for faster slide finish
                        finish();
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        result = true;
                    }
                    
                    return result;
                }
                
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }
            });
        }
        // Gestures are consumed only in guide mode; other touches, and all touches in launch mode,
        // reach the views as usual.
        if (stopAutoFinish && gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
