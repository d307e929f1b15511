/*
 * Shows the missions of one level and downloads their data packages, either one at a time on a tap
 * or as a sequential batch. onCreate reads missions from LessonCenter and may unlock the next one.
 * It then builds the header card and list, and requests the server mission list (GET_MISSION_LIST)
 * with this activity as listener. onSuccess caches that JSON and, according to
 * currentDownloadMode, starts single downloads or builds the batch queue. Downloads report through
 * mUIHandler; on each CONTINUE_NEXT message it drops the finished item from mDownloadJsonList and
 * requests the new head. A confirmation overlay on the decor view gates batch downloads through
 * the one-shot userHasConfirmDownload flag.
 */
package com.youdao.bigbang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.adapter.MissionListAdapter;
import com.youdao.bigbang.data.DownloadItem;
import com.youdao.bigbang.data.HttpRequestParam;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonId;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.dialog.MissionStartDialog;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.interfaces.HttpListener;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.PreferenceUtil;
import com.youdao.bigbang.util.RenderResGenerator;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.util.ViewUtils;
import com.youdao.bigbang.view.LessonStatusView;
import com.youdao.logstats.Stats;
import com.youdao.logstats.Stats.StatsType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as click listener for the list rows, the header buttons and the overlay buttons, and as
 * HttpListener only for the mission-list request; download requests pass a null listener and
 * report through mUIHandler instead.
 */
public class MissionListActivity extends AnalyticsBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, HttpListener{

    /**
     * Values 0 to 2 are for currentDownloadMode; CANCEL_ALL is instead an overlay type used with
     * WIFI_DOWNLOAD_ALL and NET3G_DOWNLOAD_ALL, and its value 3 keeps it apart from those two.
     */
    private static final int DOWNLOAD_MISSION_CACHE_MODE = 0; //下载关卡模式
    private static final int DOWNLOAD_SINGLE_MODE = 1;//下载单个关卡
    private static final int DOWNLOAD_ALL_MODE = 2; //下载全部关卡
    private static final int CANCEL_ALL = 3; //取消所有下载
    public static final int  GO_QUESION = 2345;
    private static final String ZIP_SUFFIX = ".zip";
    /**
     * Each zip is written to this prefix plus the mission id plus ZIP_SUFFIX, so mission "m1" goes
     * to the temp folder as "m1.zip".
     */
    private static final String DOWNLOAD_PATH_PREFFIX =  FileUtils.toSDCardPath("/BBEnglish/temp/"); 
    /**
     * Overlay types, stored as the tag of mAskWindow by popAskWindow and read back in onClick to
     * decide what the positive and negative buttons do.
     */
    private static final int WIFI_DOWNLOAD_ALL = 1; //Wifi下下载全部关卡
    private static final int NET3G_DOWNLOAD_ALL = 2; //3g下下载全部关卡
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Button mDownloadAllBtn = null;
    private ImageButton mCloseBtn = null;
    private TextView mTitleView = null;
    private TextView mDownloadStatusText = null;
    private ImageView mLessonIcon = null;
    private LessonStatusView mProgressView = null;
    private List<LessonItemInfo> mMissionList = null;
    private LessonItemInfo mCurLevelLesson = null;
    private ListView mListView = null;
    private MissionListAdapter mAdapter = null;
    private String mCurLevelId = null;
    private int unlockNum = 0;
    private Context mContext = null;
    private MissionStartDialog missionStartDialog = null;
    private RelativeLayout mAskWindow = null;
    /**
     * Set to true by the overlay's positive button and read-and-cleared by hasConfirmDownload, so
     * one confirmation can start at most one queue head.
     */
    private boolean userHasConfirmDownload = false;
    
    /**
     * Tells onSuccess what to do once the mission list arrives: only cache it, start the clicked
     * single downloads, or also build the batch queue.
     */
    private int currentDownloadMode;
    
    /**
     * The most recently requested download; "cancel all" cancels only this task, so earlier
     * finished or parallel single downloads are not affected.
     */
    private BigBangHttpAsyncClient.HttpRequestTask mCurDownloadTask = null;
    /**
     * Guards mDownloadJsonList and the confirmation flag between the overlay's positive button and
     * startDownloadAllMission.
     */
    private final Object lock = new Object();
    /**
     * Batch queue: element 0 is the mission being downloaded; handler case 7 removes the finished
     * id and requests the new element 0, until the list is empty.
     */
    private List<DownloadItem> mDownloadJsonList = new ArrayList<DownloadItem>();
    /**
     * Used as a set of mission ids tapped for single download (values are always ""); those ids
     * are left out of batch queues and are forgotten only in notifyDownloadFailed.
     */
    private Map<String, String> mClickDownloadedMap = new HashMap<String, String>();
    
