/*
 * Shows the user's profile screen: nickname, avatar, growth score, current lesson progress, a
 * seven-day check-in row, and buttons for the map, feedback, NPS, settings, messages and closing.
 * onCreate registers the activity with ActivityManager and builds everything through init, which
 * wires the buttons first, then fills in the user data, then the check-in row. Data comes from the
 * User singleton, Dao, LessonCenter, ScoreCenter and PreferenceUtil. The feedback and message
 * badges are driven by preference flags that are cleared when tapped. The close button and the
 * back key both open MainActivity and finish this screen.
 */
package com.youdao.bigbang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.ScoreCenter;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserInfo;
import com.youdao.bigbang.db.Dao;
import com.youdao.bigbang.interfaces.AsyncDataCallback;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.DateUtil;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.PreferenceUtil;
import com.youdao.bigbang.view.EnhancedAsyncImageView;
import com.youdao.bigbang.community.resourcemanager.ResourceManager;
import com.youdao.community.webapp.WebFactory;
import com.youdao.logstats.Stats;

import java.util.List;

public class UserInfoCenterTempActivity extends AnalyticsBaseActivity implements View.OnClickListener {

    private String mLessonId = null;
    private LinearLayout mGlobalMapButton = null;
    private LinearLayout mFeedbackButton = null;
    private LinearLayout mNpsButton = null;
    private LinearLayout weekdayGroup = null;
    private EnhancedAsyncImageView mUserPhoto = null;
    private TextView mUserName = null;
    private TextView mUserCoin = null;
    private TextView mUserGrowth = null;
    private TextView mModelLeftText = null;
    private TextView mModelRightText = null;
    private TextView mModelLeftClassTitle = null;
    private TextView mModelRightClassTitle = null;
    private TextView mCurLessonText = null;
    private ProgressBar mUserProgress = null;
    private ImageView mFeedbackReply = null;
    private TextView mNewMessageTV = null;

    private Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here. It is popped again in onDestroy, and the global map click also pops it.
        ActivityManager.getInstance().pushActivity(this);

        mContext = this;

        setContentView(R.layout.activity_user_info_center_temp);

        // 初始化控件数据
        init();

        // 统计
        Stats.doEventStatistics(Stats.StatsType.action, "ProfileView");
        // The same ProfileView event goes to both the in-house stats and the UMGameAgent
        // analytics.
        UMGameAgent.onEvent(this,"ProfileView");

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
        // Pairs with the push in onCreate so the manager does not keep a destroyed activity.
        ActivityManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    /**
     * Called once from onCreate after setContentView, since every step looks up views in the
     * inflated layout.
     */
    private void init() {

        // 初始化按钮事件监听
        initButton();

        // 初始化用户信息
        initUserInfo();

        // 初始化签到情况
        initSevenDayData();
    }

    private void initSevenDayData() {
        weekdayGroup = (LinearLayout) findViewById(R.id.weekday_group);

        // Entry k-1 tells whether day k was checked in; the list may hold fewer than seven
        // entries.
        List<Boolean> list = ScoreCenter.getInstance().getCheckInData(this);

        Logger.d(this, "initSevenDayData list size: " + list.size());

        int curWeekDay = DateUtil.getCurWeekDayByInt();

        int screenWidth = DisplayUtils.getScreenSize(this)[0];
        // Splits the width left after 80dp into seven square icons. Example: a 1080px screen at
        // density 3 gives (1080 - 240) / 7 = 120px per icon.
        int iconWidth = (screenWidth - DisplayUtils.dip2px(this, 80.0F)) / 7;

        String[] weekdays = getResources().getStringArray(R.array.weekdays);

        // Days run from 1 to 7 and each gets a freshly inflated cell. Because cells are appended,
        // calling this a second time would add a second row of seven.
        for (int i = 1; i <= 7; i++) {
            LinearLayout temp = (LinearLayout) getLayoutInflater().inflate(R.layout.weekday_layout, null);
            weekdayGroup.addView(temp);

            ImageView icon = ((ImageView) temp.findViewById(R.id.user_info_sign_icon));
            ViewGroup.LayoutParams lp = icon.getLayoutParams();
            lp.width = iconWidth;
            lp.height = iconWidth;
            icon.setLayoutParams(lp);

            TextView text = ((TextView) temp.findViewById(R.id.user_info_sign_text));
            // Guards against a weekday label array shorter than seven, leaving that cell's text as
            // the layout default.
            if (i <= weekdays.length) {
                text.setText(weekdays[i - 1]);
            }

            // Each day gets one of three states. A past day or today that was checked in shows
            // green. A past day or today that was missed, or has no data, shows as a grey miss. A
            // later day is drawn disabled.
            if (i <= curWeekDay) {
                // The size check keeps a short list from throwing; such days are shown as missed.
                if (i <= list.size() && list.get(i - 1)) {
                    icon.setBackgroundResource(R.drawable.user_info_sign_right);
                    text.setTextColor(0xFF7ECC3C);
                } else {
                    icon.setBackgroundResource(R.drawable.user_info_sign_miss);
                    text.setTextColor(0xFF878998);
                }
            } else {
                icon.setBackgroundResource(R.drawable.user_info_sign_disable);
                text.setTextColor(0xFF878998);
            }
        }
    }

