/*
 * Runs the launch screen's startup sequence. onCreate starts the push service and calls
 * refreshCookie, which calls initTask: at once when offline or when no cookie came with the
 * intent, or after the cookie request answers when one did. initTask either starts the evaluation
 * engine task and posts GOTO_NEXT_PAGE after 300 ms, or, on a first run or with model files
 * missing, copies and unzips bundled data; in that case onTaskReport drives the progress bar and
 * posts GOTO_NEXT_PAGE once unzipping finishes. The handler then sends a logged-out user to
 * LoginActivity, or prepares lesson data, sends login and model-version requests, fixes the
 * current lesson and opens MainActivity. mCookie, filled in by refreshCookie, decides which
 * lesson-data path the handler takes.
 */
package com.youdao.bigbang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.pushservice.core.ServiceManager;
import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.constant.Configs;
import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.bigbang.data.HttpRequestParam;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.BigBangApplication;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.DictHttpClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.http.JsonHttpResponseHandler;
import com.youdao.bigbang.statistics.Stats;
import com.youdao.bigbang.task.AsyncTaskActivity;
import com.youdao.bigbang.task.ConfigTask;
import com.youdao.bigbang.task.CopyFileTask;
import com.youdao.bigbang.task.InitEvaluationEngineTask;
import com.youdao.bigbang.task.UnzipTask;
import com.youdao.bigbang.task.YTask;
import com.youdao.bigbang.task.YTaskRunner;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.PreferenceUtil;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.Toaster;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Activity for application launch
 *
 */
public class LaunchActivity extends AsyncTaskActivity {

    /**
     * GOTO_NEXT_PAGE is the message code posted to mMainHandler; ID_COPY_FILE and ID_UNZIP_FILE
     * are matched against msg.arg2 in onTaskReport to tell task reports apart.
     */
    private static final int GOTO_NEXT_PAGE = 200;
    private static final int ID_COPY_FILE = 201;
    private static final int ID_UNZIP_FILE = 202;
    private static final int ID_INIT_ENGINE = 203;

    private boolean mIsFirstIn = false;
    private ProgressBar mProgressBar = null;
    private ServiceManager serviceManager = null;
    /**
     * File total from the unzip task's count report; starting at 1 keeps the percentage divisor in
     * onTaskReport nonzero before that report arrives.
     */
    private int mTotlaNum = 1;
    private int mDoneNum = 1;
    private TextView mProgressTips = null;
    /**
     * Cookie from the launching intent's "cookie" extra; it stays null when offline, and whether
     * it is empty picks the lesson-data branch in the GOTO_NEXT_PAGE handler.
     */
    private String mCookie = null;

    private Context mContext = null;

