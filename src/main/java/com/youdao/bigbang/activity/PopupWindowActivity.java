/*
 * Shows the missions of one level as a paged popup grid and can download every mission's data
 * package, one after another. onCreate reads the level id, loads the missions and builds one
 * three-column GridView page per nine missions inside a horizontal scroller. The download-all
 * button switches on its "stopped"/"started" tag. From "stopped" it shows a confirm overlay and
 * requests the download list at the same moment, and the tap and the reply may arrive in either
 * order, so both paths meet under lock through userHasConfirmDownload and mMissionListPending.
 * After that, each finished package (handler code 7) starts the next one in mDownloadJsonList, and
 * progress messages are pushed into every page adapter.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.DownloadItem;
import com.youdao.bigbang.data.HttpRequestParam;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonId;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.interfaces.HttpListener;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.RenderResGenerator;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.view.HorizontalScrollView;
import com.youdao.bigbang.view.LessonStatusView;
import com.youdao.bigbang.view.PopupIndexView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopupWindowActivity extends Activity implements OnClickListener, HttpListener {
    /**
     * Declared as a float so that mMissionList.size() / APP_PAGE_SIZE in loadData is a floating
     * division that Math.ceil can round up. Integer division would drop a partly filled last page.
     */
    private static final float APP_PAGE_SIZE = 9;
    private static final int WIFI_DOWNLOAD_ALL = 0x1;
    private static final int NET3G_DOWNLOAD_ALL = 0x2;
    private static final int CANCEL_ALL = 0x3;
    private static final String ZIP_SUFFIX = ".zip";
    /**
     * Every package is written to this prefix plus "<id>.zip". For an item with id "m1", the path
     * is the prefix followed by "m1.zip".
     */
    private static final String DOWNLOAD_PATH_PREFFIX = FileUtils.toSDCardPath("/BBEnglish/temp/");
    private HorizontalScrollView mHScrollLayout = null;
    private PopupIndexView mPopupIndexView = null;
    private com.youdao.bigbang.view.LessonStatusView mCircleProgress = null;
    private TextView mProgressText = null;
    private LinearLayout mHeadArea = null;
    private LinearLayout mTailArea = null;
    /**
     * The number of grid pages, and therefore the number of PopupAdapter instances in
     * mPopupAdapterList.
     */
    private int mPopupPageNum = 0;
    /**
     * One adapter per page. Download progress is broadcast to all of them, because only the
     * adapter whose slice holds the id changes anything.
     */
    private List<PopupAdapter> mPopupAdapterList = new ArrayList<PopupAdapter>();
    private String mcurLevelId = null;
    private List<LessonItemInfo> mMissionList = null;
    private LessonItemInfo mCurLesson = null;
    /**
     * The overlay currently attached to the decor view. Its tag holds the prompt type that the
     * positive button acts on.
     */
    private RelativeLayout mAskWondow = null;
    /**
     * Set when the user confirms before the list reply has been handled. hasConfirmDownload reads
     * it and clears it, so only one path acts on a given confirmation.
     */
    private boolean userHasConfirmDownload = false;
    /**
     * True from the moment the list request is sent until a success, failure or timeout is
     * handled. While it is true, a confirmation with an empty queue is treated as "wait" instead
     * of "nothing to download".
     */
    private boolean mMissionListPending = false;
    private Button mDownloadAllBtn = null; 
    /**
     * The download in flight. Cancelling it stops the chain, because the next item is only started
     * from the completion message of this one.
     */
    private BigBangHttpAsyncClient.HttpRequestTask mCurDownloadTask = null;
    /**
     * Guards the confirmation flag, the pending flag and the queue while the confirm click and the
     * list callbacks race each other.
     */
    private final Object lock = new Object();
    /**
     * The queue of packages still to download. The head is always the item being fetched, and it
     * is removed only when code 7 reports that id.
     */
    private List<DownloadItem> mDownloadJsonList = new ArrayList<DownloadItem>();
    private Context mContext = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_popup_mission_list);
        // The level id comes from the launching intent. It is used both to load missions locally
        // and to build the "level" request parameter.
        mcurLevelId = getIntent().getStringExtra("level_id");   
        Logger.d(this, "levelId: " + mcurLevelId);
        initView();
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
        // Under the lock, the confirmation is dropped, the running download is cancelled and the
        // queue is emptied. A list reply that arrives late then has nothing to start.
        synchronized (lock) {
            userHasConfirmDownload = false;
            if (mCurDownloadTask != null) {
                mCurDownloadTask.cancel(true);
            }
            mDownloadJsonList.clear();
        }
        super.onDestroy();
    }

    private void initView() {     
        mHeadArea = (LinearLayout)findViewById(R.id.popup_head_area);
        mHeadArea.setOnClickListener(this);
        mTailArea = (LinearLayout)findViewById(R.id.popup_tail_area);
        mTailArea.setOnClickListener(this);
        mDownloadAllBtn = (Button)findViewById(R.id.download_all_button);
        mDownloadAllBtn.setOnClickListener(this);
        // loadData must run first. initTopView and initHScrollView read mMissionList, mCurLesson
        // and mPopupPageNum, which loadData fills.
        loadData();
        initTopView();
        initHScrollView();
    }
    
    /**
     * 加载关卡数据
     */
    private void loadData() {
        LessonCenter lc = new LessonCenter();
        mMissionList = lc.getMissionsByLevelId(mContext, mcurLevelId);
        // Pages are rounded up. For example, 10 missions give ceil(10 / 9.0) = 2 pages, and 9
        // missions give exactly 1.
        mPopupPageNum=(int) Math.ceil(mMissionList.size()/APP_PAGE_SIZE);
        mCurLesson = lc.getSingleLessonById(this, mcurLevelId);
    }
    
    private void initTopView() {
        TextView levelTitle = (TextView)findViewById(R.id.level_title);
        levelTitle.setText(mCurLesson.getTitleChs());
        mCircleProgress = (LessonStatusView)findViewById(R.id.mission_list_circle_progress);
        mProgressText = (TextView) findViewById(R.id.mission_list_progress_text);
        int unlockNum = 0;
        for (LessonItemInfo item : mMissionList) {
            if (!item.isLocked()) {
                unlockNum++;
            }
        }
        // Progress is the integer percentage of unlocked missions. For example, 4 of 9 unlocked
        // gives 400 / 9 = 44, shown as "4/9". An empty list gives 0 instead of dividing by zero.
        int progress = mMissionList.size() == 0 ? 0 : unlockNum*100/mMissionList.size();
        mProgressText.setText(unlockNum+ "/" +mMissionList.size());
        mCircleProgress.resetBgColorAndProgress(-2959266, progress);
    }

    private void initHScrollView() {
        mPopupIndexView = (PopupIndexView) findViewById(R.id.popup_index_layout);
        mHScrollLayout = (HorizontalScrollView) findViewById(R.id.popup_launcher_layout);
        mPopupIndexView.setPageCount(mPopupPageNum);
        mHScrollLayout.setPointView(mPopupIndexView);        
        // Each page gets its own adapter, sliced from the same mission list by page index, and the
        // same item listener.
        for(int i = 0; i<mPopupPageNum;i++){
            GridView page = new GridView(this);
            PopupAdapter adapter = new PopupAdapter(this, mMissionList, i);
            mPopupAdapterList.add(adapter);
            page.setHorizontalSpacing(0);
            page.setVerticalSpacing(0);
            page.setAdapter(adapter);
            page.setNumColumns(3);
            page.setOnItemClickListener(mPopupItemListener);
            mHScrollLayout.addView(page);
        }
    }

    /**
     * Holds one page's slice of the mission list and renders each mission as a square cell. The
     * cell shows a lock, a numbered coloured circle with up to three stars, or a download progress
     * bar.
     */
    public class PopupAdapter extends BaseAdapter{
        public static final int APP_PAGE_SIZE = 9;
        private Context mContext;
        private List<LessonItemInfo> mList;
        public PopupAdapter(Context context ,List<LessonItemInfo> list,int page) {
            mContext = context ;
            mList = new ArrayList<LessonItemInfo>();
            // The slice runs from page*9 up to, but not including, page*9 + 9, and stops early at
            // the end of the list. For 10 missions, page 1 holds only index 9.
            int i = page * APP_PAGE_SIZE;
            int iEnd = i + APP_PAGE_SIZE;
            while (i < list.size() && i < iEnd) {
                mList.add(list.get(i));
                i++;
            }
        }
        
        /**
         * Resets every item on this page to progress 0 before a download-all run. A redraw then
         * starts from zero.
         */
        public void preDownloadAll(){
            for (LessonItemInfo info : mList) {
                info.setDownloadProgress(0);
            }
            notifyDataSetChanged();
        }
        
        /**
         * Called for the download-begin message. It also records the package size carried in the
         * message's arg1. Only the first matching id is changed, but the grid is redrawn in every
         * case.
         */
        public void notifyDataChanged(String id, int progress, long size) {
            for (LessonItemInfo item : mList) {
                if (item.getId().equals(id)) {
                    item.setDownloadProgress(progress);
                    item.setFileSize(size);
                    break;
                }
            }
            notifyDataSetChanged();
        }
       
        /**
         * Called for progress and completion messages. An id that is not on this page leaves the
         * data unchanged, yet notifyDataSetChanged still runs.
         */
        public void notifyDataChanged(String id, int progress) {
            for (LessonItemInfo item : mList) {
                if (item.getId().equals(id)) {
                    item.setDownloadProgress(progress);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return  position;
        }

        /**
         * Lights the first num stars and greys the rest. For example, a score of 2 gives yellow,
         * yellow, gray, and a score of 0 or less gives all gray.
         */
        private void setStarNum(ViewHolder holder, int num) {
            if (holder != null) {
                if (num >= 1) {
                    holder.star1.setBackgroundResource(R.drawable.mission_star_yellow);
                } else {
                    holder.star1.setBackgroundResource(R.drawable.mission_star_gray);
                }
                if (num >= 2) {
                    holder.star2.setBackgroundResource(R.drawable.mission_star_yellow);
                } else {
                    holder.star2.setBackgroundResource(R.drawable.mission_star_gray);
                }
                if (num >= 3) {
                    holder.star3.setBackgroundResource(R.drawable.mission_star_yellow);
                } else {
                    holder.star3.setBackgroundResource(R.drawable.mission_star_gray);
                }
            }
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A recycled view keeps its holder in its tag. Only a fresh view is inflated and has
            // its children looked up.
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_item, null);
                ViewHolder holder = new ViewHolder();
                holder.progressBg = (LessonStatusView)convertView.findViewById(R.id.mission_status_bg);
                holder.index = (TextView)convertView.findViewById(R.id.mission_index_text);
                holder.downloadIcon = (ImageView)convertView.findViewById(R.id.mission_download_icon);
                holder.lockIcon = (ImageView)convertView.findViewById(R.id.mission_lock_icon);
                holder.starLayout = (LinearLayout) convertView.findViewById(R.id.mission_star_layout);
                holder.star1 = (ImageView)convertView.findViewById(R.id.mission_star_1);
                holder.star2 = (ImageView)convertView.findViewById(R.id.mission_star_2);
                holder.star3 = (ImageView)convertView.findViewById(R.id.mission_star_3);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.mission_download_progress_bar);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder)convertView.getTag();   
            // The number is the position within this page, so the first cell of the second page
            // also shows "1".
            holder.index.setText(Integer.toString(pos + 1));
            int gridViewWidth = parent.getWidth();
            // Each cell is made square at a third of the grid's current width. A 900-pixel grid
            // gives 300 by 300 cells to match the three columns.
            GridView.LayoutParams param = new GridView.LayoutParams(gridViewWidth/3, gridViewWidth/3);
            convertView.setLayoutParams(param);
            // A locked mission shows only the lock icon. An unlocked one shows its number, a
            // position-based circle colour and its stars.
            if (mList.get(pos).isLocked()) {
                holder.progressBg.resetBgColorAndProgress(0xFFE1E5E4, 0);
                holder.index.setVisibility(View.GONE);
                holder.starLayout.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.progressBg.resetBgColorAndProgress(RenderResGenerator.generateCircleColor(pos, 1), 0);
                holder.index.setVisibility(View.VISIBLE);
                holder.starLayout.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.GONE);
                setStarNum(holder, mList.get(pos).getScore());
                holder.lockIcon.setVisibility(View.GONE);
            }
            // The progress bar is hidden again at 100. At any value between 1 and 99 it shows that
            // value. At 0 it is left as the recycled view had it.
            if (mList.get(pos).getDownloadProgress() > 0) {
                if ((100 == mList.get(pos).getDownloadProgress()) || (mList.get(pos).getDownloadProgress() < 0)) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.starLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(mList.get(pos).getDownloadProgress());
                }
            }
            return convertView;
        }
        class ViewHolder{
            LessonStatusView progressBg;
            TextView index;
            ImageView downloadIcon = null;
            ImageView lockIcon = null;
            ImageView star1 = null;
            ImageView star2 = null;
            ImageView star3 = null;
            LinearLayout starLayout = null;
            ProgressBar progressBar = null;
        }
    }
    
    /**
     * Returns true for a missing or empty list. Otherwise it returns false as soon as one mission
     * has download status 0.
     */
    private boolean isAllDownloaded() {
        boolean result = true;
        if ((mMissionList == null) || (mMissionList.size() == 0)) {
            return result;
        } else {
            for (LessonItemInfo item : mMissionList) {
                if (item.getDownloadStatus() == 0) {
                    result = false;
                    break;
                }
            }
            return result;
        }
    }
    
    /**
     * The tag stores the prompt type, so the positive button can tell a start confirmation from a
     * pause confirmation.
     */
    private void popAskWindow(int type) {
        // Each call builds a new overlay and stores it in mAskWondow. The earlier one is removed
        // from the decor view first.
        if (mAskWondow != null && mAskWondow.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAskWondow.getParent()).removeView(mAskWondow);
        }
        mAskWondow = new RelativeLayout(mContext);
        mAskWondow.setTag(type);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.download_ask_dialog, mAskWondow, true);
        LinearLayout positiveBtn = (LinearLayout) mAskWondow.findViewById(R.id.alert_dialog_positive_btn);
        LinearLayout negativeBtn = (LinearLayout) mAskWondow.findViewById(R.id.alert_dialog_negative_btn);
        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
        // Both download prompts show a size placeholder tip. The pause prompt sets only the main
        // text.
        if (WIFI_DOWNLOAD_ALL == type) {
            TextView text = (TextView) mAskWondow.findViewById(R.id.alert_dialog_text);
            TextView tips = (TextView) mAskWondow.findViewById(R.id.alert_dialog_tips_text);
            text.setText("现在下载所有课程？");
            tips.setText("(计算数据大小...)");
        } else if (CANCEL_ALL == type) {        
            TextView text = (TextView) mAskWondow.findViewById(R.id.alert_dialog_text);
            text.setText("暂停所有下载任务？");
        } else if (NET3G_DOWNLOAD_ALL == type) {
            TextView text = (TextView) mAskWondow.findViewById(R.id.alert_dialog_text);
            TextView tips = (TextView) mAskWondow.findViewById(R.id.alert_dialog_tips_text);
            text.setText("2G/3G状态，\n继续下载所有课程？");
            tips.setText("(计算数据大小...)");
        }
        addViewInWindowTop(mAskWondow);
        mAskWondow.setVisibility(View.VISIBLE); 
    }
    
    /**
     * The overlay is added straight onto the window's decor view, so it covers the whole activity,
     * not just its content layout.
     */
    public void addViewInWindowTop(View view) {
        View decorView = getWindow().getDecorView();
        if (decorView instanceof ViewGroup)
            ((ViewGroup) decorView).addView(view);
    }
    
    /**
     * Reads the confirmation and clears it in one step, so at most one caller sees true for a
     * given confirmation. Callers hold lock around it.
     */
    public boolean hasConfirmDownload() {
        boolean tmp = userHasConfirmDownload;
        userHasConfirmDownload = false;
        return tmp;
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.download_all_button:
                // Any tap on the button first drops an earlier confirmation that was never
                // consumed.
                userHasConfirmDownload = false;
                if ("stopped".equals(view.getTag())) {
                    Logger.d(mContext, "start all tasks!");
                    if (!NetWorkUtils.isNetworkAvailable(this)) {
                        Toaster.toast(this, "请连接wifi网络");
                    } else {
                        // A Wi-Fi connection gets the plain prompt. Any other available network
                        // gets the mobile-data prompt.
                        if (NetWorkUtils.isConnectWifi(this)) {
                            popAskWindow(WIFI_DOWNLOAD_ALL);
                        } else if (NetWorkUtils.isNetworkAvailable(this)) {
                            popAskWindow(NET3G_DOWNLOAD_ALL);
                        }
                        // fetch the download list while the user is asked to confirm
                        try {
                            // The list request goes out while the prompt is still on screen. Its
                            // reply is handled in onSuccess, which starts downloading only if the
                            // user has already confirmed.
                            LessonId lessonId = new LessonId().parse(mcurLevelId);
                            JSONObject param = new JSONObject();
                            param.put("uid", UserCenter.getInstance().getUserId());
                            // The level parameter is built as "<lesson>-<level>" from the parsed
                            // level id.
                            param.put("level", lessonId.getLesson() + "-" + lessonId.getLevel());
                            mMissionListPending = true;
                            BigBangHttpAsyncClient.getInstance()
                                    .request(new HttpRequestParam(this, HttpMethodId.GET_MISSION_LIST, param, false,
                                    this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("started".equals(view.getTag())) {
                    Logger.d(mContext, "stop all tasks!");
                    popAskWindow(CANCEL_ALL);
                }
                break;

            case R.id.popup_head_area:
            case R.id.popup_tail_area:
                finish();
                if (mCurDownloadTask != null) {                    
                    mCurDownloadTask.cancel(true);
                }
                mDownloadJsonList.clear();
                break;
            case R.id.alert_dialog_positive_btn:
                // The overlay's tag decides the action. The overlay is hidden before acting in
                // every case.
                int type = (Integer)mAskWondow.getTag();
                mAskWondow.setVisibility(View.GONE);
                if (WIFI_DOWNLOAD_ALL == type || NET3G_DOWNLOAD_ALL == type) {
                    Logger.d(this, "alert_dialog_positive_btn DOWNLOAD_ALL");
                    synchronized (lock) {
                        userHasConfirmDownload = true;
                        // on pre download all
                        for (PopupAdapter adapter : mPopupAdapterList) {
                           adapter.preDownloadAll();
                        }
                        // If the list has already arrived, the head of the queue is downloaded
                        // now. If the request is still pending, the button only switches to
                        // "started", and onSuccess consumes the confirmation flag and starts the
                        // download when the reply arrives.
                        if ((mDownloadJsonList != null) && (mDownloadJsonList.size() > 0)) {
                            DownloadItem item = mDownloadJsonList.get(0);
                            try {
                                JSONObject param = new JSONObject();
                                param.put("url", item.getDownloadUrl());
                                param.put("path", DOWNLOAD_PATH_PREFFIX + item.getId() + ZIP_SUFFIX);
                                param.put("name", item.getId());
                                // The download request carries the level id and package version.
                                // The mUIHandler is passed as the target for its progress and
                                // completion messages.
                                param.put("mode", "all");
                                param.put("level", mcurLevelId);
                                param.put("version", item.getVersion());
                                mCurDownloadTask = BigBangHttpAsyncClient.getInstance()
                                        .request(new HttpRequestParam(this, HttpMethodId.DOWNLOAD_MISSION_DATA, param,
                                        false, null), mUIHandler);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mDownloadAllBtn.setTag("started");
                            mDownloadAllBtn.setText("全部暂停");
                        } else if (mMissionListPending) {
                            mDownloadAllBtn.setTag("started");
                            mDownloadAllBtn.setText("全部暂停");
                        } else {
                            Toaster.toast(mContext, "无下载数据");
                        }
                    }
                } else if (CANCEL_ALL == type) {
                    Logger.d(this, "alert_dialog_positive_btn CANCEL_ALL");
                    // Pausing cancels the running download and empties the queue. Starting again
                    // therefore needs a fresh list request.
                    userHasConfirmDownload = false;
                    if (mCurDownloadTask != null) {                    
                        mCurDownloadTask.cancel(true);
                        mDownloadJsonList.clear();
                    }
                    mDownloadAllBtn.setTag("stopped");
                    mDownloadAllBtn.setText("全部开始"); 
                }
                break;
            case R.id.alert_dialog_negative_btn:
                Logger.d(this, "alert_dialog_negative_btn");
                mAskWondow.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the visible overlay, or the activity if no overlay is showing. Volume keys
        // return false so the system still handles them. All other keys are consumed.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAskWondow != null && mAskWondow.getVisibility() == View.VISIBLE) {
                mAskWondow.setVisibility(View.GONE);
            } else {
                finish();             
            }
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            result = false;
        }
        return result;
    }
   
    @Override
    public void onProgress(HttpMethodId method, int progress) {
        
    }
    @Override
    public void onSuccess(HttpMethodId method, JSONObject json) {
        // Parses the "array" entries into DownloadItems outside the lock and appends them to the
        // queue under the lock. A parse exception skips the whole update, including clearing
        // mMissionListPending.
        if (json != null) {
            try {
                Logger.d(this, "onSuccess: " + json.toString());
                List<DownloadItem> arrayList = new ArrayList<DownloadItem>();
                JSONArray array = json.getJSONArray("array");
                for (int i = 0; i < array.length(); i++) {
                    arrayList.add(new DownloadItem().fromJson((JSONObject) array.get(i)));
                }
                if (mAskWondow.getVisibility() == View.VISIBLE) {
                } 
                synchronized (lock) {
                    mMissionListPending = false;
                    mDownloadJsonList.addAll(arrayList);
                    // If the user confirmed while the request was pending, the head of the queue
                    // is started here. An empty reply falls through to listRequestEnded, which
                    // consumes the confirmation flag that was already cleared here, so its toast
                    // and button reset are skipped.
                    if (hasConfirmDownload()) {
                        if ((mDownloadJsonList != null) && (mDownloadJsonList.size() > 0)) {
                            DownloadItem item = mDownloadJsonList.get(0);
                            try {
                                JSONObject param = new JSONObject();
                                param.put("url", item.getDownloadUrl());
                                param.put("path", DOWNLOAD_PATH_PREFFIX + item.getId() + ZIP_SUFFIX);
                                param.put("name", item.getId());
                                param.put("mode", "all");
                                param.put("level", mcurLevelId);
                                param.put("version", item.getVersion());
                                mCurDownloadTask = BigBangHttpAsyncClient.getInstance()
                                        .request(new HttpRequestParam(this, HttpMethodId.DOWNLOAD_MISSION_DATA, param,
                                        false, null), mUIHandler);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }                          
                        } else {
                            listRequestEnded();
                        }
                    } 
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onFail(HttpMethodId method, JSONObject json) {
        // A failed list request clears the pending state. If a confirmation is waiting, the button
        // goes back to "stopped".
        listRequestEnded();
    }

    @Override
    public void onTimeOut(HttpMethodId method, JSONObject json) {
        listRequestEnded();
    }

    /** The list request ended with nothing to download, so a download confirmed meanwhile cannot start. */
    private void listRequestEnded() {
        // A waiting confirmation is consumed here. The user gets the no-data toast and the button
        // returns to "stopped", since no download will follow.
        synchronized (lock) {
            mMissionListPending = false;
            if (hasConfirmDownload()) {
                Toaster.toast(mContext, "无下载数据");
                mDownloadAllBtn.setTag("stopped");
                mDownloadAllBtn.setText("全部开始");
            }
        }
    }
    
    /**
     * Tapping a mission only logs its title and id.
     */
    private OnItemClickListener mPopupItemListener =new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            LessonItemInfo info = (LessonItemInfo) parent.getItemAtPosition(pos);
            Logger.d(mContext, "mPopupItemListener position: " + pos 
                    + " name: " + info.getTitleChs() + " id: " + info.getId());
        }
    };
    
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message code is in what, the package id in obj and a number in arg1. Code 0 sets
            // progress 0 and the size, code 1 sets progress, and code 5 sets 100. Codes 2, 6, -1
            // and 3 are only logged.
            switch (msg.what) {
                case 0:
                    Logger.d(mContext, "DOWN_BEGIN  name: " + msg.obj);                   
                    for (PopupAdapter adapter : mPopupAdapterList) {
                        adapter.notifyDataChanged((String)msg.obj, 0, msg.arg1);
                    }
                    break;
                case 1:
                    Logger.d(mContext, "DOWN_PROGRESS  name: " + msg.obj);
                    for (PopupAdapter adapter : mPopupAdapterList) {
                        adapter.notifyDataChanged((String)msg.obj, msg.arg1);
                    }
                    break;
                case 2:
                    Logger.d(mContext, "DOWN_END  name: " + msg.obj);
                    break;
                case 5: // 压缩结束
                    Logger.d(mContext, "COMPRESS_END  name: " + msg.obj);
                    for (PopupAdapter adapter : mPopupAdapterList) {
                        adapter.notifyDataChanged((String)msg.obj, 100);
                    }
                    break;
                case 6: // 压缩失败
                    Logger.d(mContext, "COMPRESS_ERR  name: " + msg.obj);
                    break;
                case -1:
                    Logger.d(mContext, "DOWN_FAILED  name: " + msg.obj);
                    break;
                case 3:
                    Logger.d(mContext, "DOWN_PAUSE  name: " + msg.obj);
                    break;
                case 7: 
                    Logger.d(mContext, "CONTINUE_NEXT  name: " + msg.obj);
                    for (PopupAdapter adapter : mPopupAdapterList) {
                        adapter.notifyDataChanged((String)msg.obj, 100);
                    }  
                    // Every queue entry with the finished id is removed, so the next head is a
                    // package that has not been downloaded yet.
                    for (Iterator<DownloadItem> iterator = mDownloadJsonList.iterator(); iterator.hasNext();) {
                        DownloadItem e = iterator.next();
                        if (e.getId().equals(msg.obj)) {
                            iterator.remove();
                        }
                    }
                    // When the queue is empty the chain simply stops. The button keeps its current
                    // tag and text.
                    if (mDownloadJsonList.size() > 0) {
                        DownloadItem item = mDownloadJsonList.get(0);
                        Logger.d(mContext, "DOWNLOAD_MISSION_DATA: " + item.getId());
                        try {
                            JSONObject param = new JSONObject();
                            param.put("url", item.getDownloadUrl());
                            param.put("path", DOWNLOAD_PATH_PREFFIX + item.getId() + ZIP_SUFFIX);
                            param.put("name", item.getId());
                            param.put("mode", "all");
                            param.put("level", mcurLevelId);
                            param.put("version", item.getVersion());
                            Logger.d(mContext, "DOWNLOAD_MISSION_DATA param: " + param.toString());
                            mCurDownloadTask = BigBangHttpAsyncClient.getInstance()
                                    .request(new HttpRequestParam(mContext, HttpMethodId.DOWNLOAD_MISSION_DATA, param,
                                    false, null), mUIHandler);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
}
