/*
 * Shows the mission-failed result. On creation it starts a falling-flower overlay and plays the
 * failure sound, then offers a retry or a return to the level's mission list. Retry builds a start
 * dialog for the same mission and index, then closes this dialog. A RefreshHandler redraws the
 * flowers every 150 ms from onStart until onStop removes its pending message.
 */
package com.youdao.bigbang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.view.FlowerView;
import com.youdao.logstats.Stats;

public class MissionFailDialog extends Dialog implements View.OnClickListener {
	private Button mRetryButton = null;
	private ImageButton mCloseButton = null;
	private Context mContext = null;
	private FlowerView mFlowerView = null;
	private String mMissionId = "";
	private String mLevelId = null;
	private int mMissionIndex = 0;

	public MissionFailDialog(Context context, int theme, String missionId,
			String levelId, int missionIndex) {
		super(context, theme);
		mContext = context;
		mMissionId = missionId;
		mLevelId = levelId;
		mMissionIndex = missionIndex;
	}

	/**
	 * Same as the themed constructor, but uses the default Dialog theme.
	 */
	public MissionFailDialog(Context context, String missionId, String levelId,
			int missionIndex) {
		super(context);
		mContext = context;
		mMissionId = missionId;
		mLevelId = levelId;
		mMissionIndex = missionIndex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_mission_fail);

		initView();
	}

	private void initView() {
		// Starts the flower loop before the buttons are bound. The first redraw is queued 200 ms
		// out and is then replaced by onStart.
		initFlowerAnim();
		mRetryButton = (Button) findViewById(R.id.retry_mission_button);
		mRetryButton.setOnClickListener(this);

		mCloseButton = (ImageButton) findViewById(R.id.close_button);
		mCloseButton.setOnClickListener(this);
		AudioPlayer.getInstance().playRawMedia(mContext, R.raw.lesson_failed,
				null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_button:
			ActivityUtils.startMissionListActivity(mContext, mLevelId);
			Stats.doEventStatistics(Stats.StatsType.click, "FailMissionNotAgainBtn");
			UMGameAgent.onEvent(mContext, "FailMissionNotAgainBtn");
			dismiss();
			break;

		case R.id.retry_mission_button:
			// The retry dialog gets the same index and mission id, with lesson info read fresh
			// from the lesson store.
			LessonCenter lc = new LessonCenter();
			LessonItemInfo lii = lc.getSingleItemById(mContext, mMissionId);

			MissionStartDialog missionStartDialog = new MissionStartDialog(
					mContext, R.style.MyDialog, mMissionIndex,
					mMissionId, mLevelId, lii);
			missionStartDialog.show();
			Stats.doEventStatistics(Stats.StatsType.click, "FailMissionAgainBtn");
			UMGameAgent.onEvent(mContext, "FailMissionAgainBtn");
			dismiss();
			break;
		}
	}

	private void initFlowerAnim() {
		mFlowerView = (FlowerView) findViewById(R.id.flower_view);
		mFlowerView.LoadImage(false);
		// mContext must be an Activity, or this cast throws.
		int[] whSize = DisplayUtils.getScreenSize((Activity) mContext);
		mFlowerView.SetView(whSize[1], whSize[0]);
		update();
	}

	public void update() {
		mFlowerView.addRandomSnow();
		mRedrawHandler.sleep(200); // 200毫秒，在200毫秒时调用handleMessage
	}

	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			mFlowerView.invalidate();// 更新视图
			// Each redraw queues the next one, so the loop runs until its message is removed.
			this.sleep(150);
		}

		public void sleep(long delayMillis) {
			// Keeps at most one redraw pending.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	private RefreshHandler mRedrawHandler = new RefreshHandler();

	@Override
	protected void onStart() {
		super.onStart();
		// onCreate runs before onStart, so this replaces the 200 ms redraw queued by update with
		// one at 150 ms. It also restarts the loop when the dialog starts again after onStop.
		mRedrawHandler.sleep(150);
	}

	@Override
	protected void onStop() {
		// Removing the what-0 message ends the redraw loop while the dialog is stopped.
		mRedrawHandler.removeMessages(0);
		super.onStop();
	}
}