    /** handle for launch activity **/
    private Handler mMainHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only GOTO_NEXT_PAGE is acted on; it is posted with a delay either by initTask or by
            // onTaskReport when unzipping ends.
            switch (msg.what) {
                case GOTO_NEXT_PAGE:
                    try {

                        // A logged-out user only gets the login page; no lesson data, login
                        // request or push registration happens here.
                        if(!User.getInstance().isLogin()){
                            goLoginPage();
                        } else {
                            LessonCenter lc = new LessonCenter();
                            // With an intent cookie, lesson data is rebuilt only when no lesson
                            // version is stored or the lesson table is empty, and loginAndCheck
                            // runs only in that case.
                            if(!TextUtils.isEmpty(mCookie)){
                                boolean flag = lc.isLessonInfoTableNull(mContext);
                                if(UserCenter.getInstance().getLessonVersion(mContext)<=0
                                        || flag){
                                    initUserInfo();
                                    initLocalDB(false);
                                    loginAndCheck();
                                }
                            }else {
                                // Without a cookie, the stored lesson version is compared with the
                                // bundled asset's "version"; e.g. stored 3 and asset 5 reloads the
                                // lessons and stores 5, while stored 5 skips the reload.
                                long localVer = UserCenter.getInstance().getLessonVersion(mContext);
                                String url = "json/lessons-info.json";

                                String jsonContent = FileUtils.readFromAssetsFile(mContext,url);
                                JSONObject obj = new JSONObject(jsonContent);
                                int dataVer = obj.getInt("version");
                                if(localVer < dataVer){
                                    Logger.d(mContext, "localVer: "+localVer+"  dataVer: "+dataVer);
                                    lc.loadLessonsInfo(mContext, url);
                                    UserCenter.getInstance().setLessonVersion(mContext,dataVer);
                                }
                                loginAndCheck();
                            }
                            // Push registration and the current-lesson check run for both cookie
                            // branches, after the lesson-data steps above, right before
                            // MainActivity opens.
                            User.getInstance().registerPushService(mContext, serviceManager);
                            checkAndSetCurLessonId();
                            goMainPage();
                        }
                    } catch (Exception e) {
                        // Any exception, such as unreadable asset JSON or a missing "version" key,
                        // skips the remaining steps, including goMainPage.
                        e.printStackTrace();
                    }
                    // Recorded every time GOTO_NEXT_PAGE is handled, whether or not a page was
                    // opened.
                    Stats.doEventStatistics(Stats.StatsType.click, "loginPV");
                    UMGameAgent.onEvent(mContext, "loginPV");
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before refreshCookie so that the callbacks and the handler have a context to use.
        mContext = this;

        // Only ever switches test mode on here; a false preference leaves Configs.isTestMode as it
        // was.
        boolean isFromTest = PreferenceUtil.getBoolean(
                "connectTestServer", false);
        if (isFromTest) {
            Configs.isTestMode = true;
        }

        ActivityManager.getInstance().pushActivity(LaunchActivity.this);
        setContentView(R.layout.activity_launch);

        // Both lesson flags are cleared on every launch.
        PreferenceUtil.putBoolean("need_update_homepage_lesson", false);
        PreferenceUtil.putBoolean("lesson_info_updated", false);

        // Must run before refreshCookie, which may call initTask at once when offline, and
        // initTask's first-run branch uses mProgressTips and mProgressBar.
        initView();
        // Must come before refreshCookie, whose callbacks pass serviceManager to
        // bindUserAccount4Push.
        initPushService();
        // read cookie every app launched
        refreshCookie();

        ConfigTask.abtestCookieConfig(this);

        UMGameAgent.updateOnlineConfig(this);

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
        // The null check covers the case where the activity is destroyed before initPushService
        // ran.
        if (serviceManager != null)
            serviceManager.removeEventHandler(this);

    }