    private void initUserInfo() {

        mUserName = ((TextView) findViewById(R.id.user_name));
        mModelLeftClassTitle = (TextView) findViewById(R.id.level_model_left_class);
        mModelRightClassTitle = (TextView) findViewById(R.id.level_model_right_class);
        mUserCoin = (TextView) findViewById(R.id.user_gold_coin);
        mUserGrowth = ((TextView) findViewById(R.id.user_growth));

        // 设置用户名
        if (!TextUtils.isEmpty(User.getInstance().getNickname())) {
            mUserName.setText(User.getInstance().getNickname());
        }

        // 加载用户头像
        mUserPhoto = (EnhancedAsyncImageView) findViewById(R.id.user_photo);
        mUserPhoto.setOnClickListener(this);
        // Both callbacks only log, so a failed avatar load leaves the view as it is without
        // telling the user.
        mUserPhoto.setImageUrl(User.getInstance().getImageUrl(), new AsyncDataCallback() {

                    @Override
                    public void execute(Object data) {
                        Logger.d(mContext, "initUserPhoto execute");
                    }

                    @Override
                    public void error(String message) {
                        Logger.d(mContext, "initUserPhoto error");
                    }

                    @Override
                    public void execute(Object data, Object data2) {

                    }
                },
                true
        );

        // 加载用户成长值
        Dao dao = new Dao(null);
        UserInfo userInfo = dao.getUserInfo(User.getInstance().getUserid());

        LessonCenter lc = new LessonCenter();
        int totalScore = lc.getTotalScore(mContext);

        // Only whether the Dao returns a record matters here; with a record, the shown value is
        // LessonCenter's total score, not a field of userInfo.
        if (userInfo == null) { // 总成长值显示为0
            Logger.d(this, "userInfo == null");
            mUserGrowth.setText("0");
        } else {
            mUserGrowth.setText(String.valueOf(totalScore));
        }

        // 加载当前课程和当前课程课程进度
        mModelLeftText = (TextView) findViewById(R.id.level_model_left_text);
        mModelRightText = (TextView) findViewById(R.id.level_model_right_text);

        // This lesson id drives the lookups below: lesson info, score pair and the position in the
        // lesson list.
        mLessonId = lc.getLastestLessonId(this);

        mCurLessonText = (TextView) findViewById(R.id.user_cur_lesson);
        mUserProgress = (ProgressBar) findViewById(R.id.user_progress_bar);
        LessonItemInfo info = lc.getSingleLessonById(this, mLessonId);
        // 用户课程分数信息
        int[] pair = lc.getUserScoreProgressPairByLessonId(this, mLessonId);
        // 设置获得分数／总分数
        mCurLessonText.setText(pair[0] + "/" + pair[1]);
        // 设置科目完成百分比
        if (pair[0] <= pair[1] && pair[1] != 0) {
            mUserProgress.setProgress(pair[0] * 100 / pair[1]);
        } else {
            // 如果进度大于总进度则认为是也完成了
            mUserProgress.setProgress(100);
        }

        List<LessonItemInfo> classList = lc.getLessonList(this);

        // A linear search for the current lesson. If none matches, i ends at classList.size(), so
        // the labels show size+1 and size+2 and the right title is not set.
        int i = 0;
        for (; i < classList.size(); i++) {
            LessonItemInfo item = classList.get(i);
            if (item.getId().equals(mLessonId)) {
                Logger.d(this, "item : " + item.getId() + " class");
                break;
            }
        }

        // Shown numbers are 1-based: the current lesson at index 0 shows 1 and the next one shows
        // 2.
        mModelLeftText.setText(String.valueOf(i + 1));
        mModelRightText.setText(String.valueOf(i + 2));

        mModelLeftClassTitle.setText(info.getTitleChs());

        // The next lesson's title is set only when a next lesson exists; otherwise the layout text
        // stays.
        if (i + 1 < classList.size()) {
            mModelRightClassTitle.setText(classList.get(i + 1).getTitleChs());
        }

    }

