/*
 * Shows the reward screen after a completed mission: it saves the mission's star score, animates
 * one to three stars, plays a completion sound and then a falling-flower animation. Mission index,
 * mission id, level id and score arrive as intent extras. setScore posts a delayed STAR_ANIM_BEGIN
 * message; its handler sets the star images and posts STAR_BLINK_BEGIN; the blink animation's end
 * reaches onAnimationEnd, which starts the flower loop. Close, next and the Back key all return to
 * MissionSelectActivity with the mission extras.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.statistics.Stats;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.view.FlowerView;

import java.io.File;

public class MissionRewardActivity extends Activity implements View.OnClickListener,
	Animation.AnimationListener {
	private FlowerView mFlowerView = null;
	private Button mNextButton = null;
	private ImageButton mCloseButton = null;
	
	private ImageView mScoreStar1 = null;
	private ImageView mScoreStar2 = null;
	private ImageView mScoreStar3 = null;
	
	private int mMissionIndex = 0;
	private String mMissionId = "";
	private String mLevelId = null;
	
	private int mScore = 0;
	
	/**
	 * Message codes for mUIHandler: first set the star images, then 200 ms later blink the earned
	 * stars, with arg1 carrying the star count in both.
	 */
	private static final int STAR_ANIM_BEGIN = 1;
	private static final int STAR_BLINK_BEGIN = 2;
	
	private Animation mBlinkAnim = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityManager.getInstance().pushActivity(this);
		
		setContentView(R.layout.activity_mission_reward);
		
		mMissionIndex = getIntent().getIntExtra("mission_index", 0);
		mMissionId = getIntent().getStringExtra("mission_id");
		mLevelId = getIntent().getStringExtra("level_id");
		// A missing score extra counts as one star.
		mScore = getIntent().getIntExtra("mission_score", 1);
		
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Passing null removes every pending message of the redraw loop, which stops it.
		mRedrawHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void init() {
		initView();
		
		// Loaded before setScore so it exists when the delayed blink message arrives; its end is
		// what launches the flower animation.
		mBlinkAnim = AnimationUtils.loadAnimation(this, R.anim.star_blink);
		mBlinkAnim.setAnimationListener(this);
		
		setScore(mScore);
		
		playAudio();
	}
	
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STAR_ANIM_BEGIN:
				// Earned stars get the score image and the rest get the lost images; for example
				// arg1 = 2 fills stars 1 and 2, marks star 3 lost, and 200 ms later blinks stars 1
				// and 2.
				switch (msg.arg1) {
				case 1:
					mScoreStar1.setBackgroundResource(R.drawable.mission_reward_score_star);
					mScoreStar2.setBackgroundResource(R.drawable.mission_reward_lose_star1);
					mScoreStar3.setBackgroundResource(R.drawable.mission_reward_lose_star2);
					Message blink = Message.obtain();
					blink.what = STAR_BLINK_BEGIN;
					blink.arg1 = 1;
					mUIHandler.sendMessageDelayed(blink, 200);
					break;
				case 2:
					mScoreStar1.setBackgroundResource(R.drawable.mission_reward_score_star);
					mScoreStar2.setBackgroundResource(R.drawable.mission_reward_score_star);
					mScoreStar3.setBackgroundResource(R.drawable.mission_reward_lose_star2);
					blink = Message.obtain();
					blink.what = STAR_BLINK_BEGIN;
					blink.arg1 = 2;
					mUIHandler.sendMessageDelayed(blink, 200);
					break;
				case 3:
					mScoreStar1.setBackgroundResource(R.drawable.mission_reward_score_star);
					mScoreStar2.setBackgroundResource(R.drawable.mission_reward_score_star);
					mScoreStar3.setBackgroundResource(R.drawable.mission_reward_score_star);
					blink = Message.obtain();
					blink.what = STAR_BLINK_BEGIN;
					blink.arg1 = 3;
					mUIHandler.sendMessageDelayed(blink, 200);
					break;
				default:
					break;
				}
				
				break;
			case STAR_BLINK_BEGIN:
				switch (msg.arg1) {
				case 1:
					mScoreStar1.startAnimation(mBlinkAnim);
					break;
				case 2:
					mScoreStar1.startAnimation(mBlinkAnim);
					mScoreStar2.startAnimation(mBlinkAnim);
					break;
				case 3:
					mScoreStar1.startAnimation(mBlinkAnim);
					mScoreStar2.startAnimation(mBlinkAnim);
					mScoreStar3.startAnimation(mBlinkAnim);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void initView() {
		mNextButton = (Button) findViewById(R.id.next_mission_button);
		mNextButton.setOnClickListener(this);
		mCloseButton = (ImageButton) findViewById(R.id.close_button);
		mCloseButton.setOnClickListener(this);
		
		mScoreStar1 = (ImageView) findViewById(R.id.score1_star);
		mScoreStar2 = (ImageView) findViewById(R.id.score2_star);
		mScoreStar3 = (ImageView) findViewById(R.id.score3_star);
	}
	
	/**
	 * Only scores 1, 2 and 3 post the star animation, 1 s after start; any other value shows no
	 * stars but is still saved through LessonCenter.
	 */
	private void setScore(int score) {
		if (score == 1) {
			Message msg = Message.obtain();
			msg.what = STAR_ANIM_BEGIN;
			msg.arg1 = 1;
			mUIHandler.sendMessageDelayed(msg, 1000);
		}
		else if (score == 2) {
			Message msg = Message.obtain();
			msg.what = STAR_ANIM_BEGIN;
			msg.arg1 = 2;
			mUIHandler.sendMessageDelayed(msg, 1000);
		}
		else if (score == 3) {
			Message msg = Message.obtain();
			msg.what = STAR_ANIM_BEGIN;
			msg.arg1 = 3;
			mUIHandler.sendMessageDelayed(msg, 1000);
		}
		
		LessonCenter lc = new LessonCenter();
		lc.updateMissionScore(this, mMissionId, score);
	}
	
	private void playAudio() {
		String audioFile = FileUtils.toSDCardPath("BBEnglish/medias/lesson_complete.mp3");
		File audio = new File(audioFile);
		if (audio.exists()) {
			AudioPlayer.getInstance().playOnce(audioFile);
		}
	}
	
	private void initFlowerAnim() {
		mFlowerView = (FlowerView) findViewById(R.id.flower_view);
		mFlowerView.LoadImage(true);
		
		int[] whSize = DisplayUtils.getScreenSize(this);
		mFlowerView.SetView(whSize[1], whSize[0]);

		update();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.close_button:
			Intent i = new Intent();
			Logger.d(this, "mMissionIndex: " + mMissionIndex + "  mMissionId: " + mMissionId + " mLevelId: " + mLevelId);
			i.putExtra("mission_index", mMissionIndex);
			i.putExtra("mission_id", mMissionId);
			i.putExtra("level_id", mLevelId);
			i.setClass(this, MissionSelectActivity.class);
			startActivity(i);
			Stats.doEventStatistics(Stats.StatsType.click, "missionClose");
			break;
		case R.id.next_mission_button:
			i = new Intent();
			Logger.d(this, "mMissionIndex: " + mMissionIndex + "  mMissionId: " + mMissionId + " mLevelId: " + mLevelId);
			i.putExtra("mission_index", mMissionIndex);
			i.putExtra("mission_id", mMissionId);
			i.putExtra("level_id", mLevelId);
			// Only this path adds from_activity set to reward; close and Back send just the three
			// mission extras.
			i.putExtra("from_activity", "reward");
			i.setClass(this, MissionSelectActivity.class);
			startActivity(i);
			Stats.doEventStatistics(Stats.StatsType.click, "missionConti");
			break;
		default:
			break;
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The blink animation's end starts the flowers, so they appear only after the stars have
		// blinked.
		initFlowerAnim();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	// 更新动画
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 刷新
			mFlowerView.invalidate();
			// Reschedules itself every 100 ms, so the view redraws continuously until onDestroy
			// clears the queue.
			sleep(100);
		}

		/**
		 * Drops any queued message 0 before posting, keeping a single pending redraw.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	private RefreshHandler mRedrawHandler = new RefreshHandler();

	/**
	 * Adds snow once and starts the redraw loop, first after 600 ms and then every 100 ms.
	 */
	public void update() {
		mFlowerView.addRandomSnow();
		mRedrawHandler.sleep(600);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.putExtra("mission_index", mMissionIndex);
			i.putExtra("mission_id", mMissionId);
			i.putExtra("level_id", mLevelId);
			i.setClass(this, MissionSelectActivity.class);
			startActivity(i);
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		} 
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return false;
		}
		return true;
	}
}