    /**
     * Cached server mission list; once set, taps and "download all" start at once instead of
     * requesting the list again.
     */
    private JSONObject currentMissionListJson = null;
    private String currentMissionId = null;
    /**
     * Stops getMissionList from sending a second request while one is in flight; cleared in
     * onSuccess, onFail, onTimeOut, or when building the request throws.
     */
    private boolean isMissionDataLoading = false;
    /**
     * True from the moment a download-all overlay opens until startDownloadAllMission has written
     * the total size into it; the positive button refuses to act while it is set.
     */
    private boolean isDataCalculating;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_list);
        
        // Other activities are finished before this one is pushed, so this activity is left alone
        // on the manager's stack.
        ActivityManager.getInstance().finishOtherActivities();
        ActivityManager.getInstance().pushActivity(this);
        mContext = this;
        
        mCurLevelId = getIntent().getStringExtra("level_id");
        Logger.d(this, "levelId: " + mCurLevelId);
        
        // Must run before initTopCard and initListView, since both read the lock state of
        // mMissionList, and before initTopCard reverses the list.
        checkIfFirstEnterJustUnlockLevel();
        
        initTopCard();
        initListView();
        
        Stats.doEventStatistics(StatsType.action, "MissionView");
        UMGameAgent.onEvent(this, "MissionView");
        // Prefetch in cache mode: onSuccess only stores the JSON, so later taps can start
        // downloads without waiting for a request.
        currentDownloadMode = DOWNLOAD_MISSION_CACHE_MODE;
        getMissionList();
        
        // The market-rating dialog appears once the stored entry count reaches 10 and a lesson has
        // been finished; "has_asked_grade" is written only when the dialog is shown, so it is
        // never offered twice.
        try{
            boolean askedGrade = false;
            if(PreferenceUtil.contains("has_asked_grade"))
                askedGrade = PreferenceUtil.getBoolean("has_asked_grade",false);
            
            if(!askedGrade){
                int countEntry = PreferenceUtil.getInt("main_entry_count", 0);
                Logger.d(this, "Count: " + String.valueOf(countEntry));
                
                if (countEntry >= 10) {
                    if(PreferenceUtil.contains("has_finished_lesson") &&
                                PreferenceUtil.getBoolean("has_finished_lesson", false)){
                        ViewUtils.showMarketGradeDialog(this,ViewUtils.checkMarketMark(this));
                        PreferenceUtil.putBoolean("has_asked_grade", true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
    protected void onStop() {
        super.onStop();
        // The mission start dialog is dismissed whenever the activity stops, so it does not stay
        // up over the list when the user returns.
        if (missionStartDialog != null) {
            missionStartDialog.dismiss();
        }

    }

    /**
     * Works on the missions in the order LessonCenter returns them. If the level is unlocked and
     * every mission is locked, the first mission is unlocked in storage and in memory. Otherwise,
     * the first mission with score 0 or less decides the outcome: if it is already unlocked,
     * nothing changes; if locked, it is unlocked in memory only. For example, scores [80, 60, 0
     * locked, 0 locked] unlock only the third mission, and missions with a positive score are
     * skipped.
     */
    private void checkIfFirstEnterJustUnlockLevel() {
        LessonCenter lc = new LessonCenter();
        mMissionList = lc.getMissionsByLevelId(mContext, mCurLevelId);
        mCurLevelLesson = lc.getSingleLessonById(this, mCurLevelId);
        
        boolean allMissionLocked = true;
        for (LessonItemInfo item : mMissionList) {
            if (!item.isLocked()) {
                allMissionLocked = false;
                break;
            }
        }
        if (mMissionList != null && mMissionList.size() > 0 && !mCurLevelLesson.isLocked() && allMissionLocked) {
            lc.unlockLesson(this, mMissionList.get(0).getId());
            mMissionList.get(0).unlock();
        } else if (!allMissionLocked) {
            for (LessonItemInfo item : mMissionList) {
                if (item.getScore() <= 0 && !item.isLocked()) {
                    break;
                } else if (item.getScore() <= 0 && item.isLocked()) {
                    item.unlock();
                    break;
                }
            }
        }
    }

    /**
     * Counts as downloaded only when the stored record has downloadStatus above 0 and the file
     * data/<level>/<mission>/<mission>.json exists as a regular file, so a record whose files were
     * deleted reads as not downloaded.
     */
    private boolean isMissionDataDownloaded(String levelId, String missionId) {
        boolean downloaded = false;
        LessonCenter lc = new LessonCenter();
        LessonItemInfo info = lc.getSingleItemById(this, missionId);
        if (info != null && info.getDownloadStatus() > 0) {
            File missionData = new File(FileUtils.toSDCardPath("BBEnglish/data/" + levelId + "/" + missionId + "/" + missionId + ".json"));
            if (missionData.exists() && !missionData.isDirectory()) {
                downloaded = true;
            }
        }
        return downloaded;
    }

    /**
     * Cases are tried in order: a download in progress, missing data, locked, unlocked. The data
     * check comes before the lock check, so a locked mission without data is offered for download
     * rather than reported as locked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        
        LessonItemInfo info = (LessonItemInfo) parent.getItemAtPosition(pos);
        Logger.d(mContext, "mPopupItemListener position: " + pos 
                + " name: " + info.getTitleChs() 
                + " id: " + info.getId() 
                + " updateTag: " + info.getDownloadStatus()
                + " downloadProgress: " + info.getDownloadProgress());
        
        // 关卡正在下载
        if (info.getDownloadProgress() > 0 && info.getDownloadProgress() < 100) {
            Toaster.toast(this, "正在下载，请稍候");
        } 
        //下载进度不足100%且没有下载状态，或数据不存在，当成未下载处理
        else if(((info.getDownloadProgress() != 100 && info.getDownloadStatus() == 0)  || !isMissionDataDownloaded(mCurLevelId, info.getId()))){
            // A second tap on a mission already in the batch queue or already tapped is rejected,
            // so the same zip is never requested twice.
            if (mDownloadJsonList != null
                    && mDownloadJsonList.size() > 0) {
                for (DownloadItem item : mDownloadJsonList) {
                    if (item.getId().equals(info.getId())) {
                        Toaster.toast(mContext, "该关卡正在下载");
                        return;
                    }
                }
            }
            if (mClickDownloadedMap != null && mClickDownloadedMap.size() > 0
                    && mClickDownloadedMap.containsKey(info.getId())) {
                Toaster.toast(mContext, "该关卡正在下载");
                return;
            }
            
            if(!NetWorkUtils.isNetworkAvailable(this)){
                Toaster.toast(this, "请连接网络"); 
                return ;
            }
            
            // Recorded before any request, because when the list must first be fetched, onSuccess
            // starts every id found in this map.
            mClickDownloadedMap.put(info.getId(), "");
            // With the list JSON cached, the download starts at once. Otherwise the list is
            // fetched, and onSuccess starts every mission recorded in mClickDownloadedMap.
            if(currentMissionListJson != null){ 
                startDownloadSingleMission(currentMissionListJson,info.getId());
            } else {
                currentMissionId = info.getId();
                currentDownloadMode = DOWNLOAD_SINGLE_MODE;
                getMissionList();
            }
            updateDownloadProgress();
            // The row is switched to progress 0 at once, so a further tap on it reaches the
            // duplicate checks above.
            mAdapter.notifyDataChanged(info.getId(), 0);
            Stats.doEventStatistics(StatsType.click, "oneMissionDown");
            UMGameAgent.onEvent(this, "oneMissionDown");
        }
        // 关卡还未解锁
        else if (info.isLocked()) {
            // 解锁逻辑写在MissionListActivity的onCreate方法中
            Toaster.toast(mContext, "该关卡还未解锁");
            Stats.doEventStatistics(StatsType.click, "missionUnlock");
            UMGameAgent.onEvent(this, "missionUnlock");
        } 
        // 关卡已解锁
        else if (!info.isLocked()) {
            
            // mission_index is the adapter count minus the row position because the list is shown
            // reversed: with 10 missions, the row at position 0 is mission 10.
            if(mAdapter.isNextMission(pos)){
                // Popup the dialog
                missionStartDialog = new MissionStartDialog(this, R.style.MyDialog,
                        mAdapter.getCount()-pos, info.getId(),mCurLevelId,info);
                missionStartDialog.setFromList(true);
                missionStartDialog.show();
            }else{
                // Missions of level type "pronunciation" open InfoFlowQuestionActivity directly;
                // every other type goes through ActivityUtils.
                if("pronunciation".equals(info.getLevelType())){
                    Intent i = new Intent(this,InfoFlowQuestionActivity.class);
                    i.putExtra("mission_index", mAdapter.getCount()-pos);
                    i.putExtra("mission_id", info.getId());
                    i.putExtra("level_id", mCurLevelId);
                    startActivity(i);
                }else{
                    ActivityUtils.startQuestionTrainActivity(this, mAdapter.getCount()-pos, info.getId(), mCurLevelId);
                }
               
            }
            
            LessonCenter.updateScoreUpdateTime(this, mCurLevelId);
            Stats.doEventStatistics(StatsType.click, "MissionStartBtn");
            UMGameAgent.onEvent(this, "MissionStartBtn");
        }
    }

    @Override
    public void onClick(View view) {
        // The download button's tag switches between "stopped" and "started"; in each state a tap
        // first opens a confirmation overlay instead of acting at once.
        switch (view.getId()) {
        
        case R.id.mission_list_download_btn:
            Stats.doEventStatistics(StatsType.click, "downloadAllBtn");
            UMGameAgent.onEvent(this, "downloadAllBtn");
            
            // A confirmation left over from earlier is dropped, so the list work below only fills
            // the queue and starts nothing until the user confirms in the new overlay.
            userHasConfirmDownload = false;
            if ("stopped".equals(view.getTag())) {
                Logger.d(mContext, "start all tasks!");
                
                if(!NetWorkUtils.isNetworkAvailable(this)){
                    Toaster.toast(this, "请连接wifi网络"); 
                    return ;
                }
                
                // On Wi-Fi the Wi-Fi overlay is chosen; on any other available network, the
                // mobile-data one.
                if(NetWorkUtils.isConnectWifi(this))
                    popAskWindow(WIFI_DOWNLOAD_ALL);
                else if(NetWorkUtils.isNetworkAvailable(this))
                    popAskWindow(NET3G_DOWNLOAD_ALL);
                
                // The queue and its total size are computed while the overlay is open; with no
                // cached list, DOWNLOAD_ALL_MODE makes onSuccess do the same once the list
                // arrives.
                if(currentMissionListJson != null){
                    startDownloadAllMission(currentMissionListJson);
                    updateDownloadProgress();
                } else {
                    currentDownloadMode = DOWNLOAD_ALL_MODE;
                    getMissionList();
                }
                    
                
            } else if ("started".equals(view.getTag())) {
                Logger.d(mContext, "stop all tasks!");
                
                popAskWindow(CANCEL_ALL);
            }
            break;

        case R.id.mission_list_close_btn:
            Stats.doEventStatistics(StatsType.click, "missionListClose");
            UMGameAgent.onEvent(this, "missionListClose");
            finish();
            break;

        case R.id.alert_dialog_positive_btn:
            // The queue is not built yet while the size is still being computed, so confirming now
            // would start nothing; the overlay stays open.
            if(isDataCalculating){
                //正在拉取服务器数据 直接返回
                Toaster.toast(this, R.string.data_calculating);
                break;
            }
            
            int popupType = (Integer) mAskWindow.getTag();
            mAskWindow.setVisibility(View.GONE);
            
            if(WIFI_DOWNLOAD_ALL == popupType || NET3G_DOWNLOAD_ALL == popupType){       
                if(WIFI_DOWNLOAD_ALL == popupType){
                    Stats.doEventStatistics(StatsType.click, "MissionDownLoadAllWifi");
                    UMGameAgent.onEvent(this, "MissionDownLoadAllWifi");
                }else if(NET3G_DOWNLOAD_ALL == popupType){
                    Stats.doEventStatistics(StatsType.click, "MissionDownLoadAll3g");
                    UMGameAgent.onEvent(this, "MissionDownLoadAll3g");
                }
                Logger.d(this, "alert_dialog_positive_btn DOWNLOAD_ALL");
                // The flag is set under the lock so that, if startDownloadAllMission rebuilds the
                // queue afterwards, it also starts the head; here the current head is started
                // directly.
                synchronized(lock){
                    userHasConfirmDownload  = true;
                    mAdapter.preDownloadAll();
                    
                    if (mDownloadJsonList != null
                            && mDownloadJsonList.size() > 0) {
                        DownloadItem item = mDownloadJsonList.get(0);
                        try {
                            JSONObject param = new JSONObject();
                            param.put("url", item.getDownloadUrl());
                            param.put("path", DOWNLOAD_PATH_PREFFIX + item.getId() + ZIP_SUFFIX);
                            param.put("name", item.getId());
                            param.put("level", mCurLevelId);
                            // Only batch requests carry mode "all"; single downloads in
                            // startDownloadSingleMission omit it.
                            param.put("mode", "all");
                            param.put("version", item.getVersion());
                            
                            mCurDownloadTask = BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(
                                    this, HttpMethodId.DOWNLOAD_MISSION_DATA, param, false, null), mUIHandler);
                            
                            updateDownloadProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The button becomes "pause all", so its next tap opens the CANCEL_ALL
                        // overlay.
                        mDownloadAllBtn.setTag("started");
                        mDownloadAllBtn.setText("全部暂停");
                        mDownloadAllBtn.setVisibility(View.VISIBLE);
                    } else {
                        Toaster.toast(mContext, "下载地址获取失败");
                        mAdapter.cancelDownloadAll();
                    }
                }
            }
            else if(CANCEL_ALL == popupType){
                Logger.d(this, "alert_dialog_positive_btn CANCEL_ALL");
                // Clearing the queue together with the cancel leaves case 7 of mUIHandler nothing
                // to continue with.
                if(mCurDownloadTask != null){
                    mCurDownloadTask.cancel(true);
                    mDownloadJsonList.clear();
                }
                
                mDownloadAllBtn.setTag("stopped");
                mDownloadAllBtn.setText("全部开始");
            }
            
            break;
        case R.id.alert_dialog_negative_btn:
            Logger.d(this, "alert_dialog_negative_btn");
            int popupTypeCancel = (Integer) mAskWindow.getTag();
            mAskWindow.setVisibility(View.GONE);
            
            // Declining a download-all overlay drops the queue computed for it, so nothing starts,
            // and the button is shown again.
            if(WIFI_DOWNLOAD_ALL == popupTypeCancel || NET3G_DOWNLOAD_ALL == popupTypeCancel){
                if (mDownloadJsonList != null && mDownloadJsonList.size() > 0) {
                    mDownloadJsonList.clear();
                }
                mDownloadAllBtn.setVisibility(View.VISIBLE);
                
                if(WIFI_DOWNLOAD_ALL == popupTypeCancel){
                    Stats.doEventStatistics(StatsType.click, "MissionDownLoadAllCancelWifi");
                    UMGameAgent.onEvent(this, "MissionDownLoadAllCancelWifi");
                }else if(NET3G_DOWNLOAD_ALL == popupTypeCancel){
                    Stats.doEventStatistics(StatsType.click, "MissionDownLoadAllCancel3g");
                    UMGameAgent.onEvent(this, "MissionDownLoadAllCancel3g");
                }
            }
            
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean forbidSystemVoiceChange = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAskWindow == null || mAskWindow.getVisibility() != View.VISIBLE) {
                finish();
            } else {
                mAskWindow.setVisibility(View.GONE);
            }
        }else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            forbidSystemVoiceChange = true;
        }
        return !forbidSystemVoiceChange;
    }

    /**
     * Sends at most one mission-list request at a time; the level parameter joins the parsed
     * lesson and level with a dash, so lesson 3, level 2 gives "3-2".
     */
    private void getMissionList(){
        try{
            //防止重复拉关卡列表
            if(!isMissionDataLoading){
                LessonId lessonId = new LessonId().parse(mCurLevelId);
                JSONObject param = new JSONObject();
                param.put("uid", UserCenter.getInstance().getUserId());
                param.put("level", lessonId.getLesson() + "-" + lessonId.getLevel());
                // Set just before sending, so a failure while building the parameters leaves it
                // false through the catch below.
                isMissionDataLoading = true;
                BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(
                        this, HttpMethodId.GET_MISSION_LIST, param, false,this));
            }
        } catch (Exception e) {
            isMissionDataLoading = false;
            e.printStackTrace();
        }
    }
    
    /**
     * Searches the server array for the matching id and requests that one zip. If no entry
     * matches, nothing is requested and the id stays in mClickDownloadedMap. A JSON error clears
     * all pending download state through notifyDownloadFailed.
     */
    private void startDownloadSingleMission(JSONObject json,String missionId){     
        try {
            JSONArray array = json.getJSONArray("array");
            for (int i = 0; i < array.length(); i++) {
                DownloadItem item = new DownloadItem().fromJson((JSONObject) array.get(i));
                if(item.getId().equals(missionId)){
                    JSONObject param = new JSONObject();
                    param.put("url", item.getDownloadUrl());
                    param.put("path", DOWNLOAD_PATH_PREFFIX + item.getId()  + ZIP_SUFFIX);
                    param.put("level", mCurLevelId);
                    param.put("name", item.getId());
                    param.put("version", item.getVersion());    
                    mCurDownloadTask = BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(
                            this, HttpMethodId.DOWNLOAD_MISSION_DATA, param, false, null), mUIHandler);
                    break;
                }
            }
            
        } catch (Exception e) {
            Toaster.toast(mContext, "下载失败");
            notifyDownloadFailed();
        }
        
    }
    
    /**
     * Builds the batch queue from server entries whose stored downloadStatus is 0, leaving out ids
     * already tapped for single download. It totals their sizes for the overlay, then starts the
     * queue head only if a confirmation is pending.
     */
    private void startDownloadAllMission(JSONObject json){
        try {
            List<DownloadItem> serverDownloadItemList = new ArrayList<DownloadItem>();
            JSONArray array = json.getJSONArray("array");
            for (int i = 0; i < array.length(); i++) {
                DownloadItem item = new DownloadItem().fromJson((JSONObject) array.get(i));
                serverDownloadItemList.add(item);
            }
            
            // 未下载的db item
            Map<String, String> unDownloadedDBItemMap = new HashMap<String, String>();
            for (LessonItemInfo item : mMissionList) {
                if (0 == item.getDownloadStatus()) {
                    unDownloadedDBItemMap.put(item.getId(), "");
                }
            }
            
            //未下载的db item & 服务器item＝＝》 需要下载的item
            int allZipSize = 0;
            List<DownloadItem> needDownloadItemList = new ArrayList<DownloadItem>();
            for (DownloadItem item : serverDownloadItemList) {
                if (unDownloadedDBItemMap.containsKey(item.getId()) && !mClickDownloadedMap.containsKey(item.getId())) {
                    needDownloadItemList.add(item);
                    // Sizes are strings parsed as ints and summed; an entry that does not parse
                    // sends control to the outer catch, which cancels everything.
                    allZipSize += Integer.parseInt(item.getSize());
                }
            }
            
            if (mAskWindow.getVisibility() == View.VISIBLE) {
                isDataCalculating = false;
                // Shown in MB with two decimals: sizes 524288 and 1048576 sum to 1572864, which is
                // 1.50 MB.
                float size = (float)allZipSize / (1024 * 1024);
                TextView tips = (TextView) mAskWindow.findViewById(R.id.alert_dialog_tips_text);
                tips.setText("(共" + String.format("%.2f", size) + "MB)");
            }
            
            // The queue is replaced, not appended, so repeated computations never duplicate
            // entries.
            synchronized (lock) {
                mDownloadJsonList.clear();
                mDownloadJsonList.addAll(needDownloadItemList);
                //防止下载队列清空后  任然开始下载
                if(hasConfirmDownload()){
                    if (mDownloadJsonList != null && mDownloadJsonList.size() > 0) {
                        DownloadItem item = mDownloadJsonList.get(0);
                        try {
                            JSONObject param = new JSONObject();
                            param.put("url", item.getDownloadUrl());
                            param.put("path", DOWNLOAD_PATH_PREFFIX + item.getId() + ZIP_SUFFIX);
                            param.put("name", item.getId());
                            param.put("level", mCurLevelId);
                            param.put("mode", "all");
                            param.put("version", item.getVersion());
                            
                            mCurDownloadTask = BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(
                                this, HttpMethodId.DOWNLOAD_MISSION_DATA, param, false, null), mUIHandler);
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toaster.toast(mContext, "下载失败");
                            mAdapter.cancelDownloadAll();
                        }
                    } else {
                        Toaster.toast(mContext, "下载地址获取失败");
                        mAdapter.cancelDownloadAll();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.toast(mContext, "下载失败");
            notifyDownloadFailed();
        }
    }

    @Override
    public void onSuccess(HttpMethodId method, JSONObject json) {
        if(json != null){
            currentMissionListJson = json;
            isMissionDataLoading = false;
            Logger.d(this, "onSuccess: " + json.toString());
            if(currentDownloadMode != DOWNLOAD_MISSION_CACHE_MODE){
               // Iterates over a copy of the key set because a failed start calls
               // notifyDownloadFailed, which clears the map during the loop.
               for (String missionId : new ArrayList<String>(mClickDownloadedMap.keySet())) {
                   startDownloadSingleMission(json, missionId);
               }
            }
            if(currentDownloadMode == DOWNLOAD_SINGLE_MODE){
               updateDownloadProgress();
            }else if(currentDownloadMode == DOWNLOAD_ALL_MODE){
                startDownloadAllMission(json);
                updateDownloadProgress();
            }
        }
    }

    /**
     * Resets adapter rows, the batch queue and the set of tapped ids together, so a later tap or
     * "download all" starts from a clean state.
     */
    private void notifyDownloadFailed() {
        mAdapter.cancelDownloadAll();
        mDownloadJsonList.clear();
        mClickDownloadedMap.clear();
    }
    
    @Override
    public void onFail(HttpMethodId method, JSONObject json) {
        isMissionDataLoading = false;
        // The failure is reported only when the user asked for a download and the failed call is
        // the mission-list request; the silent prefetch from onCreate fails quietly.
        if(currentDownloadMode != DOWNLOAD_MISSION_CACHE_MODE && HttpMethodId.GET_MISSION_LIST.toString().equals(method.toString())){
            Toaster.toast(mContext, "下载地址获取失败");
            notifyDownloadFailed();
        }
    }

    @Override
    public void onProgress(HttpMethodId method, int progress) {
    }
    
    @Override
    public void onTimeOut(HttpMethodId method, JSONObject json) {
    	isMissionDataLoading = false;
    	// Handled the same way as onFail: the loading flag is cleared, and the user is told only
    	// when a download was waiting on the list.
    	if(currentDownloadMode != DOWNLOAD_MISSION_CACHE_MODE && HttpMethodId.GET_MISSION_LIST.toString().equals(method.toString())){
            Toaster.toast(mContext, "下载地址获取失败");
            notifyDownloadFailed();
    	}
    }

    /**
     * Reverses the missions for display, then sets the progress bar and icon. The progress bar
     * shows unlocked missions with a positive score as a percentage: 3 of 8 gives 37.5. The button
     * label depends on how many missions have downloadStatus above 0.
     */
    private void initTopCard() {
        mDownloadStatusText = (TextView) findViewById(R.id.mission_list_download_text);
        mCloseBtn = (ImageButton) findViewById(R.id.mission_list_close_btn);
        mCloseBtn.setOnClickListener(this);
        mDownloadAllBtn = (Button) findViewById(R.id.mission_list_download_btn);
        mDownloadAllBtn.setOnClickListener(this);
        mTitleView = (TextView) findViewById(R.id.mission_list_title);
        
        mLessonIcon = (ImageView) findViewById(R.id.mission_list_icon);
        mProgressView = (LessonStatusView) findViewById(R.id.mission_list_progress);
        mTitleView = (TextView) findViewById(R.id.mission_list_title);
        // The reversed list is the one handed to the adapter in initListView, so row positions
        // count from the last mission.
        if (mMissionList != null && mMissionList.size() > 0) {
            Collections.reverse(mMissionList);
        }
        
        //获取已解锁且有分数的关卡数量
        unlockNum = 0;
        for(LessonItemInfo item:mMissionList){
            if(!item.isLocked() && item.getScore() > 0){
                unlockNum++;
            }
        }
        
        float progress;
        if(mMissionList.size() == 0){
            progress = 0;
        } else {
            progress = (float)unlockNum * 100 / mMissionList.size();
        }
        mProgressView.setProgress(progress);
        
        int resId = RenderResGenerator.generateLockTagResId(mCurLevelLesson.getLockTag());
        // -1 means no built-in image for this lock tag, so the icon is loaded through the image
        // loader from a png of that name in the json folder.
        if (resId == -1) {
            String imgUri = "file://"
                    + FileUtils.toSDCardPath("BBEnglish/json/") + mCurLevelLesson.getLockTag() + ".png";
            File f = new File(imgUri);
            Logger.d(mContext, "imgUri: " + imgUri + " exist: " + f.exists());
            imageLoader.displayImage(imgUri, mLessonIcon);
        } else {
            mLessonIcon.setImageResource(resId);
        }
        mTitleView.setText(mCurLevelLesson.getTitleChs());

            int downloadedNum = 0;
            for (LessonItemInfo item : mMissionList) {
                if (item.getDownloadStatus() > 0) {
                    downloadedNum++;
                }
            }
            // An empty list gives 0 == 0 here, so the button and status text are hidden.
            if (downloadedNum == mMissionList.size()) {
                // 全部下载完成
                mDownloadAllBtn.setVisibility(View.GONE);
                mDownloadStatusText.setVisibility(View.GONE);
            } else if (downloadedNum > 0 && downloadedNum < mMissionList.size()) {
                mDownloadAllBtn.setVisibility(View.VISIBLE);
                mDownloadAllBtn.setText("继续下载");
                mDownloadStatusText.setVisibility(View.GONE);
            } else if (downloadedNum == 0) {
                mDownloadAllBtn.setVisibility(View.VISIBLE);
                mDownloadAllBtn.setText("下载全部关卡");
                mDownloadStatusText.setVisibility(View.GONE);
            }
    }
    
    /**
     * Both counts come from the adapter, so they follow the rows' current download state rather
     * than storage.
     */
    private void updateDownloadProgress() {
        int downloadedNum = mAdapter.getDownloadedMissionNum();
        int totalNum = mAdapter.getCount();
        // While downloads are pending, the "downloaded x/y" text is shown, and the button is
        // hidden unless download-all has started.
        if (downloadedNum == totalNum) {
            mDownloadAllBtn.setVisibility(View.GONE);
            mDownloadStatusText.setVisibility(View.GONE);
        } else {
            mDownloadAllBtn.setVisibility("started".equals(mDownloadAllBtn.getTag()) ? View.VISIBLE : View.GONE);
            mDownloadStatusText.setVisibility(View.VISIBLE);
            
            String statusPreText =  "已下载";
            String statusMidText =  String.valueOf(downloadedNum);
            String statusPostText = "/" + String.valueOf(totalNum) + "个关卡";
            SpannableString statusText = new SpannableString(statusPreText + statusMidText + statusPostText);
            // The downloaded count gets its own color: with 3 of 10 the text is "已下载3/10个关卡", and
            // the middle span covers characters 3 to 4, that is, the "3".
            statusText.setSpan(new ForegroundColorSpan(0xFF545454), 0, statusPreText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setSpan(new ForegroundColorSpan(0xFF7ECC3C), statusPreText.length(), statusPreText.length() + statusMidText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setSpan(new ForegroundColorSpan(0xFF545454), statusPreText.length() + statusMidText.length(),
                    statusPreText.length() + statusMidText.length() + statusPostText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            mDownloadStatusText.setText(statusText);
        }

    }
    
    /**
     * Called after one download ends or fails: the status text is hidden, and the button reads
     * "continue" unless every mission is downloaded.
     */
    private void singleDownloadFinished(){
        int downloadedNum = mAdapter.getDownloadedMissionNum();
        int totalNum = mAdapter.getCount();
        if (downloadedNum == totalNum) {
            mDownloadAllBtn.setVisibility(View.GONE);
            mDownloadStatusText.setVisibility(View.GONE);
        } else {
            mDownloadAllBtn.setText("继续下载");
            mDownloadAllBtn.setVisibility(View.VISIBLE);
            mDownloadStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls to count minus scored missions minus 2, clamped at 0: 10 missions with 3 scored
     * select row 5, while 2 missions with 1 scored would give -1 and select row 0.
     */
    private void initListView() {

        mListView = (ListView) findViewById(R.id.mission_list_view);
        mAdapter = new MissionListAdapter(this, mMissionList);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        
        int selectionPos = mAdapter.getCount() - unlockNum -2;
        if(selectionPos < 0 ) selectionPos = 0;
        mListView.setSelection(selectionPos);
    }
    
    /**
     * Any earlier overlay is detached from its parent before a new one is built, so only one is
     * ever attached. The type is stored as the tag for onClick to read back. Both buttons route to
     * this activity's onClick, and download types show a size placeholder until
     * startDownloadAllMission fills it in.
     */
    private void popAskWindow(int type) {
        if (mAskWindow != null && mAskWindow.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAskWindow.getParent()).removeView(mAskWindow);
        }
        mAskWindow = new RelativeLayout(mContext);
        mAskWindow.setTag(type);
    
        LayoutInflater inflater  =(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.download_ask_dialog, mAskWindow, true);
    
        LinearLayout positiveBtn = (LinearLayout) mAskWindow.findViewById(R.id.alert_dialog_positive_btn);
        LinearLayout negativeBtn = (LinearLayout) mAskWindow.findViewById(R.id.alert_dialog_negative_btn);
        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
        
        if (WIFI_DOWNLOAD_ALL == type) {
            isDataCalculating = true;
            TextView text = (TextView) mAskWindow.findViewById(R.id.alert_dialog_text);
            TextView tips = (TextView) mAskWindow.findViewById(R.id.alert_dialog_tips_text);
            
            text.setText("现在下载所有课程？");
            tips.setText("(计算数据大小...)");
        } else if (CANCEL_ALL == type) {
            TextView text = (TextView) mAskWindow.findViewById(R.id.alert_dialog_text);
            text.setText("暂停所有下载任务？");
        } else if (NET3G_DOWNLOAD_ALL == type) {
            isDataCalculating = true;
            TextView text = (TextView) mAskWindow.findViewById(R.id.alert_dialog_text);
            TextView tips = (TextView) mAskWindow.findViewById(R.id.alert_dialog_tips_text);
            
            text.setText("2G/3G状态，\n继续下载所有课程？");
            tips.setText("(计算数据大小...)");
        }
        
        // Added to the decor view rather than the content layout, so the overlay covers the whole
        // window.
        addViewInWindowTop(mAskWindow);
        mAskWindow.setVisibility(View.VISIBLE);
    }
    
    /**
     * The view is added only when the decor view is a ViewGroup; otherwise the call does nothing.
     */
    public void addViewInWindowTop(View view){
        View decorView = this.getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            ((ViewGroup)decorView).addView(view);
        }
    }
    
    /**
     * Created during construction on the activity's thread, so download callbacks update views
     * there. The codes follow the log labels: -1 DOWN_FAILED, 0 DOWN_BEGIN, 1 progress, 2
     * DOWN_END, 3 DOWN_PAUSE, 5 COMPRESS_END, 6 COMPRESS_ERR, 7 CONTINUE_NEXT. For codes 5 and 7,
     * arg2 carries the version stored with compareAndSetUpdateTag.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case -1:
                // A failed download aborts everything pending, the batch and the tapped ids alike,
                // and resets the button to the "stopped" state.
                Logger.d(mContext, "DOWN_FAILED  " + " name: " + msg.obj);
                notifyDownloadFailed();
                mDownloadAllBtn.setTag("stopped");
                singleDownloadFinished();
                break;
            case 0:
                Logger.d(mContext, "DOWN_BEGIN  " + " name: " + msg.obj);
                mAdapter.notifyDataChanged((String) msg.obj, 0, msg.arg1);
                break;
            case 1:
                // name,progress
                mAdapter.notifyDataChanged((String) msg.obj, msg.arg1);
                break;
            case 2:
                Logger.d(mContext, "DOWN_END  " + " name: " + msg.obj);
                break;
            case 3:
                Logger.d(mContext, "DOWN_PAUSE  " + " name: " + msg.obj);
                
                break;
            case 5:
                Logger.d(mContext, "COMPRESS_END  " + " name: " + msg.obj + " version: " + msg.arg2);
                // The row is marked 100 first, and then the stored update tag and the adapter row
                // are set to the delivered version.
                mAdapter.notifyDataChanged((String)msg.obj, 100);

                LessonCenter lc = new LessonCenter();
                lc.compareAndSetUpdateTag(mContext, (String) msg.obj, msg.arg2);
                
                mAdapter.afterDownloadMission((String)msg.obj, msg.arg2);
                singleDownloadFinished();
                break;
            case 6:
                Logger.d(mContext, "COMPRESS_ERR  " + " name: " + msg.obj);
                notifyDownloadFailed();
                mDownloadAllBtn.setTag("stopped");
                singleDownloadFinished();
                
                
                break;
            case 7:
                Logger.d(mContext, "CONTINUE_NEXT  " + " name: " + msg.obj + " version: " + msg.arg2);
                mAdapter.notifyDataChanged((String) msg.obj, 100);
                // The iterator allows removal during the loop and drops every queue entry with the
                // finished id.
                Iterator<DownloadItem> iterator = mDownloadJsonList.iterator();
                while (iterator.hasNext()) {
                    DownloadItem e = iterator.next();
                    if (e.getId().equals(msg.obj)) {
                        iterator.remove();
                    }
                    
                }
                
                // The next request goes out before the finished mission is recorded; when the
                // queue is empty the batch simply ends.
                if (mDownloadJsonList.size() > 0) {
                    DownloadItem item = mDownloadJsonList.get(0);
                    Logger.d(mContext, "DOWNLOAD_MISSION_DATA: " + item.getId());
                    try {
                        JSONObject param = new JSONObject();
                        param.put("url", item.getDownloadUrl());
                        param.put("path", DOWNLOAD_PATH_PREFFIX + item.getId() + ZIP_SUFFIX);
                        param.put("name", item.getId());
                        param.put("level", mCurLevelId);
                        param.put("mode", "all");
                        param.put("version", item.getVersion());
                        Logger.d(mContext, "DOWNLOAD_MISSION_DATA param: " + param.toString());
                        mCurDownloadTask = BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(
                            mContext, HttpMethodId.DOWNLOAD_MISSION_DATA, param, false, null), mUIHandler);
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                LessonCenter lc2 = new LessonCenter();
                lc2.compareAndSetUpdateTag(mContext, (String)msg.obj, msg.arg2);
                mAdapter.afterDownloadMission((String)msg.obj, msg.arg2);
                // Refreshes the header count after each batch item, and hides the button and
                // status text once every row is downloaded.
                updateDownloadProgress();
                break;
            default:
                break;
            }
        };
    };
    
    /**
     * Returns the flag and clears it at once: after one confirmation, two calls return true and
     * then false.
     */
    public boolean hasConfirmDownload(){
        boolean isHasConfirm = userHasConfirmDownload;
        userHasConfirmDownload = false; 
        return isHasConfirm;
    }
}