    private void initButton() {
        findViewById(R.id.rl_message).setOnClickListener(this);

        // 退出
        findViewById(R.id.user_close).setOnClickListener(this);

        // 设置
        findViewById(R.id.user_setting).setOnClickListener(this);

        // 反馈建议
        mFeedbackButton = (LinearLayout) findViewById(R.id.user_feedback_button);
        mFeedbackButton.setOnClickListener(this);

        // NPS
        mNpsButton = (LinearLayout) findViewById(R.id.user_nps_button);
        mNpsButton.setOnClickListener(this);

        // 地图
        mGlobalMapButton = (LinearLayout) findViewById(R.id.user_global_map_button);
        mGlobalMapButton.setOnClickListener(this);

        mFeedbackReply = (ImageView) findViewById(R.id.feedback_reply);
        mNewMessageTV = (TextView) findViewById(R.id.tv_new_message);

        // The red dot reflects a stored flag, which the feedback click clears.
        boolean hasReply = PreferenceUtil.getBoolean("received_feedback_reply", false);
        if (hasReply) {
            mFeedbackReply.setVisibility(View.VISIBLE);
        } else {
            mFeedbackReply.setVisibility(View.GONE);
        }

        int messageCount = PreferenceUtil.getInt("community_message_count", 0);
        if (messageCount > 0) {
            mNewMessageTV.setVisibility(View.VISIBLE);

            // Counts above 99 are capped: 150 shows "99+" and 7 shows "7". INVISIBLE keeps the
            // badge's space in the layout, while GONE on the feedback dot does not.
            String s = messageCount > 99 ? "99+" : String.valueOf(messageCount);
            mNewMessageTV.setText(s);
        } else {
            mNewMessageTV.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_global_map_button:
                Stats.doEventStatistics(Stats.StatsType.click, "person_NPS");
                UMGameAgent.onEvent(this, "person_NPS");

                // The map is opened before this screen finishes; the pop here takes it out of
                // ActivityManager right away rather than waiting for onDestroy.
                ActivityUtils.startGlobalMapActivity(this, null, false, true, "userInfoCenter");

                finish();
                ActivityManager.getInstance().popActivity(this);

                break;
            case R.id.user_feedback_button:
                Stats.doEventStatistics(Stats.StatsType.click, "person_feedback");
                UMGameAgent.onEvent(this, "person_feedback");

                // The flag is cleared so the dot stays hidden next time, and the reply-check
                // events are logged only when a reply was actually pending.
                if (PreferenceUtil.getBoolean("received_feedback_reply", false)) {
                    PreferenceUtil.putBoolean("received_feedback_reply", false);
                    UMGameAgent.onEvent(this, "CheckFeedbackReply");
                    Stats.doEventStatistics(Stats.StatsType.click, "CheckFeedbackReply");
                }
                mFeedbackReply.setVisibility(View.GONE);

                ActivityUtils.startFeedbackActivity(this);
                break;
            case R.id.user_nps_button:
                Stats.doEventStatistics(Stats.StatsType.click, "person_NPS");
                UMGameAgent.onEvent(this, "person_NPS");

                Intent intent = new Intent();
                intent.setClass(this, NPSActivity.class);
                startActivity(intent);
                break;
            case R.id.user_close:
                // Reuses the intent variable declared in the NPS case, which is legal because all
                // cases share the switch block's scope.
                intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.user_setting:
                intent = new Intent();
                intent.setClass(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_message:
                // Clears the stored count so the badge is gone on the next visit too, then opens
                // the message center page from the local resource directory.
                PreferenceUtil.remove("community_message_count");
                mNewMessageTV.setVisibility(View.INVISIBLE);

                String url = String.format("file://%s/wenda/msg_center.html", ResourceManager.getInstance().getResourceDir());
                WebFactory.startCommunity(this, url, "from_bigbang_mine");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the close button, opening MainActivity instead of just returning to
        // the previous screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Returning false lets the system adjust the volume; every other key returns true and
            // is consumed with no default handling.
            return false;
        }
        return true;
    }

}
