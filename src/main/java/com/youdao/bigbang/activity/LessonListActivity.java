/*
 * Shows one filtered list of lesson cards, picked by the int intent extra "lesson_list" (1 to 5,
 * default 1). onCreate reads that type, then initTop sets the title and records a view event, and
 * initListView builds the items. Types 1, 2 and 4 build them from the current lesson's levels;
 * types 3 and 5 parse a JSON array passed in "lesson_list_data". Each item gets a render type and
 * goes to the adapter. Taps route by render type to a detail screen, the mission list, a download
 * dialog with a blinking description, or a tips overlay added to the window's decor view, whose
 * negative button steps through tag states.
 */
package com.youdao.bigbang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.adapter.MainLessonAdapter;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonComparator;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.LessonItemInfo.LessonRenderType;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.dialog.DownloadOfflineDialog;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.Toaster;
import com.youdao.logstats.Stats;
import com.youdao.logstats.Stats.StatsType;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonListActivity extends AnalyticsBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Message code handled by mDelayHandler; each message with it drives one step of the
     * description-text blink.
     */
    private static final int MAIN_CARD_BLINK = 100;

    // 类型: 1==正在学习的课程  2==待学习的课程  3==课间操  4==课程  5==其他
    private int mCurListType = 1;

    /**
     * Sort order for the type 1, 2 and 4 lists.
     */
    private LessonComparator mComparator = new LessonComparator();

    private TextView mTitleTextView = null;

    private MainLessonAdapter mAdapter = null;
    /**
     * Levels with progress for the user's current lesson. They are loaded for every type, but only
     * types 1, 2 and 4 read them.
     */
    private List<LessonItemInfo> mLevelList = null;

    private ListView mListView = null;
    /**
     * The tips overlay currently built by popTipsWindow, or null before the first one. Its tag
     * holds the state of the negative-button sequence read in onClick.
     */
    private RelativeLayout mAskWindow = null;
    private String mLessonId = null;
    private Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurListType = getIntent().getIntExtra("lesson_list", 1);
        mContext = this;
        setContentView(R.layout.activity_lesson_list);

        // Both init steps look up views, so they must run after setContentView.
        initTop();
        initListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        // The tapped item is taken from the adapter by position, so it matches whatever list
        // setInProgressDatas or setOperateDatas installed.
        LessonItemInfo lesson = (LessonItemInfo) mAdapter.getItem(position);
        Logger.d(mContext, "onItemClick position: " + position + " title: " + lesson.getTitleChs());
        if (lesson.getRenderType() == LessonRenderType.OPERATE_LESSON || lesson.getRenderType() == LessonRenderType.OPERATE_NEO) { // 课间操
            // 如果是课间操，跳转到具体课程列表
            Intent i = new Intent();
            i.setClass(mContext, OperationDetailActivity.class);
            i.putExtra("op_lesson", lesson);
            startActivity(i);

        } else if (lesson.getRenderType() == LessonRenderType.LOCKED_LESSON) {// 锁定的课程
            // A non-blank course status wins over the lock state. Any status text opens the
            // overlay reading "别催了，<status>一定开课！" instead of opening the lesson.
            if (!TextUtils.isEmpty(lesson.getCourseStatus().trim())) {
                popTipsWindow(lesson.getCourseStatus());
            } else if (!lesson.isLocked()) { // 未锁定
                ActivityUtils.startMissionListActivity(this, ((LessonItemInfo) mAdapter.getItem(position)).getId());
            } else { // 锁定
                TextView descText = (TextView) view.findViewById(R.id.group_item_body_desc);
                if (descText != null) {
                    // 闪烁动画
                    Message msg = Message.obtain();
                    msg.what = MAIN_CARD_BLINK;
                    msg.obj = descText;
                    msg.arg1 = 1;
                    msg.arg2 = 1;
                    mDelayHandler.sendMessage(msg);
                }
                // The download dialog opens even when the description view is not found and no
                // blink runs.
                DownloadOfflineDialog downloadOfflineDialog = new DownloadOfflineDialog(mContext, R.style.MyDialog, ((LessonItemInfo) mAdapter.getItem(position)).getId());
                downloadOfflineDialog.show();
            }
        } else if (lesson.getRenderType() == LessonRenderType.IN_PROGRESS_LESSON) {
            // In-progress items follow the same rule: a status text shows the overlay, otherwise
            // the mission list opens.
            if (!TextUtils.isEmpty(lesson.getCourseStatus().trim())) {
                popTipsWindow(lesson.getCourseStatus());
            } else {
                ActivityUtils.startMissionListActivity(this, ((LessonItemInfo) mAdapter.getItem(position)).getId());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.alert_dialog_negative_btn:
            // The tag moves "say" to "please" to "angry". Once in "angry" the negative button is
            // hidden, so it cannot be tapped again.
            if ("say".equals(mAskWindow.getTag())) {
                mAskWindow.setTag("please");
                ((TextView) mAskWindow.findViewById(R.id.alert_dialog_tips_text)).setText("别啊，给点时间吧！");
                ((ImageView) mAskWindow.findViewById(R.id.alert_dialog_image)).setBackgroundResource(R.drawable.pop_tips_window_image_please);
            } else if ("please".equals(mAskWindow.getTag())) {
                // 需要隐藏该按钮
                mAskWindow.setTag("angry");
                ((LinearLayout) mAskWindow.findViewById(R.id.alert_dialog_negative_btn)).setVisibility(View.GONE);
                ((TextView) mAskWindow.findViewById(R.id.alert_dialog_tips_text)).setText("魂淡，我已经很努力啦！");
                ((ImageView) mAskWindow.findViewById(R.id.alert_dialog_image)).setBackgroundResource(R.drawable.pop_tips_window_image_angry);
                // In the last state the positive button is restyled blue with new text. Tapping it
                // still only dismisses the overlay.
                LinearLayout positiveBtn = (LinearLayout) mAskWindow.findViewById(R.id.alert_dialog_positive_btn);
                positiveBtn.setBackgroundResource(R.drawable.dialog_blue_btn_selector);
                ((TextView) positiveBtn.findViewById(R.id.alert_dialog_positive_text)).setText("大师威武!");
            }
            break;
        case R.id.alert_dialog_positive_btn:
            // The positive button closes the overlay whatever its tag state.
            dismissTipsWindow();
            break;
        default:
            break;
        }
    }

    private void initTop() {
        findViewById(R.id.back).setOnClickListener(this);

        mTitleTextView = (TextView) findViewById(R.id.title_text);
        // Types 1 to 4 set a fixed title and send the same event name to both Stats and
        // UMGameAgent.
        switch (mCurListType) {
        case 1:
            mTitleTextView.setText("正在学习的课程");
            Stats.doEventStatistics(StatsType.action, "OngoLevelView");
            UMGameAgent.onEvent(this, "OngoLevelView");
            break;
        case 2:
            mTitleTextView.setText("待学习的课程");
            Stats.doEventStatistics(StatsType.action, "LockedLevelView");
            UMGameAgent.onEvent(this, "LockedLevelView");
            break;
        case 3:
            mTitleTextView.setText("课间操");
            Stats.doEventStatistics(StatsType.action, "OpLevelView");
            UMGameAgent.onEvent(this, "OpLevelView");
            break;
        case 4:
            mTitleTextView.setText("课程");
            Stats.doEventStatistics(StatsType.action, "UndoneLevelView");
            UMGameAgent.onEvent(this, "UndoneLevelView");
            break;
        case 5:
            // Type 5 takes its title from the caller. If the title is absent or empty, the
            // layout's own title text stays.
            String title = null;
            if (getIntent().hasExtra("lesson_list_title")) {
                title = getIntent().getStringExtra("lesson_list_title");
            }
            if (!StringUtils.isEmpty(title)) {
                mTitleTextView.setText(title);
            }
        // Case 5 falls into default, which only breaks.
        default:
            break;
        }
    }

    private void initListView() {
        // All list types except 3 and 5 start from the levels of the user's current lesson.
        mLessonId = UserCenter.getInstance().getCurLessonId(LessonListActivity.this);
        LessonCenter lc = new LessonCenter();
        mLevelList = lc.getLevelsWithProgressByLessonId(LessonListActivity.this, mLessonId);
        mAdapter = new MainLessonAdapter(this);
        List<LessonItemInfo> groupList = new ArrayList<LessonItemInfo>();
        switch (mCurListType) {
        case 1:
        case 2:
            // Types 1 and 2 share one partition and keep only one half of it in the end.
            List<LessonItemInfo> lockedGroup = new ArrayList<LessonItemInfo>();
            List<LessonItemInfo> ongoGroup = new ArrayList<LessonItemInfo>();
            for (LessonItemInfo item : mLevelList) {
                Logger.d(mContext, "mCurListType: " + mCurListType +
                        " getTitleChs(): " + item.getTitleChs() +
                        " getLevelType: " + item.getLevelType() +
                        " isLocked: " + item.isLocked() +
                        " getTotalMissionNum: " + item.getTotalMissionNum() +
                        " getPassedMissionNum: " + item.getPassedMissionNum());

                // Only levels of type "teaching" or with a blank type count. Passed <= 0 goes to
                // the locked group whatever isLocked says, and passed < total goes to the ongoing
                // group. Completed levels fall in neither: for total 10, passed 0 is locked, 3 is
                // ongoing and 10 is dropped.
                if ("teaching".equals(item.getLevelType()) || TextUtils.isEmpty(item.getLevelType().trim())) {
                    Logger.d(mContext, item.getTitleChs() + " LevelType: " + item.getLevelType() + " PassedMissionNum: " + item.getPassedMissionNum()
                            + " TotalMissionNum: " + item.getTotalMissionNum());

                    // 必须要处理PassedMissionNum为0，但是锁开的情况
                    if (item.getPassedMissionNum() <= 0) {
                        lockedGroup.add(item);
                        // 进行中
                    } else if (item.getTotalMissionNum() > item.getPassedMissionNum()) {
                        ongoGroup.add(item);
                    }
                }
            }

            // 正在学习中都被锁了，弹出一个来显示
            if (ongoGroup.size() == 0) {
                // With no ongoing level, the first locked-group item whose isLocked is false moves
                // to the ongoing group. For locked group [A locked, B open, C open], type 1 shows
                // B and type 2 shows A and C.
                LessonItemInfo popItem = null;
                for (int i = 0; i < lockedGroup.size(); i++) {
                    if (!lockedGroup.get(i).isLocked()) {
                        popItem = lockedGroup.remove(i);
                        break;
                    }
                }
                if (popItem != null) {
                    ongoGroup.add(popItem);
                }
            }
            // 把课程弄进来
            if (mCurListType == 2) {
                // Type 2 shows what is left of the locked group after that move; type 1 shows the
                // ongoing group.
                groupList.addAll(lockedGroup);
                lockedGroup.clear();
            } else if (mCurListType == 1) {
                groupList.addAll(ongoGroup);
                ongoGroup.clear();
            }
            Collections.sort(groupList, mComparator);
            break;
        case 3:
            // Type 3 expects an array of JSON objects, each re-serialised and parsed by YJson.
            // Style 1 becomes OPERATE_NEO and any other style OPERATE_LESSON. An exception ends
            // the loop at the failing element, and items already added stay in the list.
            String jsonArrayStr1 = getIntent().getStringExtra("lesson_list_data");
            if (!TextUtils.isEmpty(jsonArrayStr1)) {
                try {
                    JSONArray array = new JSONArray(jsonArrayStr1);
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = (JSONObject) array.get(i);
                            LessonItemInfo li = YJson.getObj(item.toString(), LessonItemInfo.class);
                            if (li.getStyle() == 1) {
                                li.setRenderType(LessonRenderType.OPERATE_NEO); // 新仨
                            } else {
                                li.setRenderType(LessonRenderType.OPERATE_LESSON); // 课间操
                            }
                            groupList.add(li);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        case 4:
            List<LessonItemInfo> lessonItemInfos = new ArrayList<LessonItemInfo>();
            for (LessonItemInfo item : mLevelList) {
                Logger.d(mContext, "mCurListType: " + mCurListType +
                        " getTitleChs(): " + item.getTitleChs() +
                        " getLevelType: " + item.getLevelType() +
                        " isLocked: " + item.isLocked() +
                        " getTotalMissionNum: " + item.getTotalMissionNum() +
                        " getPassedMissionNum: " + item.getPassedMissionNum());

                if ("teaching".equals(item.getLevelType()) || TextUtils.isEmpty(item.getLevelType().trim())) {
                    Logger.d(mContext, item.getTitleChs() + " LevelType: " + item.getLevelType() + " PassedMissionNum: " + item.getPassedMissionNum()
                            + " TotalMissionNum: " + item.getTotalMissionNum());
                    // Type 4 keeps every teaching level not yet finished, started or not. For
                    // total 5, passed 0 and 2 are kept and 5 is dropped. These levels are not
                    // split into groups.
                    if (item.getTotalMissionNum() != item.getPassedMissionNum()) {
                        lessonItemInfos.add(item);
                    }
                }
            }

            groupList.addAll(lessonItemInfos);
            Collections.sort(groupList, mComparator);
            break;
        case 5:
            // Type 5 expects an array whose elements are strings that each hold one JSON object. A
            // non-string element raises a ClassCastException, which the catch below takes, ending
            // the loop.
            String jsonArrayStr2 = getIntent().getStringExtra("lesson_list_data");
            if (!TextUtils.isEmpty(jsonArrayStr2)) {
                try {
                    JSONArray array = new JSONArray(jsonArrayStr2);
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            LessonItemInfo li = YJson.getObj((String) array.get(i), LessonItemInfo.class);
                            if (li.getStyle() == 1) {
                                li.setRenderType(LessonRenderType.OPERATE_NEO); // 新仨
                            } else {
                                li.setRenderType(LessonRenderType.OPERATE_LESSON); // 课间操
                            }
                            groupList.add(li);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        // Case 5 falls into default, which only breaks.
        default:
            break;
        }
        Logger.d(mContext, "groupList size: " + groupList.size());
        // An empty result shows a toast but still attaches the empty adapter.
        if (groupList.size() == 0) {
            Toaster.toast(mContext, "暂无课程");
        }

        // 控制Card显示样式
        switch (mCurListType) {
        // For these types the render type comes only from isLocked. This replaces the operation
        // types set while parsing type 5, and it decides which branch onItemClick takes.
        case 1:
        case 2:
        case 4:
        case 5:
            for (LessonItemInfo item : groupList) {
                if (item.isLocked()) {
                    item.setRenderType(LessonRenderType.LOCKED_LESSON);
                } else {
                    item.setRenderType(LessonRenderType.IN_PROGRESS_LESSON);
                }
            }
            mAdapter.setInProgressDatas(groupList);
            break;

        // Type 3 keeps the style-based operation render types and uses the adapter's operation
        // data setter.
        case 3:
            for (LessonItemInfo item : groupList) {
                if (item.getStyle() == 1) {
                    item.setRenderType(LessonRenderType.OPERATE_NEO); // 新仨
                } else {
                    item.setRenderType(LessonRenderType.OPERATE_LESSON); // 课间操
                }
            }
            mAdapter.setOperateDatas(groupList);
            break;
        default:
            break;
        }

        // The adapter already holds its data when it is attached, and taps on the list go to
        // onItemClick.
        mListView = (ListView) findViewById(R.id.lesson_list_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    // -------------------- 闪烁 --------------------------------------//
    private Handler mDelayHandler = new Handler() {
        // 交替改变文字颜色，共闪烁数次
        public void handleMessage(Message msg) {
            // Each message sets one colour and schedules the next 200 ms later, with arg1 flipping
            // between 1 and 2 and arg2 going up by one. Starting from arg2 = 1, steps 1 and 3 set
            // the pressed colour and steps 2 and 4 set gray. The arg2 = 5 message does nothing, so
            // the blink ends gray after four changes.
            if (msg.what == MAIN_CARD_BLINK) {
                TextView descView = (TextView) msg.obj;
                if (descView != null && msg.arg2 <= 4) {
                    if (msg.arg1 == 1) {
                        // 高->低
                        descView.setTextColor(getResources().getColor(R.color.main_lesson_item_text_press));

                        Message msgNew = Message.obtain();
                        msgNew.what = msg.what;
                        msgNew.obj = msg.obj;
                        msgNew.arg1 = 2;
                        msgNew.arg2 = msg.arg2 + 1;
                        mDelayHandler.sendMessageDelayed(msgNew, 200);
                        // 低->高
                    } else if (msg.arg1 == 2) {
                        descView.setTextColor(getResources().getColor(R.color.index_gray));

                        Message msgNew = Message.obtain();
                        msgNew.what = msg.what;
                        msgNew.obj = msg.obj;
                        msgNew.arg1 = 1;
                        msgNew.arg2 = msg.arg2 + 1;
                        mDelayHandler.sendMessageDelayed(msgNew, 200);
                    }
                }
            }
        }
    };

    private void popTipsWindow(String tips) {
        // Each call inflates a fresh overlay and stores it in mAskWindow, which onClick and
        // dismissTipsWindow then act on. Tag "say" is the first state of the negative-button
        // sequence.
        mAskWindow = new RelativeLayout(mContext);
        mAskWindow.setTag("say");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.future_tips_window, mAskWindow, true);
        ((ImageView) mAskWindow.findViewById(R.id.alert_dialog_image)).setBackgroundResource(R.drawable.pop_tips_window_image_say);
        LinearLayout positiveBtn = (LinearLayout) mAskWindow.findViewById(R.id.alert_dialog_positive_btn);
        LinearLayout negativeBtn = (LinearLayout) mAskWindow.findViewById(R.id.alert_dialog_negative_btn);
        positiveBtn.setBackgroundResource(R.drawable.dialog_orange_btn_selector);
        negativeBtn.setBackgroundResource(R.drawable.dialog_blue_btn_selector);
        // Both buttons report to this activity's onClick, which tells them apart by view id.
        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
        ((TextView) positiveBtn.findViewById(R.id.alert_dialog_positive_text)).setText("OK");
        ((TextView) negativeBtn.findViewById(R.id.alert_dialog_negative_text)).setText("我不答应");
        TextView tipsView = (TextView) mAskWindow.findViewById(R.id.alert_dialog_tips_text);
        tipsView.setText("别催了，" + tips + "一定开课！");
        // The overlay is drawn over the whole screen by adding it to the decor view rather than to
        // the content layout.
        addViewInWindowTop(mAskWindow);
        mAskWindow.setVisibility(View.VISIBLE);
    }

    public void addViewInWindowTop(View view) {
        // If the decor view is not a ViewGroup, nothing is added.
        View windowRoot = getWindow().getDecorView();
        if (windowRoot instanceof ViewGroup) {
            ((ViewGroup) windowRoot).addView(view);
        }
    }

    private void dismissTipsWindow() {
        if (mAskWindow != null) {
            // The overlay is hidden and then removed from the decor view, but mAskWindow keeps
            // pointing at it.
            mAskWindow.setVisibility(View.GONE);
            View windowRoot = getWindow().getDecorView();
            if (windowRoot instanceof ViewGroup) {
                ((ViewGroup) windowRoot).removeView(mAskWindow);
            }
        }
    }
}
