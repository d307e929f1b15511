/*
 * Runs the app's home screen: a list with a picture-slide header, an optional community header, a
 * group of in-progress lessons built from local lesson data, and a paged group of operation cards
 * fetched from the server, with native ads placed in both the slide header and the list. Every
 * server reply that this screen listens to lands in refreshListener, which switches on the
 * HttpMethodId: op data goes through getOpDataResult into the adapter, user-sync replies rebuild
 * the lesson group through refreshLessonList, and community or message replies update the
 * community header and the red dot. lastOpId, mainPageItem, isQuestionLoading and allLoad are
 * shared between these callbacks and onScroll, and together they decide when the next page of
 * cards is requested. onCreate depends on its order: views are injected first, mLevelList and
 * adShowPosition are read before initListView builds the list and adapters, and the cached header
 * is replayed only after the slide view exists.
 */
package com.youdao.bigbang.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.game.UMGameAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.youdao.bigbang.BigBangApplication;
import com.youdao.bigbang.R;
import com.youdao.bigbang.adapter.MainLessonAdapter;
import com.youdao.bigbang.annotation.Injector;
import com.youdao.bigbang.annotation.ViewId;
import com.youdao.bigbang.data.AppData;
import com.youdao.bigbang.data.HttpRequestParam;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonComparator;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.data.community.CommunityData;
import com.youdao.bigbang.data.community.CommunityItem;
import com.youdao.bigbang.data.community.MessageData;
import com.youdao.bigbang.dialog.DownloadOfflineDialog;
import com.youdao.bigbang.dialog.MissionStartDialog;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.interfaces.AsyncDataCallback;
import com.youdao.bigbang.interfaces.HttpListener;
import com.youdao.bigbang.template.MainPageItem;
import com.youdao.bigbang.template.PicSlideItem;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.PreferenceUtil;
import com.youdao.bigbang.util.StatsUtils;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.view.CommunityItemView;
import com.youdao.bigbang.view.EnhancedAsyncImageView;
import com.youdao.bigbang.view.LoadMoreListView;
import com.youdao.bigbang.view.PicSlideView;
import com.youdao.bigbang.view.PullDownRefreshLayout;
import com.youdao.bigbang.community.resourcemanager.ResourceHandleCallback;
import com.youdao.bigbang.community.resourcemanager.ResourceManager;
import com.youdao.logstats.Stats;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.nativeads.ViewBinder;
import com.youdao.sdk.nativeads.YouDaoAdAdapter;
import com.youdao.sdk.nativeads.YouDaoAdRenderer;
import com.youdao.sdk.nativeads.YouDaoNativeAdLoadedListener;
import com.youdao.sdk.nativeads.YouDaoNativeAdPositioning;
import com.youdao.sdk.nativeads.YouDaoNativeAdRenderer;
import com.youdao.sdk.nativeads.YouDaoStreamAdPlacer;
import com.youdao.yjson.YJson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AnalyticsBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, PullDownRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListViewListener, YouDaoNativeAdLoadedListener {

    /**
     * Message code for mDelayHandler's blink cycle on a locked card's description text. It is told
     * apart from HIDE_SPLASH_ADS_ARROW only by this value.
     */
    private static final int MAIN_CARD_BLINK = 100;

    /**
     * Number of operation cards asked for per GET_OP_DATA request. It is sent as the "len" field,
     * as a string.
     */
    private static final int OP_LEN = 5;

    @ViewId(R.id.pull_down_refresh_layout)
    private PullDownRefreshLayout mPullDownRefreshLayout = null;

    @ViewId(R.id.lesson_list_view)
    private LoadMoreListView mListView = null;

    @ViewId(R.id.main_bottom_start_layout)
    private RelativeLayout mBottomBarLayout = null;

    @ViewId(R.id.main_bottom_bar)
    private LinearLayout mBottomBarClickArea = null;

    /**
     * Loaded in initAnim and played by onScrollStateChanged whenever the bottom bar is hidden or
     * shown.
     */
    private Animation mBottomBarSlideUp = null;
    private Animation mBottomBarSlideDown = null;
    /**
     * Accumulated op response. It stays null until the first header page is parsed, either from
     * the cache or from the server, or until a later page is appended. Failure paths and the
     * offline path check for null to decide whether to add a placeholder header or offline tips.
     */
    private MainPageItem mainPageItem = null;

    // placeholder header item used when no header data is available
    private static final String defaultItem = "{picUrl: \"\"}";

    @ViewId(R.id.main_bottom_guide_text)
    private TextView mBottomGuideText = null;

    /**
     * Plain lesson adapter. loadLessonInfoAD wraps it in mAdAdapter, so list positions in the
     * click listener index mAdAdapter, not this one.
     */
    private MainLessonAdapter mAdapter = null;
    private Context mContext = null;
    private JSONArray mOpJsonArray = null;

    /**
     * Levels of the current lesson with their progress. onResume treats null as "never loaded" and
     * rebuilds the list.
     */
    private List<LessonItemInfo> mLevelList = null;

    @ViewId(R.id.user_photo)
    private EnhancedAsyncImageView mUserPhoto = null;
    /**
     * Overlay built by popTipsWindow and attached to the window's decor view. Its tag holds the
     * dialog stage, "say", "please" or "angry", which onClick reads and advances.
     */
    private RelativeLayout mAskWindow = null;

    @ViewId(R.id.level_progress_bar)
    private ProgressBar mProgressBar = null;
    @ViewId(R.id.lesson_progress_text)
    private TextView mLessonProgressText = null;

    @ViewId(R.id.main_global_map_btn)
    private View mGlobalMapBtn = null;

    @ViewId(R.id.main_honor_btn)
    private View mHonorBtn = null;
    
    @ViewId(R.id.feedback_reply)
    private ImageView mFeedbackReply = null;

    @ViewId(R.id.goto_splash)
    private ImageView gotoSplashIv = null;
    /**
     * Message code that hides the splash arrow. initSpalashAds sends it after
     * SPLASH_ARROW_SHOW_TIME, which is 3000 ms.
     */
    private static final int HIDE_SPLASH_ADS_ARROW = 0x0E67;
    private static final int SPLASH_ARROW_SHOW_TIME = 3000;

    /**
     * Current lesson id, taken from the intent or from UserCenter in initGlobalVar and read again
     * in refreshLessonList.
     */
    private String mLessonId = null;

    /**
     * Orders the in-progress lessons in getListData before the first three are taken.
     */
    private LessonComparator mComparator = new LessonComparator();

    /**
     * Handed to the update-check request in checkAppUpdate.
     */
    private Handler mHandler = new Handler();
    private PicSlideView picSlideView = null;
    private ArrayList<PicSlideItem> picSlideItems = new ArrayList<PicSlideItem>();
    /**
     * Id of the last operation card shown. An empty string means paging starts from the beginning,
     * and a new page whose last card has this same id means no more cards.
     */
    private String lastOpId = "";

    private boolean opDownloaded = false;
    private boolean userDownloaded = false;

    private boolean mNoneData = false;
    /**
     * Set when a page brings no new last card. It stops onScroll from auto-loading until onRefresh
     * clears it.
     */
    private boolean allLoad = false;
    /**
     * True while a GET_OP_DATA request is in flight. getOpDataFromServer sets it, and success,
     * failure and timeout of that method clear it, so onScroll does not fire a second page request
     * meanwhile.
     */
    private boolean isQuestionLoading = false;
    
    /**
     * Created from the bottom-bar click and dismissed in onStop.
     */
    private MissionStartDialog missionStartDialog;

    // for ads
    private RequestParameters mHeaderAdRequestParameters = null;
    /**
     * Created in initHeaderAd and handed to PicSlideView. This activity is its load listener,
     * through onAdLoaded and onAdRemoved.
     */
    private YouDaoStreamAdPlacer mHeaderAdPlacer = null;

    private RequestParameters mOpAdRequestParameters = null;
    private YouDaoStreamAdPlacer mOpAdPlacer = null;
    /**
     * List adapter actually set on mListView. It wraps mAdapter and inserts one op ad at the fixed
     * position computed in loadLessonInfoAD.
     */
    private YouDaoAdAdapter mAdAdapter = null;
    /**
     * Defaults to 2. readCachedPos overwrites it with the value that getOpDataResult stored from
     * the server under "add_list_pos_data".
     */
    private int adShowPosition = 2;
    /**
     * Returns the header placer, which is null before initHeaderAd runs.
     */
    public YouDaoStreamAdPlacer getAdPlacer() {
		return mHeaderAdPlacer;
	}
    //support slide back to start activity
	private GestureDetector gestureDetector = null;
    /**
     * Set from the intent by readIntent. It turns on the splash arrow in initSpalashAds and the
     * edge fling in dispatchTouchEvent.
     */
    private boolean hasSplashAd = false;

    /**
     * Source of level, mission and progress lookups and of lesson unlocking.
     */
    private LessonCenter lc = new LessonCenter();

    /**
     * Shared callback for the op, user-sync, community and message requests. Each method switches
     * on the HttpMethodId, and ids without a case do nothing beyond the analytics at the end of
     * onSuccess.
     */
    private HttpListener refreshListener = new HttpListener() {
        public void onSuccess(HttpMethodId method, JSONObject result) {
            switch (method) {
            case GET_OP_DATA:
                opDownloaded = true;
                // Parse errors are caught here so that isQuestionLoading below is still cleared
                // and paging can resume.
                try {
                    getOpDataResult(result, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                isQuestionLoading = false;
                break;
            // All four user-sync ids rebuild the lesson group from local data and end the
            // pull-to-refresh with the success text. The sync time is stored under a key prefixed
            // with the user id; for uid "42" the key is "42pref_last_async_time".
            case UPDATE_AND_COMMIT_USER_DATA:
            case UPDATE_USER_MISSION_SCORE:
            case GET_USER_MISSION_SCORE:
            case GET_USER_DATA_VERSION:
                refreshLessonList();
                userDownloaded = true;
                Logger.d(mContext, "onSuccess");
                mPullDownRefreshLayout.onRefreshComplete("刚刚更新");
                PreferenceUtil.putLong(User.getInstance().getUserid() + "pref_last_async_time",
                        System.currentTimeMillis());
                break;
            case GET_COMMUNITY_DATA:
                // The raw reply is cached so that initListView can draw the community header from
                // it on the next start, before any network reply arrives.
                PreferenceUtil.putString("community_data", result
                        .toString());
                initCommunity(result.toString());
                break;
            case GET_MESSAGE_DATA:
                try {
                    MessageData data = YJson.getObj(result.toString(), MessageData.class);
                    // The forum count is cached for checkFeedbackReply. The red dot shows when
                    // either a feedback reply was received or this count is above zero.
                    int count = data.getForum().getCount();
                    PreferenceUtil.putInt("community_message_count", count);
                    showFeedBackRedPoint(PreferenceUtil.getBoolean("received_feedback_reply", false), count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Runs after every successful reply, whatever its method id.
            UMGameAgent.onEvent(mContext, "MainPullRefresh");
            Stats.doEventStatistics(Stats.StatsType.click, "MainPullRefresh");
        }

        @Override
        public void onFail(HttpMethodId method, JSONObject response) {
            switch (method) {
            case GET_OP_DATA:
                // The loading flag is released so that scrolling can request again. The
                // placeholder header is added only when nothing was ever loaded.
                opDownloaded = true;
                isQuestionLoading = false;
                if (mainPageItem == null) {
                    addDefaultheader();
                }
                break;
            case UPDATE_AND_COMMIT_USER_DATA:
                mPullDownRefreshLayout.onRefreshComplete("更新进度失败！");
                break;
            }

        }

        @Override
        public void onProgress(HttpMethodId method, int progress) {
        }

        @Override
        public void onTimeOut(HttpMethodId method, JSONObject response) {
            // Mirrors onFail for op data. For the user-sync ids, a reply whose status is "no async
            // need" counts as up to date and is recorded like a success; any other reply, or none,
            // shows the failure toast and text.
            switch (method) {
            case GET_OP_DATA:
                opDownloaded = true;
                isQuestionLoading = false;
                if (mainPageItem == null) {
                    addDefaultheader();
                }
                break;
            case UPDATE_AND_COMMIT_USER_DATA:
            case UPDATE_USER_MISSION_SCORE:
            case GET_USER_MISSION_SCORE:
            case GET_USER_DATA_VERSION:
                userDownloaded = true;
                if (response != null) {
                    String message = response.optString("status");
                    if ("no async need".equals(message)) {
                        Logger.d(mContext, "no async need");
                        mPullDownRefreshLayout.onRefreshComplete("刚刚更新");
                        PreferenceUtil.putLong(User.getInstance().getUserid() + "pref_last_async_time",
                                System.currentTimeMillis());
                    } else {
                        Toaster.toast(mContext, "更新进度失败");
                        mPullDownRefreshLayout.onRefreshComplete("更新进度失败！");
                    }
                } else {
                    Toaster.toast(mContext, "更新进度失败");
                    mPullDownRefreshLayout.onRefreshComplete("更新进度失败！");
                }
                break;
            }

        }

    };
    /**
     * Drives the blink of a locked card. arg1 alternates between 1 (pressed colour) and 2 (gray)
     * and arg2 counts the steps, each reposted after 200 ms while arg2 is at most 4. Starting from
     * arg1=1 and arg2=1 the text turns pressed, gray, pressed, gray at 0, 200, 400 and 600 ms; the
     * message with arg2=5 at 800 ms does nothing, so the text ends gray.
     */
    private Handler mDelayHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == MAIN_CARD_BLINK) {
                TextView descView = (TextView)msg.obj;
                if(descView != null && msg.arg2 <=4 ) {
                    if(msg.arg1 == 1) {
                        descView.setTextColor(getResources().getColor(R.color.main_lesson_item_text_press));
                        // A fresh Message is obtained because the one being handled is recycled by
                        // the Looper after dispatch and cannot be sent again.
                        Message msg2 = Message.obtain();
                        msg2.what = msg.what;
                        msg2.obj = msg.obj;
                        msg2.arg1 = 2;
                        msg2.arg2 = msg.arg2+1;
                        mDelayHandler.sendMessageDelayed(msg2, 200);
                    } else if(msg.arg1 == 2) {
                        descView.setTextColor(getResources().getColor(R.color.index_gray));
                        Message msg2 = Message.obtain();
                        msg2.what = msg.what;
                        msg2.obj = msg.obj;
                        msg2.arg1 = 1;
                        msg2.arg2 = msg.arg2+1;
                        mDelayHandler.sendMessageDelayed(msg2, 200);
                    }
                }
            } else if(msg.what == HIDE_SPLASH_ADS_ARROW){
                gotoSplashIv.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Routes taps on list rows. Positions count header views, so they are shifted by the header
     * count before indexing mAdAdapter. With 2 headers and 10 adapter items, position 12 is the
     * load-more row just past the last item, and position 5 maps to item 3.
     */
    private AdapterView.OnItemClickListener mLessonItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	Logger.d(mContext, "mLessonItemListener position: " + position + "header count:" + mAdapter.getCount());
            // mAdAdapter.getCount() + 1 是加载更多的位置，此时只需加载更多
            if(position == mAdAdapter.getCount() + mListView.getHeaderViewsCount() && !mListView.ismNoMoreData() ){
            	getOpDataFromServer(false, lastOpId, OP_LEN);
            	return;
            }
            int hcount = mListView.getHeaderViewsCount();

            position = position - hcount;
            // Positions with no item behind them are ignored.
            if(mAdAdapter.getItem(position) == null) {
            	return;
            }
            LessonItemInfo lessonItem = (LessonItemInfo) mAdAdapter.getItem(position);

            Logger.d(mContext, "mLessonItemListener position: " + position + " title: " + lessonItem.getTitleChs());
            // Group head of in-progress lessons. It clears the "lesson_info_modified" flag and
            // hides the dot. A toast is shown instead of opening the lesson list when the adapter
            // counts one ongoing entry or the head hides its number.
            if (lessonItem.getRenderType() == LessonItemInfo.LessonRenderType.IN_PROGRESS_HEAD) {
                Logger.d(mContext, "mLessonItemListener 正在学习的课程");
                //全部正在学习的课程
                PreferenceUtil.putBoolean("lesson_info_modified", false);
                view.findViewById(R.id.iv_dot).setVisibility(View.GONE);
                if (mAdapter.getOnGoCount() == 1 || !lessonItem.isShowGroupHeadNum()) {
                    Toaster.toast(mContext, "暂无课程");
                } else {
                    ActivityUtils.startLessonListActivity(MainActivity.this, 4, null, null, null);
                }
                
                Stats.doEventStatistics(Stats.StatsType.click, "MainOngoGroup");
                UMGameAgent.onEvent(mContext, "MainOngoGroup");
            } else if (lessonItem.getRenderType() == LessonItemInfo.LessonRenderType.OPERATE_HEAD) {
                Logger.d(mContext, "mLessonItemListener 课间操");
                Stats.doEventStatistics(Stats.StatsType.click, "MainOpGroup");
                UMGameAgent.onEvent(mContext, "MainOpGroup");
            } else if (lessonItem.getRenderType() == LessonItemInfo.LessonRenderType.OPERATE_LESSON
                    ||lessonItem.getRenderType() == LessonItemInfo.LessonRenderType.OPERATE_NEO) {

                String logStirng = null;
                if(!StringUtils.isEmpty(lessonItem.getImgUrl())) {
                    logStirng = StringUtils.processImageName(lessonItem.getImgUrl());
                    StatsUtils.getInstance().statString(MainActivity.this, "TipCardClick","name", logStirng);
                }

              ActivityUtils.startOptWebviewActivity(MainActivity.this, null, lessonItem.getAct(), false, logStirng);
            } else if (lessonItem.getRenderType()== LessonItemInfo.LessonRenderType.LOCKED_LESSON) {
                Stats.doEventStatistics(Stats.StatsType.click, "MainLockedCard");
                UMGameAgent.onEvent(mContext, "MainLockedCard");
                if (!TextUtils.isEmpty(lessonItem.getCourseStatus().trim())) {
                    popTipsWindow(lessonItem.getCourseStatus());
                } else {
                    if (!lessonItem.isLocked()) {
                        ActivityUtils.startMissionListActivity(mContext,
                                ((LessonItemInfo)mAdAdapter.getItem(position)).getId());
                    } else {
                        TextView descText = (TextView) view.findViewById(R.id.group_item_body_desc);
                        if(descText != null) {
                            Message msg = Message.obtain();
                            msg.what = MAIN_CARD_BLINK;
                            msg.obj = descText;
                            msg.arg1 = 1;
                            msg.arg2 = 1;
                            mDelayHandler.sendMessage(msg);
                        }
                        DownloadOfflineDialog downloadOfflineDialog = new DownloadOfflineDialog(mContext, R.style.MyDialog,
                                ((LessonItemInfo)mAdAdapter.getItem(position)).getId());
                            downloadOfflineDialog.show();
                    }
                }
            } else if (lessonItem.getRenderType()== LessonItemInfo.LessonRenderType.IN_PROGRESS_LESSON) {
                Stats.doEventStatistics(Stats.StatsType.click, "MainOngoCard");
                UMGameAgent.onEvent(mContext, "MainOngoCard");
                HashMap<String, String> myDate=new HashMap<String,String>();
                myDate.put("name", lessonItem.getId());
                myDate.put("status", "0");
                StatsUtils.getInstance().statString(MainActivity.this, "CourseCardClicks,", myDate);
                if (lessonItem!=null && !TextUtils.isEmpty(lessonItem.getCourseStatus().trim())) {
                    popTipsWindow(lessonItem.getCourseStatus());
                } else {
                    ActivityUtils.startMissionListActivity(mContext, ((LessonItemInfo) mAdapter.getItem(position)).getId());
                }
            } else if (lessonItem.getRenderType() == LessonItemInfo.LessonRenderType.TIPS) {
            }

        }
    };


    /**
     * Steps run in dependency order. Injection comes before any view use, mLevelList is loaded
     * before getListData iterates it, readCachedPos runs before loadLessonInfoAD reads
     * adShowPosition, and initListView creates picSlideView before the header ads and the cached
     * header write into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before anything touches a @ViewId field; until then those fields are null.
        Injector.inject(this, this);

        mContext = this;
        ActivityManager.getInstance().pushActivity(MainActivity.this);
        readIntent();

        mAdapter = new MainLessonAdapter(MainActivity.this);

        Logger.d(MainActivity.this, "uid: " + User.getInstance().getUserid());
        Logger.d(MainActivity.this, "imei: " + Env.agent().imei());

        mPullDownRefreshLayout.setRefreshListener(this);

        checkLevelInfo();
        checkAppUpdate();

        initGlobalVar();

        UserCenter.getInstance().recordOnlineTimeBegin(MainActivity.this);

        // Loaded before initListView because getListData iterates this list.
        mLevelList = lc.getLevelsWithProgressByLessonId(MainActivity.this, mLessonId);
        initTopBar();

        initSpalashAds();

        initHeaderAd();

        // Runs before initListView so that loadLessonInfoAD places the list ad at the position
        // cached from the last server reply.
        readCachedPos();
        initListView();

        // Started after initListView so that picSlideView exists when onAdLoaded refreshes its
        // pager.
        if (mHeaderAdPlacer != null) {
            mHeaderAdPlacer.loadAds("YOUR_HEADER_AD_PLACEMENT_ID", mHeaderAdRequestParameters);
        }
        
        // Replays the cached header page into the slide view and the card group. It also resets
        // lastOpId to an empty string, so the cached page counts as the first page.
        readCachedHeader();

        initAnim();
        Stats.doEventStatistics(Stats.StatsType.action, "LevelView");
        UMGameAgent.onEvent(this, "HomepageView");

        entryCount();

        initBottomBar();
        
        ActivityManager.getInstance().finishOtherActivities();
        
        if (!TextUtils.isEmpty(getIntent().getStringExtra("push_type"))) {
            UMGameAgent.onEvent(this, "PushToMainNum");
        }

        // Fetches the community message count that drives the red dot.
        getCommunityOrMessageData(HttpMethodId.GET_MESSAGE_DATA);
    }

    private void readCachedPos() {
        // Falls back to 2 when the server has never sent a position.
        adShowPosition =PreferenceUtil.getInt("add_list_pos_data",2);
    }
    
    /**
     * With a splash ad, the arrow is shown, a hide message is queued for 3000 ms later, and
     * tapping the arrow goes back to the splash screen.
     */
    private void initSpalashAds() {
        // 根据Intent传入的参数判断是否显示进入splash的箭头
        
        if (hasSplashAd) {
            gotoSplashIv.setVisibility(View.VISIBLE);
            mDelayHandler.sendEmptyMessageDelayed(HIDE_SPLASH_ADS_ARROW, SPLASH_ARROW_SHOW_TIME);
            gotoSplashIv.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ActivityUtils.startSplashActivity(mContext, true);
                }
            });
        } else {
            gotoSplashIv.setVisibility(View.GONE);
        }
    }

    private void readIntent() {
        // Must run before initSpalashAds and before any touch reaches dispatchTouchEvent, since
        // both read hasSplashAd.
        if ( getIntent().getBooleanExtra("go_main_has_ad", false) ) {
            hasSplashAd = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(this, "onresueme");

        // Rebuilds the lesson list when another screen has raised the
        // "need_update_homepage_lesson" flag or when the list was never loaded. refreshLessonList
        // clears the flag again.
        if (PreferenceUtil.getBoolean("need_update_homepage_lesson", false) || mLevelList == null) {
            Logger.d(this, "refreshView");
            refreshLessonList();
        }

        // Resumes slide auto-turning, which onPause stops.
        if(picSlideView != null) {
            picSlideView.setStopTurning(false);
        }
        checkFeedbackReply(this);
        // Runs on every resume. The non-cancelable progress dialog is shown and dismissed through
        // the resource manager's start and finish callbacks.
        initResource();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();

        if(picSlideView != null) {
            picSlideView.setStopTurning(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the mission start dialog from outliving the screen once it is no longer visible.
        if(missionStartDialog != null){
            missionStartDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }

    private void initGlobalVar() {
        // A lesson id passed in the intent wins and is stored as the user's current lesson.
        // Otherwise the stored current lesson is used.
        String lessonIdFromGlobalMap = getIntent().getStringExtra("lesson_id");
        if (!TextUtils.isEmpty(lessonIdFromGlobalMap)) {
        	mLessonId = lessonIdFromGlobalMap;
        	UserCenter.getInstance().setCurLessonId(this, mLessonId);
        } else {
            mLessonId = UserCenter.getInstance().getCurLessonId(this);
        }
        Logger.d(mContext, "initGlobalVar mLessonId: " + mLessonId);
    }

    /**
     * Keeps levels whose type is "teaching" or blank and that are not fully passed, sorts them,
     * and shows a head row plus at most the first three. For passed/total counts of 3/10, 5/5 and
     * 0/8, the 5/5 level is dropped, the head carries total 2, and two rows follow. With nothing
     * left, a single TIPS row replaces the group.
     */
    private void getListData() {
        List<LessonItemInfo> lessonItemInfos = new ArrayList<LessonItemInfo>();

        for (LessonItemInfo item : mLevelList) {
            if ("teaching".equals(item.getLevelType().trim()) ||TextUtils.isEmpty(item.getLevelType().trim())) {
                Logger.d(mContext, item.getTitleChs() + " LevelType: " + item.getLevelType() + " PassedMissionNum: "
                            + item.getPassedMissionNum() + " TotalMissionNum: " + item.getTotalMissionNum());
                if (item.getTotalMissionNum() == item.getPassedMissionNum()) {
                    continue;
                }
                lessonItemInfos.add(item);
            }
        }
        Collections.sort(lessonItemInfos, mComparator);

        if (lessonItemInfos.size() == 0) {
            List<LessonItemInfo> nullGroup = new ArrayList<LessonItemInfo>();

            LessonItemInfo tips = new LessonItemInfo();
            tips.setRenderType(LessonItemInfo.LessonRenderType.TIPS);
            tips.setTipsRes(R.drawable.main_lesson_null_data_icon);
            tips.setTipsText(R.string.main_lesson_null);
            nullGroup.add(tips);

            mAdapter.setInProgressDatas(nullGroup);
            mAdapter.notifyDataSetChanged();

        } else {
            List<LessonItemInfo> lessonItemTop3 = new ArrayList<LessonItemInfo>();
            LessonItemInfo ongoHead = new LessonItemInfo();
            ongoHead.setTotalMissionNum(lessonItemInfos.size());
            ongoHead.setRenderType(LessonItemInfo.LessonRenderType.IN_PROGRESS_HEAD);
            lessonItemTop3.add(ongoHead);

            if (lessonItemInfos.size() > 0) {
                // Takes at most three entries. Locked ones get LOCKED_LESSON so that the click
                // listener handles them differently from IN_PROGRESS_LESSON.
                for (int i = 0; i < 3; i++) {
                    if (lessonItemInfos.size() >= i + 1) {
                        if (!lessonItemInfos.get(i).isLocked()) {
                            lessonItemTop3.add(lessonItemInfos.get(i).setRenderType(LessonItemInfo.LessonRenderType.IN_PROGRESS_LESSON));
                        } else {
                            lessonItemTop3.add(lessonItemInfos.get(i).setRenderType(LessonItemInfo.LessonRenderType.LOCKED_LESSON));
                        }
                    }
                }
            } else {
                lessonItemTop3.get(0).setShowGroupHeadNum(false);

                LessonItemInfo tips = new LessonItemInfo();
                tips.setRenderType(LessonItemInfo.LessonRenderType.TIPS);
                tips.setTipsRes(R.drawable.main_lesson_null_data_icon);
                tips.setTipsText(R.string.main_lesson_finish);
                lessonItemTop3.add(tips);
            }
            mAdapter.setInProgressDatas(lessonItemTop3);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Sends the first op request with the header flag, wires the listeners, and fills the
     * in-progress group. Headers are added only when none exist yet, so repeated calls do not
     * stack them. Headers are added before loadLessonInfoAD sets the adapter.
     */
    private void initListView() {
        Logger.d(MainActivity.this, "setOnclick");

        getOpDataFromServer(true, lastOpId, OP_LEN);
        mListView.setOnItemClickListener(mLessonItemListener);
        mListView.setOnScrollListener(this);
        getListData();

        mListView.setOnLoadMoreListViewListener(this);
        if(mListView.getHeaderViewsCount() == 0) {
            picSlideView = new PicSlideView(this,mHeaderAdPlacer);
            // Uses the page-turn interval that getOpDataResult last stored, or
            // PicSlideView.PAGE_TURN_TIME when none is stored.
            PicSlideView.setPageTurnTime(PreferenceUtil.getLong("turn_page_freq", PicSlideView.PAGE_TURN_TIME));
            mListView.addHeaderView(picSlideView);
            String communityData = PreferenceUtil
                    .getString("community_data", null);
            initCommunity(communityData);
            getCommunityOrMessageData(HttpMethodId.GET_COMMUNITY_DATA);
        }
        loadLessonInfoAD();
    }

    /**
     * Builds or updates the community header from a JSON string. Empty or unparseable input leaves
     * it untouched. Below API level 11 ListView rejects addHeaderView once an adapter is set, so a
     * missing header is not added then.
     */
    private void initCommunity(String communityData) {
        if(TextUtils.isEmpty(communityData)){
            return;
        }
        CommunityData data = YJson.getObj(communityData, CommunityData.class);
        if(data == null ){
            return;
        }
        View view = mListView.findViewById(R.id.linear_layout_community);
        if(view == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && mListView.getAdapter() != null){
            return;
        }
        if(view == null){
            // Inflated once; later calls find the existing header by id and only refill its slots.
            view = LayoutInflater.from(this).inflate(R.layout.view_index_community, null);
            mListView.addHeaderView(view);
        }
        // The three item slots are filled only when at least three items arrive. The "more" entry
        // independently fills the fourth slot.
        if(data.getData() != null && data.getData().size() >= 3){
            setCommunityItemView(data.getData().get(0),R.id.civ_top_left,view);
            setCommunityItemView(data.getData().get(1),R.id.civ_top_right,view);
            setCommunityItemView(data.getData().get(2),R.id.civ_bottom_left,view);
        }
        if(data.getMore() != null){
            CommunityItem item = new CommunityItem();
            item.setImage(data.getMore().getImage());
            item.setName(data.getMore().getName());
            setCommunityItemView(item,R.id.civ_bottom_right,view);
        }
    }

    private void setCommunityItemView(CommunityItem data, int layoutId,View view) {
        CommunityItemView item = (CommunityItemView)view.findViewById(layoutId);
        item.setData(data);
    }

    private void getCommunityOrMessageData(HttpMethodId methodId){
        // Skipped offline. The request body is an empty JSON object, and the reply arrives in
        // refreshListener under the given method id.
        if( !NetWorkUtils.isNetworkAvailable(this)) {
            return ;
        }

        try {
            JSONObject json = new JSONObject();
            BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(mContext, methodId, json, false, refreshListener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFeedBackRedPoint(boolean hasReplyMessage, int count) {
        if (hasReplyMessage || count > 0) {
            mFeedbackReply.setVisibility(View.VISIBLE);
        } else {
            mFeedbackReply.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        picSlideView.refineRatio();
    }

    /**
     * The click area's tag carries either "honorRoom" or a level id, which onClick reads to decide
     * where to go. The guide text names the lesson and, when a current mission exists, its index.
     */
    private void initBottomBar() {
        mBottomBarClickArea.setOnClickListener(this);
        if (mNoneData) {
            mBottomBarLayout.setVisibility(View.GONE);
            mBottomGuideText.setText("");
        } else {
            mBottomBarLayout.setVisibility(View.VISIBLE);
            LessonItemInfo levelLesson = mAdapter.getCurOngoLesson();
            if (levelLesson != null) {
                if (!TextUtils.isEmpty(levelLesson.getCourseStatus())) {
                    mBottomGuideText.setText(getString(R.string.all_lesson_finished));
                    mBottomBarClickArea.setTag("honorRoom");
                } else {
                    LessonItemInfo mission = lc.getCurMissionByLevelId(mContext, levelLesson.getId());
                    if (mission != null)
                        mBottomGuideText.setText("开始学习：" + levelLesson.getTitleChs() + " 第" + mission.getIndex() + "关");
                    else
                        mBottomGuideText.setText("开始学习：" + levelLesson.getTitleChs());

                    mBottomBarClickArea.setTag(levelLesson.getId());
                }

            } else {
                //全部完成
                mBottomGuideText.setText(getString(R.string.all_lesson_finished));
                mBottomBarClickArea.setTag("honorRoom");
            }
            
        }
    }

    private void initTopBar() {
        initUserPhoto();

        // Progress and title both come from lc for mLessonId; initLessonProgressInfo caps only the
        // bar, not the text.
        int progress = lc.getUserScoreProgressByLessonId(MainActivity.this, mLessonId);
        LessonItemInfo curLessonInfo = lc.getSingleLessonById(MainActivity.this, mLessonId);

        initLessonProgressInfo(curLessonInfo, progress);

        mGlobalMapBtn.setOnClickListener(this);
        mHonorBtn.setOnClickListener(this);

    }

    private void initUserPhoto() {
        mUserPhoto.setOnClickListener(this);
        // The callbacks only log; the view itself displays the image.
        mUserPhoto.setImageUrl(User.getInstance().getImageUrl(), new AsyncDataCallback() {

            @Override
            public void execute(Object result) {
                Logger.d(mContext, "initUserPhoto execute");
            }

            @Override
            public void execute(Object view, Object result) {

            }

            @Override
            public void error(String error) {
                Logger.d(mContext, "initUserPhoto error");
            }
        }, true);
    }

    private void initAnim() {
        mBottomBarSlideDown = AnimationUtils.loadAnimation(this, R.anim.main_bottom_bar_slide_down);
        mBottomBarSlideUp = AnimationUtils.loadAnimation(this, R.anim.main_bottom_bar_slide_up);
    }

    /**
     * Offline, it marks the list's load as failed and, only if no op data was ever loaded,
     * replaces the card group with a head and an offline tips row. Online, it sets
     * isQuestionLoading before sending, and the reply goes to refreshListener.
     */
    private void getOpDataFromServer(boolean showheader, String start, int len) {
        if( !NetWorkUtils.isNetworkAvailable(this)) {
            mListView.notifyFinishLoad(false);
            mListView.setNetworkFailed();
            if(mainPageItem == null){
                List<LessonItemInfo> operationList = new ArrayList<LessonItemInfo>();

                LessonItemInfo opHead = new LessonItemInfo();
                opHead.setShowGroupHeadNum(false);
                opHead.setRenderType(LessonItemInfo.LessonRenderType.OPERATE_HEAD);
                operationList.add(opHead);

                LessonItemInfo opTips = new LessonItemInfo();
                opTips.setTipsText(R.string.main_net_offline);
                opTips.setTipsRes(R.drawable.main_lesson_net_offline_icon);
                opTips.setRenderType(LessonItemInfo.LessonRenderType.TIPS);
                operationList.add(opTips);

                mAdapter.setOperateDatas(operationList);
                mAdapter.notifyDataSetChanged();

            }
            return;
        }

        try {
            isQuestionLoading = true;
            JSONObject json = new JSONObject();
            json.put("showHeader",showheader);
            json.put("start", start);
            json.put("len", String.valueOf(len));
            Logger.d(MainActivity.this, "getOp showheader:"+showheader);
            BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(mContext, HttpMethodId.GET_OP_DATA, json, false, refreshListener));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the update flag first, reloads levels and progress for the current lesson, unlocks
     * eligible lessons, then redraws the progress bar and the in-progress group.
     */
    private void refreshLessonList() {
    	
    	PreferenceUtil.putBoolean("need_update_homepage_lesson", false);
    	
    	mLessonId = UserCenter.getInstance().getCurLessonId(this);

        mLevelList = lc.getLevelsWithProgressByLessonId(MainActivity.this, mLessonId);

        int progress = lc.getUserScoreProgressByLessonId(MainActivity.this, mLessonId);
        LessonItemInfo curLessonInfo = lc.getSingleLessonById(MainActivity.this, mLessonId);
        
        //Unlock the lessons that have the right to be unlocked
        for (int i = 0; i < 5; i++) {
			// Each pass unlocks the next waiting lesson while the latest one reaches its
			// dependency, so a single call unlocks at most five lessons.
			if (lc.isLastestLessonReachDependOn(mContext)) {
				LessonItemInfo mNextWaitForUnlockLesson = lc.getNextWaitForUnlockLesson(mContext);
				lc.unlockLesson(mContext, mNextWaitForUnlockLesson.getId());
			} else {
				break;
			}
		}

        initLessonProgressInfo(curLessonInfo, progress);

        getListData();
    }

    private void checkLevelInfo() {
        // Runs only on Wi-Fi. No listener is passed, so this screen does not handle the reply.
        if( !NetWorkUtils.isConnectWifi(this)) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("uid", User.getInstance().getUserid());
            BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(mContext, HttpMethodId.GET_LEVEL_INFO, json, false, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkAppUpdate() {

        // Runs only on Wi-Fi. "click" is false here, and mHandler is passed with the request.
        if( !NetWorkUtils.isConnectWifi(this)) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("uid", User.getInstance().getUserid());
            json.put("click", false);
            BigBangHttpAsyncClient.getInstance().request(
                    new HttpRequestParam(mContext, HttpMethodId.CHECK_UPDATE, json, false, null), mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void checkFeedbackReply(final Context context) {
    	// Shows the dot from the cached state first, then syncs the feedback conversation. Any
    	// developer reply sets the "received_feedback_reply" flag, and the dot is recomputed with
    	// the cached message count.
    	boolean hasReply = PreferenceUtil.getBoolean("received_feedback_reply", false);
        showFeedBackRedPoint(hasReply, PreferenceUtil.getInt("community_message_count",0));
        //友盟意见反馈回复提醒
        FeedbackAgent agent = new FeedbackAgent(context);
        Conversation conversation = agent.getDefaultConversation();
        
        conversation.sync(new Conversation.SyncListener() {

            @Override
            public void onReceiveDevReply(List<DevReply> replys) {
                boolean isShow = PreferenceUtil.getBoolean("received_feedback_reply", false);
                if(null != replys && replys.size()>0){
                    Logger.d(context, "onReceiveDevReply: " + replys.size());
                    isShow = true;
                    PreferenceUtil.putBoolean("received_feedback_reply", true);
                }

                showFeedBackRedPoint(isShow, PreferenceUtil.getInt("community_message_count",0));
            }
            
            @Override
            public void onSendUserReply(List<Reply> replys) {}
        });
    }

    /**
     * A null lesson leaves the bar untouched. An empty or non-numeric dependOn counts as 200. The text shows
     * the raw percentage but the bar is capped: 120 shows "120%" with a full bar. A lesson with a
     * course status, or with dependOn 0, shows 0%.
     */
    private void initLessonProgressInfo(final LessonItemInfo lessonInfo, int progress) {

        if (lessonInfo != null) {
            int dependOn = 200;
            try {
                dependOn = Integer.parseInt(lessonInfo.getDependOn());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(lessonInfo.getCourseStatus()) && dependOn != 0) {
                mLessonProgressText.setText(lessonInfo.getTitleChs() + " " + progress + "%");
                if(progress > 100) {
                    mProgressBar.setProgress(100);
                } else {
                    mProgressBar.setProgress(progress);
                }
            } else {
                mLessonProgressText.setText(lessonInfo.getTitleChs() + " 0%");
                mProgressBar.setProgress(0);
            }
        }
    }

    /**
     * A mission counts as downloaded only when its download status is positive and a regular file
     * exists at the SD-card path. For lesson "L1" and mission "M3" that path is
     * BBEnglish/data/L1/M3/M3.json.
     */
    private boolean isMissionDataDownloaded(String lessonId, String missionId) {
        LessonItemInfo info = lc.getSingleItemById(MainActivity.this, missionId);
        if (info != null && info.getDownloadStatus() > 0) {
            String dataPath = FileUtils.toSDCardPath("BBEnglish/data/" + lessonId + "/" + missionId + "/" +  missionId + ".json");
            File missionData = new File(dataPath);
            if (missionData.exists() && !missionData.isDirectory()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Handles the tips overlay's buttons, the bottom bar, the user photo and the two top-bar
        // buttons.
        switch (view.getId()) {
            case R.id.alert_dialog_negative_btn:
                // The negative button moves the overlay from "say" to "please" to "angry". At
                // "angry" it hides itself, so only the positive button remains to close the
                // overlay.
                if( "say".equals(mAskWindow.getTag()) ) {
                    mAskWindow.setTag("please");
                    ((TextView)mAskWindow.findViewById(R.id.alert_dialog_tips_text)).setText("别啊，给点时间吧！");
                    ((ImageView)(mAskWindow.findViewById(R.id.alert_dialog_image))).setBackgroundResource(R.drawable.pop_tips_window_image_please);
                    Stats.doEventStatistics(Stats.StatsType.click, "FutureLevelPop1No");
                    UMGameAgent.onEvent(this, "FutureLevelPop1No");
                } else if( "please".equals(mAskWindow.getTag()) ) {
                    mAskWindow.setTag("angry");
                    ((LinearLayout)(mAskWindow.findViewById(R.id.alert_dialog_negative_btn))).setVisibility(View.GONE);
                    ((TextView)mAskWindow.findViewById(R.id.alert_dialog_tips_text)).setText("魂淡，我已经很努力啦！");
                    ((ImageView)mAskWindow.findViewById(R.id.alert_dialog_image)).setBackgroundResource(R.drawable.pop_tips_window_image_angry);
                    ((LinearLayout)(mAskWindow.findViewById(R.id.alert_dialog_positive_btn))).setBackgroundResource(R.drawable.dialog_blue_btn_selector);
                    ((TextView)(mAskWindow.findViewById(R.id.alert_dialog_positive_btn)).findViewById(R.id.alert_dialog_positive_text)).setText("大师威武!");
                    Stats.doEventStatistics(Stats.StatsType.click, "FutureLevelPop2No");
                    UMGameAgent.onEvent(this, "FutureLevelPop2No");
                }
                break;
            case R.id.main_bottom_bar:
                // The tag was set in initBottomBar. When the current mission's data is already on
                // disk the start dialog opens directly; otherwise the mission list for the level
                // opens.
                String levelId = (String) view.getTag();
                if ("honorRoom".equals(levelId)) {
                    ActivityUtils.startHornorRoomActivity(MainActivity.this, mLessonId);
                } else {
                    Logger.d(mContext,"click level id: " + levelId);
                    LessonItemInfo mission = lc.getCurMissionByLevelId(mContext, levelId);
                    if (mission != null && isMissionDataDownloaded(levelId, mission.getId())) {
                        missionStartDialog = new MissionStartDialog(MainActivity.this, R.style.MyDialog, mission.getIndex(), mission.getId(), levelId, mission);
                        missionStartDialog.show();
                    } else {
                        Intent i = new Intent(MainActivity.this, MissionListActivity.class);
                        i.putExtra("level_id", levelId);
                        startActivity(i);
                    }
                }

                Stats.doEventStatistics(Stats.StatsType.click, "MainBottomBar");
                UMGameAgent.onEvent(this, "MainBottomBar");
                break;
            case R.id.user_photo:
                // This screen finishes and leaves the activity stack when the user centre opens.
                Intent intent = new Intent(MainActivity.this, UserInfoCenterTempActivity.class);
                startActivity(intent);
                finish();
                ActivityManager.getInstance().popActivity(MainActivity.this);

                Stats.doEventStatistics(Stats.StatsType.click, "MainUserPhoto");
                UMGameAgent.onEvent(this, "MainUserPhoto");
                break;
            case R.id.alert_dialog_positive_btn:
                // Logs which stage the overlay was in before the positive button closed it.
                if(mAskWindow != null) {
                    if ("say".equals(mAskWindow.getTag())) {
                        Stats.doEventStatistics(Stats.StatsType.click, "FutureLevelPop1OK");
                        UMGameAgent.onEvent(this, "FutureLevelPop1OK");
                    } else if( "please".equals(mAskWindow.getTag()) ) {
                        Stats.doEventStatistics(Stats.StatsType.click, "FutureLevelPop2OK");
                        UMGameAgent.onEvent(this, "FutureLevelPop2OK");
                    } else if( "angry".equals(mAskWindow.getTag()) ) {
                        Stats.doEventStatistics(Stats.StatsType.click, "FutureLevelPop3OK");
                        UMGameAgent.onEvent(this, "FutureLevelPop3OK");
                    }
                }

                dismissTipsWindow();
                break;
            case R.id.main_global_map_btn:
                Logger.d(MainActivity.this, "click main_global_map_btn");
                // Like the user photo, it finishes this screen after opening the global map.
                ActivityUtils.startGlobalMapActivity(this, null, false, true, null);
                finish();
                ActivityManager.getInstance().popActivity(MainActivity.this);

                Stats.doEventStatistics(Stats.StatsType.click, "MainGlobalMap");
                UMGameAgent.onEvent(this, "MainGlobalMap");
                break;
            case R.id.main_honor_btn:
                Logger.d(MainActivity.this, "click main_honor_btn");
                ActivityUtils.startHornorRoomActivity(this, null);
                Stats.doEventStatistics(Stats.StatsType.click, "MainHonorRoom");
                UMGameAgent.onEvent(this, "MainHonorRoom");
                break;

            default:
                break;
        }

    }

    private void initHeaderAd() {
        // Header ads are rendered with the slide fragment layout, binding only the main image, and
        // ask for a title, text and icon.
        mHeaderAdPlacer = new YouDaoStreamAdPlacer(this);
        //PicSlideView需要这些VIEW
        YouDaoAdRenderer<NativeResponse> adRenderer = new YouDaoNativeAdRenderer(
                new ViewBinder.Builder(R.layout.fragment_pic_slide)
                    .mainImageId(R.id.iv_main_pic)
                    .build());
        mHeaderAdPlacer.registerAdRenderer(adRenderer);
        mHeaderAdPlacer.setAdLoadedListener(this);

        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE);
        mHeaderAdRequestParameters = new RequestParameters.Builder()
                .desiredAssets(desiredAssets).build();
    }

    private void loadLessonInfoAD() {
    	
    	// The ad goes at the in-progress group size plus adShowPosition. A group of a head and
    	// three lessons has size 4; with adShowPosition 2 that gives 4+1+2-1 = 6. The position is
    	// fixed when the adapter is built and does not move when the group changes later.
    	mAdAdapter = new YouDaoAdAdapter(this, mAdapter,
                YouDaoNativeAdPositioning.newBuilder()
                .addFixedPosition(getFistOpLessonPos() +adShowPosition -1)
                .build());

        YouDaoNativeAdRenderer adRenderer = new YouDaoNativeAdRenderer(
                new ViewBinder.Builder(R.layout.ad_op_lesson_group)
                .titleId(R.id.opt_name_tv)
                .textId(R.id.opt_des_tv)
                .mainImageId(R.id.opt_img_iv)
                .build());


        mAdAdapter.registerAdRenderer(adRenderer);

        // Set after initListView has added the headers, since older ListViews reject headers added
        // after an adapter.
        mListView.setAdapter(mAdAdapter);
        mAdapter.notifyDataSetChanged();

        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
        mOpAdRequestParameters = new RequestParameters.Builder()
                .desiredAssets(desiredAssets).build();

        mAdAdapter.loadAds("YOUR_LESSON_AD_PLACEMENT_ID", mOpAdRequestParameters);
    }

    private int getFistOpLessonPos() {
        // position right after the in-progress group
        return mAdapter.getProgressGroup().size()+1;
    }

    /**
     * A header page caches the whole reply under "main_op_data", replaces mainPageItem, pushes the
     * slides, and stores the ad position and any positive page-turn frequency. Any other page
     * appends its cards to mainPageItem. An empty card list throws at the last-card lookup and
     * ends in the outer catch, leaving the adapter unchanged.
     */
    private void getOpDataResult(JSONObject result, boolean isCache) throws Exception {
    	boolean showHeader = result.optBoolean("showHeader");
    	String Opdata = result.optString("result");
    	Logger.d(MainActivity.this, "showHeader: " + String.valueOf(showHeader));
    	Logger.d(MainActivity.this, "Opdata" + Opdata);
        try {
        	if(showHeader) {
        		PreferenceUtil.putString("main_op_data",result.toString());
                mainPageItem = YJson.getObj(Opdata, MainPageItem.class);
                if (!mainPageItem.getHeader().isEmpty()) {
                    Logger.d(MainActivity.this, "header imageUrl:"+mainPageItem.getHeader().get(0).getImgUrl());
                }
                picSlideView.setData(mainPageItem.getHeader());
                PreferenceUtil.putInt("add_list_pos_data",mainPageItem.getAdshowposition());
                if(mainPageItem.getFrequency() > 0) {
                    PicSlideView.setPageTurnTime(mainPageItem.getFrequency());
                    PreferenceUtil.putLong("turn_page_freq", mainPageItem.getFrequency());
                }
        	} else {
                MainPageItem mPageItem = YJson.getObj(Opdata, MainPageItem.class);
                if(mainPageItem == null) {
                    mainPageItem = new MainPageItem(new ArrayList<LessonItemInfo>(), new ArrayList<PicSlideItem>());
                }
                mainPageItem.addCards(mPageItem.getCards());
        	}
            try {
                // On a follow-up page, a last card whose id equals lastOpId means no new cards
                // arrived, so paging stops and allLoad blocks further auto-loads.
                if( lastOpId.equals(mainPageItem.getCards().get(mainPageItem.getCards().size()-1).getId()) && !showHeader) {
                    allLoad = true;
                    mListView.notifyFinishLoad(true);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            lastOpId = mainPageItem.getCards().get(mainPageItem.getCards().size()-1).getId();
            Logger.d(MainActivity.this, "lastOpId: " + lastOpId);
            // for card
            ArrayList<LessonItemInfo> optItems  = mainPageItem.getCards();
            if (optItems.size() > 0) {
                List<LessonItemInfo> operationList = new ArrayList<LessonItemInfo>();
                LessonItemInfo opHead = new LessonItemInfo();
                opHead.setTotalMissionNum(optItems.size());
                opHead.setRenderType(LessonItemInfo.LessonRenderType.OPERATE_HEAD);
                operationList.add(opHead);

                for (int i = 0; i < optItems.size(); i++) {
                    LessonItemInfo tmpItem = optItems.get(i);
                    // Style 1 becomes OPERATE_NEO and style 0 becomes OPERATE_LESSON; other styles
                    // keep whatever render type they already had.
                    if(tmpItem.getStyle() == 1) {
                        tmpItem.setRenderType(LessonItemInfo.LessonRenderType.OPERATE_NEO);
                    } else if(tmpItem.getStyle() == 0) {
                        tmpItem.setRenderType(LessonItemInfo.LessonRenderType.OPERATE_LESSON);
                    }
                    operationList.add(tmpItem);
                }

                // The whole card group is replaced each time with a head plus every card
                // accumulated so far, so the head's total equals the full card count.
                mAdapter.setOperateDatas(operationList);
                mAdapter.notifyDataSetChanged();
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRefresh() {
    	// Starts a user-data sync whose reply goes to refreshListener, resets paging to a fresh
    	// header page, clears allLoad, and refetches the community and message data.
    	UserCenter.getInstance().pullToAsyncLocalData(MainActivity.this, refreshListener);
    	
        lastOpId = "";
        getOpDataFromServer(true, lastOpId,OP_LEN);
        mListView.notifyFinishLoad(false);
        allLoad = false;
        getCommunityOrMessageData(HttpMethodId.GET_COMMUNITY_DATA);
        getCommunityOrMessageData(HttpMethodId.GET_MESSAGE_DATA);
    }

    @Override
    public void onPreRefresh() {

    }

    /**
     * First visible position at the last scroll-state change. A larger position now means the user
     * scrolled down, which hides the bar; a smaller one shows it again, but only if there is guide
     * text.
     */
    int mLastFirstVisibleItem = 0;
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        if (absListView.getId() == mListView.getId()) {
            final int currentFirstVisibleItem = mListView.getFirstVisiblePosition();

            if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                if (mBottomBarLayout.getVisibility() == View.VISIBLE) {
                    mBottomBarLayout.setVisibility(View.GONE);
                    mBottomBarLayout.startAnimation(mBottomBarSlideDown);
                }
            } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                if (!TextUtils.isEmpty(mBottomGuideText.getText())) {
                    mBottomBarLayout.setVisibility(View.VISIBLE);
                    mBottomBarLayout.startAnimation(mBottomBarSlideUp);
                }
            }

            mLastFirstVisibleItem = currentFirstVisibleItem;
        }

    }

    @Override
    public void onListViewLoadMore() {
        if( mainPageItem != null && mainPageItem.getCards() != null && mainPageItem.getCards().size() > 0 ) {
            Logger.d(MainActivity.this, "onListViewLoadMore lastOpId:"+mainPageItem.getCards().get(mainPageItem.getCards().size()-1).getId());
            getOpDataFromServer(false,mainPageItem.getCards().get(mainPageItem.getCards().size()-1).getId(), OP_LEN);
        } else {
            Logger.d(MainActivity.this, "onListViewLoadMore lastOpId:"+lastOpId);
            getOpDataFromServer(false,lastOpId,OP_LEN);
        }
        UMGameAgent.onEvent(this, "MainScrollLoadMore");
        Stats.doEventStatistics(Stats.StatsType.click, "MainScrollLoadMore");
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads when the last visible row is within one row of the end. For first 8 and 5 visible
        // out of 14, 13 >= 13 triggers a load, unless a request is in flight or all cards are
        // loaded.
        if( (firstVisibleItem + visibleItemCount >= totalItemCount -1) && !isQuestionLoading && !allLoad) {
            if( NetWorkUtils.isNetworkAvailable(mContext)) {
                onListViewLoadMore();
                mListView.setNetworkOk();
            } else {
                mListView.notifyFinishLoad(false);
                mListView.setNetworkFailed();
            }

        }
    }

    /**
     * Two back presses within 5000 ms close the app.
     */
    private long lastBackPressedTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (System.currentTimeMillis() - lastBackPressedTime < 5000) {
                    UserCenter.getInstance().recordOnlineTimeEnd(this);
                    closeApp();
                } else {
                    lastBackPressedTime = System.currentTimeMillis();
                    Toaster.toastLong(MainActivity.this, "再按一次退出应用");
                    Stats.release();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;
            default:
                break;
        }

        return true;
    }

    /**
     * Builds the overlay with the "say" image and text, which embeds the given course status, and
     * attaches it above the content through the decor view.
     */
    private void popTipsWindow(String path) {
        mAskWindow = new RelativeLayout(mContext);
        mAskWindow.setTag("say");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.future_tips_window, mAskWindow, true);
        View tipsView=null;
        ((ImageView) mAskWindow.findViewById(R.id.alert_dialog_image)).setBackgroundResource(R.drawable.pop_tips_window_image_say);

        LinearLayout positiveBtn=(LinearLayout)mAskWindow.findViewById(R.id.alert_dialog_positive_btn);
        LinearLayout negativeBtn=(LinearLayout)mAskWindow.findViewById(R.id.alert_dialog_negative_btn);

        positiveBtn.setBackgroundResource(R.drawable.dialog_orange_btn_selector);
        negativeBtn.setBackgroundResource(R.drawable.dialog_blue_btn_selector);

        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
        ((TextView)positiveBtn.findViewById(R.id.alert_dialog_positive_text)).setText("OK");
        ((TextView)negativeBtn.findViewById(R.id.alert_dialog_negative_text)).setText("我不答应");

        tipsView = (TextView) mAskWindow.findViewById(R.id.alert_dialog_tips_text);
        ((TextView) tipsView).setText("别催了，"+path+"一定开课！");

        addViewInWindowTop(mAskWindow);
        mAskWindow.setVisibility(View.VISIBLE);
    }

    public void addViewInWindowTop(View v) {
        // Adds the view only when the decor view is a ViewGroup; otherwise it is not shown.
        View decorView = getWindow().getDecorView();
        if ( decorView  instanceof ViewGroup) {
            ((ViewGroup)decorView).addView(v);
        }
    }

    private void dismissTipsWindow() {
        // Hides the overlay and detaches it. mAskWindow keeps the reference, so a later positive
        // click still reads its last tag.
        if( mAskWindow != null ) {
            mAskWindow.setVisibility(View.GONE);
            View decorView = getWindow().getDecorView();
            if ( decorView  instanceof ViewGroup) {
                ((ViewGroup)decorView).removeView(mAskWindow);
            }
        }

    }

    /**
     * Records leaving, closes the download store, logs out, finishes every tracked activity, then
     * kills this process.
     */
    private void closeApp() {
        Stats.doEventStatistics(Stats.StatsType.click, "loginLeave");
        UMGameAgent.onEvent(this, "loginLeave");
        UMGameAgent.onKillProcess(this);
        BigBangApplication.getInstance().closeDownloadDao();
        AppData.getInstance().logout();

        ActivityManager.getInstance().finishAllAvaliableActivity();
        int pid = android.os.Process.myPid();
        finish();
        android.os.Process.killProcess(pid);
    }

    //版本更新后重置问年级状态，并统计进入主页的次数
    private void entryCount() {
        // When the stored "last_version" differs from the hard-coded currentVersion, the
        // grade-question flag is removed and the entry count starts at 0. That first entry then
        // counts as 1, and each later entry adds 1 until "has_asked_grade" becomes true.
        try {
            int lastVersion = PreferenceUtil.getInt("last_version", 0);
            int currentVersion = 20303;

            if(lastVersion != currentVersion) {
                PreferenceUtil.putInt("last_version", currentVersion);
                if(PreferenceUtil.contains("has_asked_grade")) {
                    PreferenceUtil.remove("has_asked_grade");
                }

                if(PreferenceUtil.contains("main_entry_count")) {
                    PreferenceUtil.remove("main_entry_count");
                }

                PreferenceUtil.putInt("main_entry_count", 0);
            }

            boolean hasAsked = false;
            if(PreferenceUtil.contains("has_asked_grade")) {
                hasAsked = PreferenceUtil.getBoolean("has_asked_grade",false);
            }

            if(!hasAsked) {
                int count = PreferenceUtil.getInt("main_entry_count", 0);
                count++;
                PreferenceUtil.putInt("main_entry_count", count);
                Logger.d(MainActivity.this, "Count: " + String.valueOf(count));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the last cached header page through getOpDataResult before any network reply arrives.
     * When there is no cache, the single placeholder slide is used instead.
     */
    private void readCachedHeader() {
        String userdata = PreferenceUtil.getString("main_op_data", null);
        lastOpId = "";
        if (!TextUtils.isEmpty(userdata)) {
            try {
                JSONObject jsonObject = new JSONObject(userdata);
                getOpDataResult(jsonObject, true);
            } catch (Exception e) {
                Logger.e(MainActivity.this, "error occurred when MainActivity execute getOpDataFromServer()");
                e.printStackTrace();
            }
        } else {
            addDefaultheader();
        }
    }

    private void addDefaultheader(){
        // Builds a one-slide list from defaultItem. If parsing yields null, the slide view keeps
        // its current data.
        try {
            picSlideItems = new ArrayList<PicSlideItem>();
            PicSlideItem defaultItem = YJson.getObj(MainActivity.defaultItem,PicSlideItem.class);
            if(defaultItem != null){
                picSlideItems.add(defaultItem);
                picSlideView.setData(picSlideItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initResource() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle("正在初始化资源");
        // The dialog is non-cancelable, so the screen waits until the manager reports finish.
        ResourceManager.getInstance().initResourceAndStart(true, true, new ResourceHandleCallback() {
            @Override
            public void onRMHandlerStart(ResourceHandleCallback.State state) {
                dialog.show();
            }

            @Override
            public void onRMHandlerFinish(ResourceHandleCallback.State state) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onAdLoaded(int i) {
    	Logger.d(MainActivity.this,"LoadedAdd");
    	try{
    		picSlideView.getmPager().invalidate();
    		picSlideView.getmPagerAdapter().notifyDataSetChanged();
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    }

    @Override
    public void onAdRemoved(int i) {
        Logger.d(MainActivity.this,"Ad_removed");
        picSlideView.getmPager().invalidate();
        picSlideView.getmPagerAdapter().notifyDataSetChanged();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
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
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                        float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                        float velocityX, float velocityY) {
                    if (e1.getX() < 100 && velocityX > Math.abs(velocityY)) {
                        StatsUtils.getInstance().statString(MainActivity.this, "SlideToStartup");
                        ActivityUtils.startSplashActivity(mContext, true);
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }
            });
        }

        if (hasSplashAd && gestureDetector.onTouchEvent(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }
}
