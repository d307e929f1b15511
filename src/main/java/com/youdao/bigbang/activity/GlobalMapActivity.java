/*
 * Shows the lesson catalogue as a vertical winding path, with the newest lesson at the top. It can
 * auto-scroll to the bottom or jump to the last lesson studied, and tapping a step can open a
 * detail popup. onCreate reads intent flags, loads the lesson list and last lesson id from
 * LessonCenter, and builds the list and the popup views. StepAdapter holds a reversed copy of the
 * lessons plus one trailing entry, so list position and lesson number run in opposite directions.
 * Both the activity and the adapter rely on that layout. Clicks in the list and the popup either
 * fill the popup or start MainActivity, optionally with a lesson id, and then finish this screen.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.ShareSDKManager;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.ViewUtils;
import com.youdao.logstats.Stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Global map page showing the lesson path.
 */
public class GlobalMapActivity extends AnalyticsBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Six step-circle backgrounds, indexed by list position modulo 6 for unlocked steps; index 0
     * is also the look every locked step gets. mBadgeBgRes below is the matching badge set and
     * must keep the same length.
     */
    public final static int[] mCircleBgRes = {R.drawable.global_map_step_bg_1, R.drawable.global_map_step_bg_2, R.drawable.global_map_step_bg_3,
                                              R.drawable.global_map_step_bg_4, R.drawable.global_map_step_bg_5, R.drawable.global_map_step_bg_6};
    public final static int[] mBadgeBgRes = {R.drawable.global_map_step_badge_1, R.drawable.global_map_step_badge_2,
                                             R.drawable.global_map_step_badge_3, R.drawable.global_map_step_badge_4,
                                             R.drawable.global_map_step_badge_5, R.drawable.global_map_step_badge_6};

    private ListView mListView = null;
    private LinearLayout mListFooter = null;
    private ImageButton mCloseBtn = null;
    private StepAdapter mAdapter = null;
    /**
     * Lessons in LessonCenter order; the adapter shows them reversed, so positions here differ
     * from list positions.
     */
    private List<LessonItemInfo> classList = null;

    /**
     * Overwritten in onCreate by the intent extra, which defaults to false, so this initial true
     * never takes effect.
     */
    private boolean mAutoScroll = true;
    /**
     * When false, the close button is hidden, a start footer is added and item taps do nothing.
     */
    private boolean mStepClickable = false;
    /**
     * Id of the most recent lesson; autoSelectCurClass scrolls to it and onItemClick lets it be
     * re-entered directly.
     */
    private String mLastLessonId = null;
    private String mFromActivity = null;

    private Activity mContext = null;

    private RelativeLayout mPopupWindow = null;

    private ImageButton mPopupCloseBtn = null;

    private TextView mPopupTopTitle = null;
    private TextView mPopupTopTip = null;
    private TextView mPopupClassTitle = null;
    private TextView mPopupClassIndex = null;
    private ImageView mPopupCircleView = null;
    private ImageView mPopupBadgeView = null;
    private ImageView mPopupLockView = null;
    private ImageView mPopupUser1 = null;
    private ImageView mPopupUser2 = null;
    private ImageView mPopupUser3 = null;
    private ImageView mPopupUser4 = null;
    private ImageView mPopupUser5 = null;

    private LinearLayout mPopupNeedLayout = null;
    private TextView mPopupNeedText = null;
    private TextView mPopupNeedFromText = null;

    private LinearLayout mPopupEnterLayout = null;
    private TextView mPopupEnterText = null;
    private Button mPopupEnterBtn = null;
    private Button mPopupShareBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_map);
        mContext = this;

        // Flags are read before the init calls because initTopBar and initGlobalMap branch on
        // mStepClickable.
        mAutoScroll = getIntent().getBooleanExtra("auto_scroll", false);
        mStepClickable = getIntent().getBooleanExtra("step_clickable", false);
        mFromActivity = getIntent().getStringExtra("from_activity");

        LessonCenter lc = new LessonCenter();
        mLastLessonId = lc.getLastestLessonId(mContext);

        initTopBar();
        initGlobalMap();
        initPopupDialog();
        // autoScroll needs mListView and mAdapter, so it must run after initGlobalMap.
        if (mAutoScroll) {
            autoScroll();
        }

        Stats.doEventStatistics(Stats.StatsType.action, "StartJourneyView");
        UMGameAgent.onEvent(this, "StartJourneyView");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after every resume, not just the first. It has no effect when auto-scroll was
        // requested.
        autoSelectCurClass();
    }

    private void initTopBar() {
        mCloseBtn = (ImageButton) findViewById(R.id.close);
        mCloseBtn.setOnClickListener(this);
        if (!mStepClickable) {
            mCloseBtn.setVisibility(View.GONE);
        } else {
            mCloseBtn.setVisibility(View.VISIBLE);
        }
    }

    private void initGlobalMap() {
        LessonCenter lc = new LessonCenter();
        classList = lc.getClassList(this);

        mAdapter = new StepAdapter(this, classList);
        mListView = (ListView) findViewById(R.id.global_map_list);
        if (!mStepClickable) {
            // The footer is only added in the non-clickable mode, where it is the only way forward
            // besides the back key.
            mListFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.info_flow_list_footer, null);
            Button footerBtn = (Button) mListFooter.findViewById(R.id.footer_btn);
            footerBtn.setText("开启光荣之旅");
            footerBtn.setBackgroundResource(R.drawable.dialog_green_btn_selector);
            footerBtn.setOnClickListener(this);
            mListView.addFooterView(mListFooter);
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

    }

    /**
     * Converts the last lesson's place in classList into a reversed list position. curClassPos
     * ends as the lesson's 1-based index, or classList.size() if no id matches. Example: five
     * lessons with the last one third gives curClassPos 3 and adapter count 6, so pos = 6 - 3 - 1
     * = 2. That is the third lesson in the reversed list [5,4,3,2,1,1]. Negative results are
     * clamped to 0, the top.
     */
    private void autoSelectCurClass() {
        int curClassPos = 0;
        for (LessonItemInfo item : classList) {
            curClassPos++;
            if (item.getId().equals(mLastLessonId)) {
                break;
            }
        }

        if (!mAutoScroll) {
            int pos = mAdapter.getCount() - curClassPos - 1;
            mListView.setSelection(pos > 0 ? pos : 0);
        }
    }

    private void initPopupDialog() {
        mPopupWindow = (RelativeLayout) findViewById(R.id.global_map_class_detail_layout);
        mPopupCloseBtn = (ImageButton) findViewById(R.id.global_map_class_detail_close);
        mPopupCloseBtn.setOnClickListener(this);

        mPopupTopTitle = (TextView) findViewById(R.id.global_map_class_detail_top_title);
        mPopupTopTip = (TextView) findViewById(R.id.global_map_class_detail_tips);
        mPopupClassTitle = (TextView) findViewById(R.id.global_map_class_detail_lesson_title);
        mPopupClassIndex = (TextView) findViewById(R.id.global_map_class_detail_index);
        mPopupCircleView = (ImageView) findViewById(R.id.global_map_class_detail_circle);
        mPopupBadgeView = (ImageView) findViewById(R.id.global_map_class_detail_badge);
        mPopupLockView = (ImageView) findViewById(R.id.global_map_class_detail_lesson_lock);

        mPopupUser1 = (ImageView) findViewById(R.id.global_map_class_detail_user1);
        mPopupUser2 = (ImageView) findViewById(R.id.global_map_class_detail_user2);
        mPopupUser3 = (ImageView) findViewById(R.id.global_map_class_detail_user3);
        mPopupUser4 = (ImageView) findViewById(R.id.global_map_class_detail_user4);
        mPopupUser5 = (ImageView) findViewById(R.id.global_map_class_detail_user5);

        mPopupNeedLayout = (LinearLayout) findViewById(R.id.global_map_class_detail_need_layout);
        mPopupNeedText = (TextView) findViewById(R.id.global_map_class_detail_need_text);
        mPopupNeedFromText = (TextView) findViewById(R.id.global_map_class_detail_need_from);

        mPopupEnterLayout = (LinearLayout) findViewById(R.id.global_map_class_detail_enter_layout);
        mPopupEnterBtn = (Button) findViewById(R.id.global_map_class_detail_enter_btn);
        mPopupEnterBtn.setOnClickListener(this);
        mPopupShareBtn = (Button) findViewById(R.id.global_map_class_detail_share_btn);
        mPopupShareBtn.setOnClickListener(this);
        mPopupEnterText = (TextView) findViewById(R.id.global_map_class_detail_enter_text);
    }

    /**
     * Fills the shared popup for the step at list position pos and shows it. The displayed number
     * uses the same count - pos - 1 formula as the adapter rows, and the share button later reads
     * it back.
     */
    private void showLessonDetail(int pos) {
        LessonItemInfo info = (LessonItemInfo) mAdapter.getItem(pos);
        Logger.d(this, "enter showLessonDetail locked: " + info.isLocked() + " pos: " + pos);
        mPopupClassTitle.setText(info.getTitleChs());
        mPopupClassIndex.setText(String.valueOf(mAdapter.getCount() - pos - 1));

        randomGenUserPhoto();

        if (info.isLocked()) {
            // In the reversed list, pos + 1 is the row below, i.e. the earlier lesson; for the
            // bottom real lesson it is the trailing duplicate entry. getItem returns null past the
            // end.
            LessonItemInfo preLesson = (LessonItemInfo) mAdapter.getItem(pos + 1);
            mPopupTopTitle.setText("欢迎围观" + info.getTitleChs() + "！");
            mPopupTopTip.setText(info.getDes());
            mPopupCircleView.setBackgroundResource(mCircleBgRes[0]);
            mPopupBadgeView.setBackgroundResource(mBadgeBgRes[0]);
            mPopupLockView.setVisibility(View.VISIBLE);
            mPopupNeedLayout.setVisibility(View.VISIBLE);

            if (preLesson != null) {
                mPopupNeedFromText.setVisibility(View.VISIBLE);
                mPopupNeedFromText.setText("您还需要从" + preLesson.getTitleChs());
                // Points still needed are this lesson's dependOn threshold minus the earlier
                // lesson's score. Example: a dependOn of "30" and a score of 12 shows 18. parseInt
                // throws NumberFormatException if dependOn is not numeric.
                mPopupNeedText.setText("获得" + (Integer.parseInt(info.getDependOn()) - preLesson.getScore()));
            } else {
                mPopupNeedFromText.setVisibility(View.GONE);
                mPopupNeedText.setText("你还差" + (Integer.parseInt(info.getDependOn()) - info.getScore()));
            }

            mPopupEnterLayout.setVisibility(View.GONE);
        } else {
            mPopupTopTitle.setText("欢迎围观" + info.getTitleChs() + "！");
            mPopupTopTip.setText(info.getDes());
            mPopupCircleView.setBackgroundResource(mCircleBgRes[pos % 6]);
            mPopupBadgeView.setBackgroundResource(mBadgeBgRes[pos % 6]);
            mPopupLockView.setVisibility(View.GONE);
            mPopupNeedLayout.setVisibility(View.GONE);
            mPopupEnterLayout.setVisibility(View.VISIBLE);
            // The lesson id travels on the button's tag and is read back in onClick.
            mPopupEnterBtn.setTag(info.getId());

            // pos - 1 is the row above, the later lesson; at the top row getItem returns null.
            // Which of the two greetings appears depends on whether that later lesson is still
            // locked.
            LessonItemInfo preLesson = (LessonItemInfo) mAdapter.getItem(pos - 1);
            if (preLesson != null && !preLesson.isLocked()) {
                mPopupEnterText.setText("学弟学妹等着你");
            } else if (preLesson != null && preLesson.isLocked()) {
                mPopupEnterText.setText("欢迎回来");
            } else if (preLesson == null) {
                mPopupEnterText.setText("欢迎回来");
            }
        }

        mPopupWindow.setVisibility(View.VISIBLE);
    }

    /**
     * Picks one of three groups of five portrait drawables by name. Group g yields names numbered
     * 5g+1 to 5g+5, so group 1 gives portait6 to portait10. getIdentifier returns 0 for a name
     * with no matching drawable.
     */
    private void randomGenUserPhoto() {
        int randomNum = 5;
        int group = (int) (Math.random() * 3);

        int[] resIdArray = new int[randomNum];
        for (int i = 0; i < randomNum; i++) {
            resIdArray[i] = getResources().getIdentifier("portait" + (group * randomNum + i + 1), "drawable", getPackageName());
        }

        mPopupUser1.setBackgroundResource(resIdArray[0]);
        mPopupUser2.setBackgroundResource(resIdArray[1]);
        mPopupUser3.setBackgroundResource(resIdArray[2]);
        mPopupUser4.setBackgroundResource(resIdArray[3]);
        mPopupUser5.setBackgroundResource(resIdArray[4]);
    }

    /**
     * The list starts at the top, the newest lesson, and moves toward the bottom. Position
     * getCount() is one past the last adapter row, which is the footer row when one was added.
     */
    private void autoScroll() {
        if (mListView != null) {
            int curApiLevel = Build.VERSION.SDK_INT;
            Logger.d(this, "autoScroll curApiLevel: " + curApiLevel);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                mListView.setSelection(0);
                mAdapter.notifyDataSetChanged();
                // Posting defers the smooth scroll until the list has laid out its rows;
                // smoothScrollToPositionFromTop exists only from HONEYCOMB on, so older devices
                // jump straight there instead.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.smoothScrollToPositionFromTop(mAdapter.getCount(), 0, 1800);
                    }
                });
            } else {
                mListView.setSelection(mAdapter.getCount());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        // Makes the volume keys adjust the music stream while this screen is shown; onKeyDown
        // passes those keys through for this.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                Stats.doEventStatistics(Stats.StatsType.click, "advanceQuiteBtn");
                UMGameAgent.onEvent(this, "advanceQuiteBtn");

                // The close button returns to the screen named by the from_activity extra: the
                // user info center when it equals "userInfoCenter", otherwise the main screen.
                if (!StringUtils.isEmpty(mFromActivity) && "userInfoCenter".equals(mFromActivity)) {
                    Intent i = new Intent(this, UserInfoCenterTempActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(this, MainActivity.class);
                    startActivity(i);
                }
                finish();
                break;
            case R.id.global_map_class_detail_enter_btn: {
                String lessonId = (String) view.getTag();
                // Records the chosen lesson as current before MainActivity starts with the same
                // id.
                UserCenter uc = UserCenter.getInstance();
                uc.setCurLessonId(this, lessonId);
                Intent i = new Intent(this, MainActivity.class);
                i.putExtra("lesson_id", lessonId);
                startActivity(i);
                finish();
            }
            break;
            case R.id.global_map_class_detail_share_btn:
                // The share action is wrapped in a fast-double-click check with a 1500 ms window.
                if (!ViewUtils.isFastDoubleClick(1500)) {
                    String imgUrl = "http://static.example/xue/bigbang/share/share_pass_lesson_";
                    // The share image name embeds the lesson number shown in the popup, e.g. "3"
                    // gives share_pass_lesson_3.jpg. The generic app image is used only when the
                    // index view was not found.
                    if (mPopupClassIndex != null) {
                        String idx = mPopupClassIndex.getText().toString();
                        imgUrl = imgUrl + idx + ".jpg";
                    } else {
                        imgUrl = "http://static.example/xue/bigbang/share/share_app.jpg";
                    }
                    ShareSDKManager.getInstance(mContext).shareImage(imgUrl);
                }
                break;
            case R.id.global_map_class_detail_close:
                if (mPopupWindow.getVisibility() == View.VISIBLE) {
                    mPopupWindow.setVisibility(View.GONE);
                }
                break;
            case R.id.user_photo: {
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                finish();
            }
            break;
            // Footer start button: opens the main screen without a lesson id and logs the
            // StartGame event.
            case R.id.footer_btn: {
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                this.finish();
                Stats.doEventStatistics(Stats.StatsType.click, "StartGame");
                UMGameAgent.onEvent(this, "StartGame");
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Taps only work in clickable mode, and the trailing entry at count - 1 is ignored because
        // it has no step of its own.
        if (mStepClickable && i != mAdapter.getCount() - 1) {
            LessonItemInfo info = (LessonItemInfo) mAdapter.getItem(i);
            // An unlocked lesson with a non-empty course status is entered directly, and it
            // becomes the current lesson.
            if (!TextUtils.isEmpty(info.getCourseStatus()) && !info.isLocked()) {
                UserCenter uc = UserCenter.getInstance();
                uc.setCurLessonId(this, info.getId());
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("lesson_id", info.getId());
                startActivity(intent);
                finish();
            } else {
                // The last lesson studied, if unlocked, is also entered directly but without
                // updating UserCenter. Every other case, locked or without status, only opens the
                // detail popup.
                if (!info.isLocked() && mLastLessonId.equals(info.getId())) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("lesson_id", info.getId());
                    startActivity(intent);
                    finish();
                } else {
                    showLessonDetail(i);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the back key, which always goes to the main screen. 24 and 25 are volume up and
        // down, which return false so the system handles them. Every other key is consumed by
        // returning true.
        if (keyCode == 4) {
            Intent i = new Intent();
            i.setClass(this, MainActivity.class);
            startActivity(i);
            this.finish();
        } else if (keyCode == 25 || keyCode == 24) {
            return false;
        }

        return true;
    }

    /**
     * Shows each lesson as one row of the path, alternating between a left-to-right and a
     * right-to-left layout so the path zigzags.
     */
    public class StepAdapter extends BaseAdapter {
        private Context mActivity = null;
        private List<LessonItemInfo> mDataList = new ArrayList<LessonItemInfo>();

        /**
         * Copies the list, so later changes to the caller's list are not seen. The list must be
         * non-empty, since list.get(0) throws on an empty one. The extra entry is the first lesson
         * again, making getCount() one more than the lesson count.
         */
        public StepAdapter(Context context, List<LessonItemInfo> list) {
            mActivity = context;
            mDataList.clear();
            mDataList.addAll(list);
            // Lessons are shown last-first; one extra trailing entry backs the bottom row
            Collections.reverse(mDataList);
            mDataList.add(list.get(0));
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range positions give null rather than throwing; showLessonDetail relies on
            // this when it looks at pos + 1 and pos - 1.
            return i < mDataList.size() && i >= 0 ? mDataList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Sets every view's visibility on each call, because getView hands in recycled rows that
         * still carry the previous row's state. Position 0 also shows the left-to-right header.
         * The trailing entry hides both layouts and returns early, leaving an empty row.
         */
        private void resumeView(int pos, ViewHolder holder) {
            holder.l2rHeader.setVisibility(View.GONE);
            holder.r2lHeader.setVisibility(View.GONE);

            if (pos == 0) {
                holder.l2rHeader.setVisibility(View.VISIBLE);
            } else if (pos == mDataList.size() - 1) {
                holder.r2lLayout.setVisibility(View.GONE);
                holder.l2rLayout.setVisibility(View.GONE);
                return;
            }
            // Even positions use the left-to-right layout and odd ones the right-to-left layout.
            // The number shown is size - pos - 1, so with six entries position 0 is lesson 5 and
            // position 4 is lesson 1.
            if (pos % 2 == 0) {
                holder.l2rLayout.setVisibility(View.VISIBLE);
                holder.r2lLayout.setVisibility(View.GONE);

                holder.l2rIndexText.setText(String.valueOf(mDataList.size() - pos - 1));
                holder.l2rBadgeText.setText(mDataList.get(pos).getTitleChs());
                holder.l2rDescText.setText(mDataList.get(pos).getDes());

                setL2RColor(pos, holder);

                // The path below a step is full when the step is unlocked and a lock path when the
                // earlier lesson below is locked too. When the step is locked but the lesson below
                // is unlocked, the path shows progress dots from this step's score against its
                // dependOn. When neither case applies, the recycled background is left unchanged.
                if (!mDataList.get(pos).isLocked()) {
                    holder.l2rPath.setBackgroundResource(R.drawable.path_right_5);
                } else {
                    if (pos + 1 < mDataList.size() && mDataList.get(pos + 1).isLocked()) {
                        holder.l2rPath.setBackgroundResource(R.drawable.path_lock_right);
                    } else if (pos + 1 < mDataList.size() && !mDataList.get(pos + 1).isLocked()) {
                        int dotNum = getProgressInPath(mDataList.get(pos).getScore(), mDataList.get(pos).getDependOn());

                        Logger.d(mContext, "path_right_" + dotNum);
                        int resId = getResources().getIdentifier("path_right_" + dotNum, "drawable", getPackageName());
                        holder.l2rPath.setBackgroundResource(resId);
                    }
                }

            } else {
                holder.l2rLayout.setVisibility(View.GONE);
                holder.r2lLayout.setVisibility(View.VISIBLE);

                holder.r2lIndexText.setText(String.valueOf(mDataList.size() - pos - 1));
                holder.r2lBadgeText.setText(mDataList.get(pos).getTitleChs());
                holder.r2lDescText.setText(mDataList.get(pos).getDes());

                setR2LColor(pos, holder);

                if (!mDataList.get(pos).isLocked()) {
                    holder.r2lPath.setBackgroundResource(R.drawable.path_left_5);
                } else {
                    if (pos + 1 < mDataList.size() && mDataList.get(pos + 1).isLocked()) {
                        holder.r2lPath.setBackgroundResource(R.drawable.path_lock_left);
                    } else if (pos + 1 < mDataList.size() && !mDataList.get(pos + 1).isLocked()) {
                        int dotNum = getProgressInPath(mDataList.get(pos).getScore(), mDataList.get(pos).getDependOn());

                        Logger.d(mContext, "path_left_" + dotNum);
                        int resId = getResources().getIdentifier("path_left_" + dotNum, "drawable", getPackageName());
                        holder.r2lPath.setBackgroundResource(resId);
                    }
                }
            }
            // The row just above the trailing entry is the first lesson, so it has no path leading
            // further down.
            if (pos == mDataList.size() - 2) {
                Logger.d(mContext, "title: " + mDataList.get(pos).getTitleChs());
                holder.l2rPath.setVisibility(View.GONE);
                holder.r2lPath.setVisibility(View.GONE);
            } else {
                holder.l2rPath.setVisibility(View.VISIBLE);
                holder.r2lPath.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Maps a score onto 1 to 5 path dots by quarters of the threshold. Example: dependOn "20"
         * gives step 5, so scores 0–4 give 1, 5–9 give 2, 10–14 give 3, 15–19 give 4, and 20 or
         * more give 5. Negative scores stay at 1. With a threshold under 4, step is 0 and any
         * score from 0 up to the threshold gives 4.
         */
        private int getProgressInPath(int starNum, String dependOn) {
            int dotStep = 1;
            int dependOnNum = Integer.parseInt(dependOn);
            if (starNum >= dependOnNum) {
                dotStep = 5;
            } else {
                int step = dependOnNum / 4;
                if (starNum >= 0 && starNum < step) {
                    dotStep = 1;
                } else if (starNum >= step && starNum < step * 2) {
                    dotStep = 2;
                } else if (starNum >= step * 2 && starNum < step * 3) {
                    dotStep = 3;
                } else if (starNum >= step * 3 && starNum < dependOnNum) {
                    dotStep = 4;
                }
            }
            return dotStep;
        }

        /**
         * Locked steps always use palette entry 0; unlocked steps cycle through all six by
         * position. setR2LColor below applies the same rule to the mirrored views.
         */
        private void setL2RColor(int pos, ViewHolder holder) {
            if (mDataList.get(pos).isLocked()) {
                holder.l2rBadgeBg.setBackgroundResource(mBadgeBgRes[0]);
                holder.l2rCircleBg.setBackgroundResource(mCircleBgRes[0]);
            } else {
                holder.l2rBadgeBg.setBackgroundResource(mBadgeBgRes[pos % 6]);
                holder.l2rCircleBg.setBackgroundResource(mCircleBgRes[pos % 6]);
            }
        }

        private void setR2LColor(int pos, ViewHolder holder) {
            if (mDataList.get(pos).isLocked()) {
                holder.r2lBadgeBg.setBackgroundResource(mBadgeBgRes[0]);
                holder.r2lCircleBg.setBackgroundResource(mCircleBgRes[0]);
            } else {
                holder.r2lBadgeBg.setBackgroundResource(mBadgeBgRes[pos % 6]);
                holder.r2lCircleBg.setBackgroundResource(mCircleBgRes[pos % 6]);
            }
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Standard holder reuse: inflate and look up the views once, store the holder on the
            // view's tag, and fetch it back when the list recycles the row.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.global_map_item, null);

                holder = new ViewHolder();
                holder.l2rHeader = (RelativeLayout) convertView.findViewById(R.id.global_map_l2r_item_header);
                holder.l2rLayout = (LinearLayout) convertView.findViewById(R.id.global_map_l2r_item);
                holder.l2rCircleBg = (ImageView) convertView.findViewById(R.id.global_map_step_l2r_bg);
                holder.l2rIndexText = (TextView) convertView.findViewById(R.id.global_map_step_l2r_index_text);
                holder.l2rBadgeBg = (ImageView) convertView.findViewById(R.id.global_map_step_l2r_badge);
                holder.l2rBadgeText = (TextView) convertView.findViewById(R.id.global_map_step_l2r_badge_text);
                holder.l2rDescText = (TextView) convertView.findViewById(R.id.global_map_step_l2r_des);
                holder.l2rPath = (ImageView) convertView.findViewById(R.id.global_map_step_l2r_progress);

                holder.r2lHeader = (RelativeLayout) convertView.findViewById(R.id.global_map_r2l_item_header);
                holder.r2lLayout = (LinearLayout) convertView.findViewById(R.id.global_map_r2l_item);
                holder.r2lCircleBg = (ImageView) convertView.findViewById(R.id.global_map_step_r2l_bg);
                holder.r2lIndexText = (TextView) convertView.findViewById(R.id.global_map_step_r2l_index_text);
                holder.r2lBadgeBg = (ImageView) convertView.findViewById(R.id.global_map_step_r2l_badge);
                holder.r2lBadgeText = (TextView) convertView.findViewById(R.id.global_map_step_r2l_badge_text);
                holder.r2lDescText = (TextView) convertView.findViewById(R.id.global_map_step_r2l_des);
                holder.r2lPath = (ImageView) convertView.findViewById(R.id.global_map_step_r2l_progress);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            resumeView(i, holder);

            return convertView;
        }

        /**
         * Caches both mirrored view sets of one row, since resumeView switches between them by
         * position parity.
         */
        class ViewHolder {
            RelativeLayout l2rHeader = null;
            LinearLayout l2rLayout = null;
            ImageView l2rCircleBg = null;
            TextView l2rIndexText = null;
            ImageView l2rBadgeBg = null;
            TextView l2rBadgeText = null;
            TextView l2rDescText = null;
            ImageView l2rPath = null;

            RelativeLayout r2lHeader = null;
            LinearLayout r2lLayout = null;
            ImageView r2lCircleBg = null;
            TextView r2lIndexText = null;
            ImageView r2lBadgeBg = null;
            TextView r2lBadgeText = null;
            TextView r2lDescText = null;
            ImageView r2lPath = null;
        }
    }
}
