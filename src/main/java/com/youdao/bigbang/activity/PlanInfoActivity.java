/*
 * Shows a summary of the user's current lesson plan: goal tips passed in the intent, the number of
 * levels and missions in the lesson, the maximum star total, and a circular progress ring.
 * initViewInfo runs in onCreate and counts levels and missions through LessonCenter, and each
 * onResume posts a delayed message that animates the ring. The start button opens
 * LevelSelectTestActivity and the back view finishes.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.view.CircularSeekBar;

import java.util.List;

public class PlanInfoActivity extends Activity implements View.OnClickListener {
	private Button mPlanStartButton = null;
    private CircularSeekBar mSeekBar = null;
    private LinearLayout mTrigger = null;
    
    private ImageView mBackButton = null;
    
    /**
     * Message code for mMainHandler; arg1 holds the progress value for the ring.
     */
    private static final int ANIM_UPDATE_PROGRESS = 100;
    
    private String mGoalId = null;
    private String mGoalTips = null;
    
    private TextView mGoalTipsView = null;
    private TextView mLevelInfoView = null;
    private TextView mMissionNumView = null;
    private TextView mTotalScoreView = null;
    
    private Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ANIM_UPDATE_PROGRESS:
				// mSeekBar is set in initView during onCreate, which runs before onResume posts
				// this message.
				mSeekBar.animateUpdateProgress(msg.arg1);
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
		
		ActivityManager.getInstance().pushActivity(this);
		
		setContentView(R.layout.activity_plan_info);
		
		initView();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
        
        // Every resume posts a fresh request, 600 ms later, to animate the ring to progress 0.
        Message msg = Message.obtain();
        msg.what = ANIM_UPDATE_PROGRESS;
        msg.arg1 = 0;
        mMainHandler.sendMessageDelayed(msg, 600);
        
        mTrigger = (LinearLayout) findViewById(R.id.trigger);
        mTrigger.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    private void initView() {
    	initViewInfo();

    	mPlanStartButton = (Button) findViewById(R.id.plan_start_button);
    	mPlanStartButton.setOnClickListener(this);
    	
    	mSeekBar = (CircularSeekBar) findViewById(R.id.ring_progress);
    	
    	mBackButton = (ImageView) findViewById(R.id.back);
    	mBackButton.setOnClickListener(this);
    }
    
    private void initViewInfo() {
    	UserCenter uc = UserCenter.getInstance();
    	// The lesson comes from UserCenter, not the intent; only the tips text is read from the
    	// intent.
    	mGoalId = uc.getCurLessonId(this);
    	mGoalTips = getIntent().getStringExtra("goal_tips");
    	LessonCenter lc = new LessonCenter();
    	
    	Logger.d(this, "mGoalId: " + mGoalId + "  mGoalTips: " + mGoalTips);
    	
    	int levelCount = 0;
    	int missonCount = 0;
    	
    	List<LessonItemInfo> lList = lc.getLevelsByLessonId(this, mGoalId);
    	
    	// levelCount ends equal to the level list size, and each level adds its mission count to
    	// missonCount.
    	for (int i = 0; i < lList.size(); i++) {
    		levelCount++;
    		List<LessonItemInfo> mList = lc.getMissionsByLevelId(this, lList.get(i).getId());
    		missonCount += mList.size();
    	}
    	
    	// For example, levels with 5, 5, 6 and 4 missions give 20 missions and a total score of
    	// 60.
    	int totalScore = missonCount * 3; // 每关满分是三星
    	
    	mGoalTipsView = (TextView) findViewById(R.id.plan_goal_tips);
    	mLevelInfoView = (TextView) findViewById(R.id.plan_level_info);
    	mMissionNumView = (TextView) findViewById(R.id.plan_mission_num);
    	mTotalScoreView = (TextView) findViewById(R.id.plan_total_score);
    	
    	Logger.d(this, "levelCount: " + levelCount + " missonCount: " + missonCount + " totalScore: " + totalScore);
    	
    	mGoalTipsView.setText(mGoalTips);
    	// Counts are converted to strings because an int passed to setText would be taken as a
    	// resource id.
    	mLevelInfoView.setText(Integer.toString(levelCount));
    	mMissionNumView.setText(Integer.toString(missonCount));
    	mTotalScoreView.setText(Integer.toString(totalScore));
    }
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.plan_start_button:
			Intent i = new Intent();
			i.setClass(this, LevelSelectTestActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
}
