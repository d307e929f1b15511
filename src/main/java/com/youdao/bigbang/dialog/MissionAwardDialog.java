/*
 * Shows the end-of-mission result after a win. It unlocks the following mission, then shows either
 * a medal screen or a star score with a count of knowledge points, and plays a completion sound.
 * onCreate looks up the next mission id before init, because both the unlock and the next-button
 * logic read it. For a star score, a chain of delayed messages colours the stars and then starts a
 * blink animation. When that animation ends, a falling-flower overlay starts and a second handler
 * redraws it until onStop.
 */
package com.youdao.bigbang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.activity.MainActivity;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonId;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.template.MissionJsonData;
import com.youdao.bigbang.template.MissionJsonDataParser;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.PicUtils;
import com.youdao.bigbang.view.FlowerView;
import com.youdao.logstats.Stats;

import java.io.File;

public class MissionAwardDialog extends Dialog implements View.OnClickListener,
		Animation.AnimationListener {
	private FlowerView mFlowerView = null;
	private Button mNextButton = null;
	private ImageButton mCloseButton = null;
	private LinearLayout mCongratulateTextLayout = null;
	private ImageView mMedalIcon = null;
	private TextView mMissionRewardText = null;
	private LinearLayout mMissionTopBadge = null;
	private int mMissionIndex = 0;
	private int mScore = 0;
	private boolean mGetMedal = false;
	private String mMissionId = "";
	private String mLevelId = null;
	private Context mContext = null;
	/**
	 * When true, the non-medal next button goes to the mission list instead of opening the next
	 * mission.
	 */
	private boolean mReEntry = false;
	private ImageView mScoreStar1 = null;
	private ImageView mScoreStar2 = null;
	private ImageView mScoreStar3 = null;
	/**
	 * Set in onCreate. Null or empty means there is no next mission, so nothing is unlocked and
	 * the next button falls back to the mission list.
	 */
	private String mNextMissionId = null;
	private Animation mBlinkAnim = null;
	/**
	 * Start dialog for the next mission. It may be supplied by the caller or built on the first
	 * click, and once built it is kept and reused.
	 */
	private MissionStartDialog missionStartDialog = null;
	/**
	 * Lesson store used for the next-mission lookup, for unlocking, and for reading lesson info.
	 */
	private LessonCenter lc = new LessonCenter();
	private static final int STAR_ANIM_BEGIN = 1;
	private static final int STAR_BLINK_BEGIN = 2;
	/**
	 * Two-step star sequence. STAR_ANIM_BEGIN with arg1 n colours the first n stars yellow and the
	 * rest gray, then posts STAR_BLINK_BEGIN with the same n 200 ms later, which starts mBlinkAnim
	 * on those n stars. Values of arg1 other than 1 to 3 do nothing in either step. For score 2:
	 * 1000 ms after setScore, stars 1 and 2 turn yellow and star 3 gray, and 200 ms later stars 1
	 * and 2 blink.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STAR_ANIM_BEGIN:
				switch (msg.arg1) {
				case 1:
					mScoreStar1
							.setBackgroundResource(R.drawable.mission_big_star_yellow);
					mScoreStar2
							.setBackgroundResource(R.drawable.mission_big_star_gray);
					mScoreStar3
							.setBackgroundResource(R.drawable.mission_big_star_gray);
					Message msg2 = Message.obtain();

					msg2.what = STAR_BLINK_BEGIN;
					msg2.arg1 = 1;
					mUIHandler.sendMessageDelayed(msg2, 200);
					break;
				case 2:
					mScoreStar1
							.setBackgroundResource(R.drawable.mission_big_star_yellow);
					mScoreStar2
							.setBackgroundResource(R.drawable.mission_big_star_yellow);
					mScoreStar3
							.setBackgroundResource(R.drawable.mission_big_star_gray);
					Message msg3 = Message.obtain();

					msg3.what = STAR_BLINK_BEGIN;
					msg3.arg1 = 2;
					mUIHandler.sendMessageDelayed(msg3, 200);
					break;
				case 3:
					mScoreStar1
							.setBackgroundResource(R.drawable.mission_big_star_yellow);
					mScoreStar2
							.setBackgroundResource(R.drawable.mission_big_star_yellow);
					mScoreStar3
							.setBackgroundResource(R.drawable.mission_big_star_yellow);
					Message msg4 = Message.obtain();

					msg4.what = STAR_BLINK_BEGIN;
					msg4.arg1 = 3;
					mUIHandler.sendMessageDelayed(msg4, 200);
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
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only stores the arguments; view lookups and data reads happen in onCreate. startDialog may
	 * be null.
	 */
	public MissionAwardDialog(Context context, int theme, int missionIndex,
			int score, boolean getMedal, String missionId, String levelId,
			MissionStartDialog startDialog, boolean isReEntry) {
		super(context, theme);
		mContext = context;
		mMissionIndex = missionIndex;
		mScore = score;
		mGetMedal = getMedal;
		mMissionId = missionId;
		mLevelId = levelId;
		missionStartDialog = startDialog;
		mReEntry = isReEntry;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_mission_award);

		// 获取当前任务的下一个任务的编号
		mNextMissionId = lc.getNextMissionId(mContext, mLevelId, mMissionId);
		// Must follow the lookup above, because unlockNextMission and onClick both read
		// mNextMissionId.
		init();
		Stats.doEventStatistics(Stats.StatsType.action, "MissionEndView");
		UMGameAgent.onEvent(mContext, "MissionEndView");
	}

	private void init() {
		unlockNextMission();

		initView(mGetMedal);
		// Only the star-score path loads the blink animation and schedules the stars. Its end
		// callback is the only trigger of the flower animation, so the medal screen shows neither
		// stars nor flowers.
		if (!mGetMedal) {
			mBlinkAnim = AnimationUtils.loadAnimation(mContext,
					R.anim.star_blink);
			mBlinkAnim.setAnimationListener(this);
			setScore(mScore);
		}
		AudioPlayer.getInstance().playRawMedia(mContext,
				R.raw.lesson_complete, null);
	}

	/**
	 * 解锁下一关
	 */
	private void unlockNextMission() {
		// 若下一关的ID不为空则将它设置为解锁
		if (!TextUtils.isEmpty(mNextMissionId)) {
			lc.unlockLesson(mContext, mNextMissionId);
		}
	}

	/**
	 * Looks up every view, then switches between two layouts. The medal layout shows the
	 * congratulation text and medal icon. The score layout shows the mission title, the top badge
	 * and the knowledge-point line.
	 */
	private void initView(boolean getMedal) {
		mNextButton = (Button) findViewById(R.id.next_mission_button);
		mNextButton.setOnClickListener(this);

		mCloseButton = (ImageButton) findViewById(R.id.close_button);
		mCloseButton.setOnClickListener(this);

		mScoreStar1 = (ImageView) findViewById(R.id.score1_star);
		mScoreStar2 = (ImageView) findViewById(R.id.score2_star);
		mScoreStar3 = (ImageView) findViewById(R.id.score3_star);

		mCongratulateTextLayout = (LinearLayout) findViewById(R.id.mission_congratulate_text);
		mMedalIcon = (ImageView) findViewById(R.id.mission_medal_icon);

		mMissionRewardText = (TextView) findViewById(R.id.mission_title);
		mMissionTopBadge = (LinearLayout) findViewById(R.id.mission_top_badge);

		if (getMedal) {
			mNextButton.setText("领取");
			mCongratulateTextLayout.setVisibility(View.VISIBLE);
			mMedalIcon.setVisibility(View.VISIBLE);
			mMissionRewardText.setVisibility(View.GONE);
			mMissionTopBadge.setVisibility(View.GONE);
			LessonId lessonId = new LessonId();
			lessonId = lessonId.parse(mMissionId);
			// The medal icon is read from BBEnglish/json/<short level id>.png on the SD card. If
			// the bitmap cannot be loaded, the ImageView keeps whatever the layout gives it.
			String path = FileUtils
					.toSDCardPath(("BBEnglish/json/" + lessonId
							.genShortLevelId()) + ".png");
			Logger.d(this, "iconPath: " + path);

			Bitmap icon = PicUtils.getBitmapFromSDCard(path);

			Logger.d(this, "icon != null: " + (icon != null));
			if (icon != null) {
				mMedalIcon.setImageBitmap(icon);
			}
		} else {
			mNextButton.setText("下一关");
			mCongratulateTextLayout.setVisibility(View.GONE);
			mMedalIcon.setVisibility(View.GONE);
			mMissionRewardText.setVisibility(View.VISIBLE);
			mMissionTopBadge.setVisibility(View.VISIBLE);

			// 显示本关得到了多少知识点
			initKnowledgeGetView();
		}
	}

	/**
	 * Reads the mission JSON from BBEnglish/data/<level>/<mission>/<mission>.json. Empty content
	 * hides the line. For pronunciation missions the line stays visible, but its text is not set
	 * here.
	 */
	private void initKnowledgeGetView() {
		TextView knowledgeGetView = (TextView) findViewById(R.id.mission_knowledge_get);

		// 获取当前任务的json数据文件
		String jsonDataPath = FileUtils.toSDCardPath("BBEnglish/data/"
				+ mLevelId + File.separator + mMissionId
				+ File.separator + mMissionId + ".json");
		String jsonData = FileUtils.readFromSDCardFile(mContext, jsonDataPath);
		if (TextUtils.isEmpty(jsonData)) {
			knowledgeGetView.setVisibility(View.GONE);
		} else {
			knowledgeGetView.setVisibility(View.VISIBLE);
			MissionJsonData mjd = MissionJsonDataParser.parseJsonData(mContext,
					jsonData, mLevelId, mMissionId);
			String missionType = mjd.getType();
			if (!"pronunciation".equals(missionType)) {
				knowledgeGetView.setVisibility(View.VISIBLE);

				ForegroundColorSpan colorWhite = new ForegroundColorSpan(
						mContext.getResources()
								.getColor(R.color.text_bg_green));
				String text1 = mContext.getString(R.string.you_earned_more);
				String text2 = String.valueOf(mjd.getTotalKnowledgeNum());
				String text3 = mContext.getString(R.string.konwlegde_points);
				SpannableString dis = new SpannableString(text1 + text2 + text3);
				// Colours only the number. With text1 of length 5 and a total of 12, the span
				// covers characters 5 to 7 of the joined string.
				dis.setSpan(colorWhite, text1.length(), text1.length()
						+ text2.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				knowledgeGetView.setText(dis);
			}
		}
	}

	/**
	 * 设置得分
	 * 
	 * @param score
	 */
	private void setScore(int score) {

		// Each score from 1 to 3 posts one STAR_ANIM_BEGIN, carrying the score in arg1, after 1000
		// ms. Any other score posts nothing, so no stars light and no flower animation follows.
		if (score == 1) {
			Message msg = Message.obtain();

			msg.what = STAR_ANIM_BEGIN;
			msg.arg1 = 1;
			mUIHandler.sendMessageDelayed(msg, 1000);
		} else if (score == 2) {
			Message msg = Message.obtain();

			msg.what = STAR_ANIM_BEGIN;
			msg.arg1 = 2;
			mUIHandler.sendMessageDelayed(msg, 1000);
		} else if (score == 3) {
			Message msg = Message.obtain();

			msg.what = STAR_ANIM_BEGIN;
			msg.arg1 = 3;
			mUIHandler.sendMessageDelayed(msg, 1000);
		}
	}

	/**
	 * Loads the flower images, sizes the view from the hosting Activity's screen size, and starts
	 * the redraw loop through update. mContext must be an Activity, or the cast throws.
	 */
	private void initFlowerAnim() {
		mFlowerView = (FlowerView) findViewById(R.id.flower_view);
		mFlowerView.LoadImage(true);
		int[] whSize = DisplayUtils.getScreenSize((Activity) mContext);
		mFlowerView.SetView(whSize[1], whSize[0]);
		update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_mission_button:
			// On the medal screen the button opens MainActivity. Otherwise, a re-entry goes to the
			// mission list. A next mission whose data is downloaded gets its start dialog. Every
			// other case goes to the mission list.
			if (mGetMedal) {
				Intent intent = new Intent();

				Logger.d(this, "mMissionIndex: " + mMissionIndex
						+ "  mMissionId: " + mMissionId + " mLevelId: "
						+ mLevelId);
				intent.setClass(mContext, MainActivity.class);
				mContext.startActivity(intent);
				dismiss();
			} else {
				Stats.doEventStatistics(Stats.StatsType.click, "WinMissionNextBtn");
				UMGameAgent.onEvent(mContext, "WinMissionNextBtn");
				if (mReEntry) {
					dismiss();
					ActivityUtils.startMissionListActivity(mContext, mLevelId);
				} else if (!TextUtils.isEmpty(mNextMissionId)
						&& isMissionDataDownloaded(mLevelId, mNextMissionId)) {
					if (missionStartDialog != null) {
						missionStartDialog.show();
					} else {
						// The new start dialog takes the current index plus one and the next
						// mission's lesson info.
						LessonItemInfo lii = lc.getCurMissionByLevelId(mContext,
								mNextMissionId);

						missionStartDialog = new MissionStartDialog(
								mContext, R.style.MyDialog,
								mMissionIndex + 1, mNextMissionId, mLevelId,
								lii);
						missionStartDialog.show();
					}
				} else {
					dismiss();
					ActivityUtils.startMissionListActivity(mContext, mLevelId);
				}
			}
			// Runs after every branch above, so this dialog closes even when the start dialog is
			// shown.
			dismiss();
			break;

		case R.id.close_button:
			ActivityUtils.startMissionListActivity(mContext, mLevelId);
			dismiss();
			Stats.doEventStatistics(Stats.StatsType.click, "WinMissionNotNextBtn");
			UMGameAgent.onEvent(mContext, "WinMissionNotNextBtn");
			break;
		}
	}

	/**
	 * True only when the lesson record exists, its download status is positive, and the mission
	 * JSON exists as a regular file under BBEnglish/data/<level>/<mission>/.
	 */
	private boolean isMissionDataDownloaded(String levelId, String missionId) {
		boolean result = false;
		LessonItemInfo lii = lc.getSingleItemById(mContext, missionId);

		if ((lii != null) && (lii.getDownloadStatus() > 0)) {
			File dataFile = new File(FileUtils.toSDCardPath(("BBEnglish/data/"
					+ levelId + "/" + missionId + "/") + missionId + ".json"));

			if (dataFile.exists() && !dataFile.isDirectory()) {
				result = true;

			}
		}
		return result;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Fires when the star blink ends, and this is what starts the flowers.
		initFlowerAnim();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Adds one batch of flowers and schedules the first redraw 200 ms later. RefreshHandler then
	 * redraws every 150 ms.
	 */
	public void update() {
		mFlowerView.addRandomSnow();
		mRedrawHandler.sleep(200); // 200毫秒，在200毫秒时调用handleMessage
	}

	/**
	 * Back opens the mission list and closes the dialog. Volume keys return false so the system
	 * still changes the volume. Every other key is consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.KEYCODE_BACK == keyCode) {
			ActivityUtils.startMissionListActivity(mContext, mLevelId);
			dismiss();
		} else if (event.KEYCODE_VOLUME_DOWN == keyCode
				|| event.KEYCODE_VOLUME_UP == keyCode) {
			return false;
		}
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the redraw loop, since RefreshHandler only ever posts messages with what 0.
		mRedrawHandler.removeMessages(0);
	}

	/**
	 * Self-rescheduling redraw loop. Each message invalidates the flower view and posts the next
	 * message 150 ms later.
	 */
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			mFlowerView.invalidate();// 更新视图
			this.sleep(150);
		}

		public void sleep(long delayMillis) {
			// Removing the pending message first keeps at most one redraw queued, so repeated
			// sleep calls do not start parallel loops.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	private RefreshHandler mRedrawHandler = new RefreshHandler();
}
