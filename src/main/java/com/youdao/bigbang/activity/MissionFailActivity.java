/*
 * Shows the screen after a failed mission: it plays a failure sound if the file exists on external
 * storage, starts a falling-flower animation, and offers retry and close buttons. The mission
 * index, mission id and level id arrive as intent extras in onCreate, and either button passes
 * them unchanged to MissionSelectActivity. The animation runs as a RefreshHandler loop that
 * reschedules itself to redraw the FlowerView and is stopped in onDestroy.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.youdao.bigbang.R;
import com.youdao.bigbang.statistics.Stats;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.view.FlowerView;

import java.io.File;

public class MissionFailActivity extends Activity implements View.OnClickListener {
	private Button mRetryButton = null;
	
	private ImageButton mCloseButton = null;
	
	private FlowerView mFlowerView = null;
	private int mMissionIndex = 0; // 当前操作的是第几关
	private String mMissionId = "";
	
	private String mLevelId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityManager.getInstance().pushActivity(this);
		
		setContentView(R.layout.activity_mission_fail);
		
		// The index defaults to 0 when its extra is absent; the two string extras become null in
		// that case.
		mMissionIndex = getIntent().getIntExtra("mission_index", 0);
		mMissionId = getIntent().getStringExtra("mission_id");
		mLevelId = getIntent().getStringExtra("level_id");
		
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Removing the pending redraw message ends the RefreshHandler loop; otherwise it keeps
		// rescheduling itself and invalidating the view after the activity is gone.
		mRedrawHandler.removeMessages(0);
		super.onDestroy();
	}
	
	private void initView() {
		initFlowerAnim();
		
		mRetryButton = (Button) findViewById(R.id.retry_mission_button);
		mRetryButton.setOnClickListener(this);
		mCloseButton = (ImageButton) findViewById(R.id.close_button);
		mCloseButton.setOnClickListener(this);
		
		playAudio();
	}

	@Override
	public void onClick(View view) {
		// Both buttons open MissionSelectActivity with the same three extras; only the statistics
		// event name differs.
		switch (view.getId()) {
		case R.id.retry_mission_button:
			Intent i = new Intent();
			Logger.d(this, "mMissionIndex: " + mMissionIndex + "  mMissionId: " + mMissionId + " mLevelId: " + mLevelId);
			i.putExtra("mission_index", mMissionIndex);
			i.putExtra("mission_id", mMissionId);
			i.putExtra("level_id", mLevelId);
			i.setClass(this, MissionSelectActivity.class);
			startActivity(i);
			Stats.doEventStatistics(Stats.StatsType.click, "missionAgain");
			break;
		case R.id.close_button:
			i = new Intent();
			Logger.d(this, "mMissionIndex: " + mMissionIndex + "  mMissionId: " + mMissionId + " mLevelId: " + mLevelId);
			i.putExtra("mission_index", mMissionIndex);
			i.putExtra("mission_id", mMissionId);
			i.putExtra("level_id", mLevelId);
			i.setClass(this, MissionSelectActivity.class);
			startActivity(i);
			Stats.doEventStatistics(Stats.StatsType.click, "missionClose");
			break;
		default:
			break;
		}
	}
	
	private void playAudio() {
		String audioFile = FileUtils.toSDCardPath("BBEnglish/medias/lesson_failed.mp3");
		File audio = new File(audioFile);
		// A missing sound file is skipped, so the screen still works without the media on external
		// storage.
		if (audio.exists()) {
			AudioPlayer.getInstance().playOnce(audioFile);
		}
		
	}
	
	private void initFlowerAnim() {
		mFlowerView = (FlowerView) findViewById(R.id.flower_view);
		mFlowerView.LoadImage(false);
		
		int[] whSize = DisplayUtils.getScreenSize(this);
		// The screen-size entries are passed with [1] first and [0] second.
		mFlowerView.SetView(whSize[1], whSize[0]);

		update();
	}
	
	// 更新动画
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 刷新
			mFlowerView.invalidate();
			sleep(100);
		}

		/**
		 * Clears any queued message 0 before posting a new one, so at most one redraw is pending
		 * and repeated calls restart the delay instead of stacking loops.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	private RefreshHandler mRedrawHandler = new RefreshHandler();
	
	/**
	 * Seeds the view with snow once, then starts the redraw loop: the first frame comes after 600
	 * ms, then one every 100 ms.
	 */
	public void update() {
		mFlowerView.addRandomSnow();
		mRedrawHandler.sleep(600);
	}
}