    /**
     *  initialize views for this activity
     *
     */
    private void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.init_progress_bar);
        mProgressTips = (TextView) findViewById(R.id.progress_tips);
    }

    /**
     *  init the push service
     *
     */
    private void initPushService() {
        // Kept in a field so the cookie callbacks, the page handler and onDestroy all use the same
        // instance.
        serviceManager = ServiceManager.getInstance();
        serviceManager.init("android.push.126.net", 6002, mContext);
        serviceManager.startService(mContext);
    }

    /**
     *  initialize asynchronous task
     *
     */
    private void initTask(){


        // Only a later run with all three model files present skips the copy; a first run or any
        // missing file takes the copy-and-unzip path.
        mIsFirstIn = BigBangApplication.isFirstTime(this);
            if (!mIsFirstIn && isLocalEngineModelExist()) {

                final YTask [] tasks = {
                        new InitEvaluationEngineTask(this, ID_INIT_ENGINE),
                };

                this.runTasks(tasks);
                // The page switch uses a fixed 300 ms delay and is not tied to the engine task's
                // completion report.
                mMainHandler.sendEmptyMessageDelayed(GOTO_NEXT_PAGE, 300);
            }
            else{
                //reset the first start tag
                BigBangApplication.setFirstTimePref(this);
                // The first-run flag is written before copying starts, and onTaskReport writes it
                // again once unzipping finishes.
                mProgressTips.setVisibility(View.VISIBLE);
                mProgressTips.setText("稍等，正在拷贝数据...");
                mProgressBar.setVisibility(View.VISIBLE);
                initData();
            }

    }

    /**
     *  whether the english engine model file exist
     *
     */
    private boolean isLocalEngineModelExist() {
        // True only when beep, config and hmmdefs all exist under the HTK conf path.
        boolean flag = false;
        File beepFile = new File(FileUtils.toHtkConfPath("beep"));
        if (beepFile.exists()) {
            File configFile = new File(FileUtils.toHtkConfPath("config"));
            if (configFile.exists()) {
                File hmmFile = new File(FileUtils.toHtkConfPath("hmmdefs"));
                if (hmmFile.exists())
                    flag = true;
            }
        }
        return flag;
    }

    /**
     *  init UserCenter Instance
     *
     */
    private void initUserInfo() {
        // When the user id is empty, UserCenter is left unchanged.
        if(!StringUtils.isEmpty(User.getInstance().getUserid()))
            UserCenter.getInstance().initDataByUserId(this,
                User.getInstance().getUserid());
    }

    /**
     *  init the lesson info
     */
    private void initLocalDB(boolean hasInitDB) {
        LessonCenter lc = new LessonCenter();
        // The handler calls this with false, which reloads lessons from the bundled asset and
        // unlocks the first mission; the true branch unlocks the first lesson and its first level,
        // but only when that lesson has levels.
        if(!hasInitDB){

            String url = "json/lessons-info.json";
            lc.loadLessonsInfo(this, url);

            Logger.d(this, "userCenterVer:"+UserCenter.getInstance().getLessonVersion(mContext));
            //init the first mission to cur mission
            lc.setMissionUpdateTagByLevelId(mContext, "1-1-0-0-0-0");
            lc.unlockLesson(mContext,"1-1-0-0-0-0");

        } else {
            List<LessonItemInfo> levels = lc.getLevelsByLessonId(this, "1-0-0-0-0-0");
            if (levels != null && levels.size() > 0) {
                lc.unlockLesson(mContext,"1-0-0-0-0-0");
                lc.unlockLesson(mContext,levels.get(0).getId());
                lc.setMissionUpdateTagByLevelId(mContext, "1-1-0-0-0-0");
            }
        }
        // Runs on both branches so a current lesson is always set and unlocked afterwards.
        checkAndSetCurLessonId();
    }

    /**
     * check whether current lesson id is empty
     */
    private void checkAndSetCurLessonId() {
        LessonCenter lc = new LessonCenter();
        String curLessonId = UserCenter.getInstance().getCurLessonId(mContext);

        // An empty id, or one starting with "0", counts as unset and is replaced by "1-0-0-0-0-0";
        // e.g. "0-2-0-0-0-0" is reset, while "2-1-0-0-0-0" is kept and unlocked again.
        if(TextUtils.isEmpty(curLessonId) || curLessonId.startsWith("0")){
            //init the first lesson to cur lesson
            UserCenter.getInstance().setCurLessonId(mContext,"1-0-0-0-0-0");
            lc.unlockLesson(mContext,"1-0-0-0-0-0");
        } else {
            lc.unlockLesson(mContext,curLessonId);
        }
    }

    /**
     * log in and check the user data and engine model versions
     *
     */
    private void loginAndCheck() {
        // On a connection that is not fast, no login or version requests go out during launch.
        if(NetWorkUtils.isFastNet(this)){

            try {
                // The login body is User's toString parsed as JSON; if that text does not parse,
                // the catch below skips every request that follows.
                JSONObject serverParam = new JSONObject(User.getInstance().toString());
                BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(mContext,
                        HttpMethodId.LOGIN, serverParam,false,null));

                Logger.d(this, "launch activity enter loginAndCheck");


                // Called with false, false and null, the same arguments for every launch.
                UserCenter.getInstance().checkLocalUserDataVersion(this,false,false,null);

                //check given engine model files
                JSONObject param = new JSONObject();
                // CHECK_BEEP carries the user id and the local beep file size in bytes, or 0 when
                // the file is absent.
                File file = new File(FileUtils.toHtkConfPath("beep"));
                if (file.exists()) {
                    param.put("uid", User.getInstance().getUserid());
                    param.put("size", file.length());

                    //check for the latest model file
                    BigBangHttpAsyncClient.getInstance().request(
                            new HttpRequestParam(mContext, HttpMethodId.CHECK_BEEP, param,false,null));
                } else {
                    param.put("uid", User.getInstance().getUserid());
                    param.put("size", 0);

                    BigBangHttpAsyncClient.getInstance().request(
                            new HttpRequestParam(mContext, HttpMethodId.CHECK_BEEP, param,false,null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     *  init data
     *
     */
    private void initData() {
        // The tasks are listed copy first, then unzip; the unzip task reads web.zip from the SD
        // card path.
        final YTask [] tasks = {
                new CopyFileTask(this, ID_COPY_FILE),
                new UnzipTask(ID_UNZIP_FILE, FileUtils.toSDCardPath("/BBEnglish/web.zip")),
        };

        this.runTasks(tasks);
    }

    /**
     *  go to the login page
     *
     */
    private void goLoginPage(){
        Intent i = new Intent();
        i.setClass(this, LoginActivity.class);
        startActivity(i);
    }

    /**
     *  go to the main page
     *
     */
    private void goMainPage(){
        Intent i = new Intent();
        i.setClass(this, MainActivity.class);
        startActivity(i);
    }


    @Override
    protected void onTaskReport(Message msg) {
        super.onTaskReport(msg);
        // arg2 holds the task id and arg1 the report type; reports from the engine task match
        // neither id and are ignored.
        if (msg.arg2 == ID_COPY_FILE) {
            if (msg.arg1 == YTaskRunner.TaskMsgType.TYPE_TASK_TYPE_BEGIN) {
            } else if (msg.arg1 == YTaskRunner.TaskMsgType.TYPE_TASK_TYPE_END) {
                Logger.d(this, "copyTask finished!");
            }
        } else if (msg.arg2 == ID_UNZIP_FILE) {
            // Startup on the copy path continues only from this finish report, through the 100 ms
            // delayed GOTO_NEXT_PAGE below.
            if (msg.arg1 == UnzipTask.TYPE_UNZIP_TASK_FINISH) {
                BigBangApplication.getInstance();
                BigBangApplication.setFirstTimePref(LaunchActivity.this);
                Toaster.toast(this, "数据准备完成");

                if (mProgressTips != null) {
                    mProgressTips.setVisibility(View.GONE);
                }

                mProgressBar.setVisibility(View.GONE);
                mMainHandler.sendEmptyMessageDelayed(GOTO_NEXT_PAGE, 100);
            } else if (msg.arg1 == UnzipTask.TYPE_UNZIP_FILE_ERROR) {

            } else if (msg.arg1 == UnzipTask.TYPE_UNZIP_FILE_NUM) {
                // total number of files to unzip
                if (mProgressTips != null) {
                    mProgressTips.setText("开始解压数据并初始化");
                }
                Bundle data = msg.getData();
                // Replaces the initial 1 with the real file count used by the progress math below.
                mTotlaNum = data.getInt(UnzipTask.KEY_UNZIP_FILE_NUM);
            } else if (msg.arg1 == UnzipTask.TYPE_UNZIP_FILE_DONE) {
                // unzip progress
                Bundle b = msg.getData();
                // The task reports files left, so done is total minus left; e.g. total 40 and left
                // 10 gives done 30 and progress 30*100/40 = 75, with the multiplication first so
                // integer division keeps whole percents.
                mDoneNum = mTotlaNum - b.getInt(UnzipTask.KEY_UNZIP_FILE_LEFT);
                int progress = mDoneNum * 100 / mTotlaNum;
                mProgressBar.setProgress(progress);
            }
        }

    }

    /**
     * refresh the cookie
     *
     */
    private void refreshCookie(){
        // When offline, mCookie stays null, so the handler later takes the no-cookie branch.
        if(!NetWorkUtils.isNetworkAvailable(this)){
             initTask();
        } else {
            // The "cookie" extra is read only when the network is available.
            mCookie = getIntent().getStringExtra("cookie");
            Logger.d(this, "Cookie from Dict read");
            if(TextUtils.isEmpty(mCookie))
            {
                //cookie is null, use the persisternt cookie to login
                Logger.d(mContext, "Cookie from Dict is null, use persist cookie");
                // With no intent cookie, a stored persist cookie triggers an async request, but
                // initTask below runs without waiting for it, so the user update may arrive after
                // startup has moved on.
                if(!TextUtils.isEmpty(User.getInstance().getPersistCookie()))
                {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("DICT-PC", User.getInstance().getPersistCookie());

                    DictHttpClient.get(LoginConsts.CQ_URL,headers,
                            null, new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            Logger.d(mContext, "responseBody: "+response.toString());
                            String sessionCookie = DictHttpClient.parseCookie(headers, "DICT_SESS");
                            String loginCookie = DictHttpClient.parseCookie(headers, "DICT_LOGIN");

                            String userName = response.optString("username");
                            String userId = response.optString("userid");
                            String type = response.optString("from");
                            String imageUrl = response.optString("imageurl_big");
                            boolean login = response.optBoolean("login");

                            Logger.d(mContext, "refreshCookie onSuccess statusCode: "+statusCode
                                    + " login: " + login);

                            // The user is updated only when a DICT_LOGIN cookie came back and the
                            // response says login is true; the existing persist cookie is kept.
                            if(!TextUtils.isEmpty(loginCookie) && login){
                                User.getInstance().update(userName, userId,
                                        User.getInstance().getPersistCookie(), sessionCookie,
                                        loginCookie, type, imageUrl);

                                User.getInstance().bindUserAccount4Push(mContext, serviceManager);
                            }
                        }

                         @Override
                        public void onFailure(int statusCode, Throwable error,
                                JSONObject responseBody) {
                            super.onFailure(statusCode, error, responseBody);
                            Logger.d(mContext, "refreshCookie onSuccess statusCode: "+statusCode
                                    +" error: "+error.toString());
                        }
                    });
                }

                // Reached whether or not the persist-cookie request was sent.
                initTask();
            } else {
                Logger.d(mContext, "Cookie from Dict is not null");
                Map<String, String> headers = new HashMap<String, String>();
                // The intent cookie is sent as the DICT-PC header, the same header the
                // persist-cookie path uses.
                headers.put("DICT-PC", mCookie);

                DictHttpClient.get(LoginConsts.CQ_URL, headers,
                        null, new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Logger.d(mContext, "responseBody: "+response.toString());
                        String sessionCookie = DictHttpClient.parseCookie(headers, "DICT_SESS");
                        String loginCookie = DictHttpClient.parseCookie(headers, "DICT_LOGIN");

                        String userName = response.optString("username");
                        String userId = response.optString("userid");
                        String type = response.optString("from");
                        String imageUrl = response.optString("imageurl_big");
                        boolean login = response.optBoolean("login");

                        Logger.d(mContext, "refreshCookie onSuccess statusCode: "+statusCode
                                + " login: " + login);

                        // On success, the intent cookie becomes the stored persist cookie in the
                        // user update.
                        if(!TextUtils.isEmpty(loginCookie) && login){

                            User.getInstance().update(userName, userId,
                                mCookie, sessionCookie, loginCookie,type, imageUrl);

                            User.getInstance().bindUserAccount4Push(mContext, serviceManager);
                        }

                        // On this path startup waits for the response: initTask runs only from
                        // this callback or from onFailure.
                        initTask();
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error,
                                          JSONObject responseBody) {
                        super.onFailure(statusCode, error, responseBody);
                        Logger.d(mContext, "refreshCookie onSuccess statusCode: "+statusCode
                                +" error: "+error.toString());

                        // A failed request still continues startup; the user data is simply left
                        // unchanged.
                        initTask();
                    }
                });
            }
        }
    }

}
