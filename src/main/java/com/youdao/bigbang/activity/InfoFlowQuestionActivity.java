/*
 * Runs one pronunciation mission as a chain of cards read from the mission's JSON file. "EXPT"
 * cards show text for their length, while "EXPREPE" cards play reference audio, record the learner
 * and show a grade. updateCardUIByData draws a card by its status and posts a delayed message to
 * mSwitchHandler, whose handler moves the status on (NONE, REPE_AUDIO, EVALUATE_AUDIO, FINISHED,
 * RESELECT) and redraws. evaluatePronunciation races an online review against the native engine
 * under a five-second timeout, and the first result posts INFO_FLOW_FINISH. After the last card
 * the list appears, where cards replay singly and the footer totals the grades. Pausing must set
 * mPauseNow and also remove pending messages.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.data.InfoFlowData;
import com.youdao.bigbang.data.InfoFlowData.InfoFlowScore;
import com.youdao.bigbang.data.InfoFlowData.InfoFlowStatus;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonId;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.dialog.MissionAwardDialog;
import com.youdao.bigbang.dialog.MissionFailDialog;
import com.youdao.bigbang.dialog.MissionStartDialog;
import com.youdao.bigbang.engine.SpeechEvaluater;
import com.youdao.bigbang.engine.TextProcessor;
import com.youdao.bigbang.interfaces.AsyncDataCallback;
import com.youdao.bigbang.interfaces.MediaCompletionListener;
import com.youdao.bigbang.interfaces.VolumeInfoListener;
import com.youdao.bigbang.upgrade.MissionUpgradeScore;
import com.youdao.bigbang.upgrade.RepeQuestion;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.HttpRequester;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.PackageUtil;
import com.youdao.bigbang.util.PreferenceUtil;
import com.youdao.bigbang.util.RenderResGenerator;
import com.youdao.bigbang.util.ScoreUtil;
import com.youdao.bigbang.util.ShareSDKManager;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.util.UrlUtils;
import com.youdao.bigbang.util.ViewUtils;
import com.youdao.bigbang.util.WavAudioRecorder;
import com.youdao.bigbang.view.EnhancedListView;
import com.youdao.bigbang.view.RectProgressBar;
import com.youdao.logstats.Stats;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three listener interfaces route all input here: onItemClick opens one card from the list,
 * onMicVolumeChange drives the bottom volume bar while recording, and onClick dispatches every
 * button, overlay and dialog control by view id.
 */
public class InfoFlowQuestionActivity extends AnalyticsBaseActivity implements AdapterView.OnItemClickListener,
		VolumeInfoListener, View.OnClickListener {

	private RelativeLayout mInfoFlowMask = null;

	/**
	 * Blinking fade built in initAnim; it is started on the flash tip icon whenever the card is
	 * listening, waiting for the learner to repeat, scoring, or replaying a voice.
	 */
	private AnimationSet mFlashAnimSet = null;
	private Typeface mFace = null;

	/**
	 * The list carries a header view, so its positions are one higher than adapter indexes;
	 * onItemClick and the finish button both adjust for this.
	 */
	private EnhancedListView mListView = null;
	private InfoFlowAdapter mInfoFlowAdapter = null;

	/**
	 * Cards parsed by getJsonData before the adapter exists; the adapter's list holds the same
	 * InfoFlowData objects, so status and score changes made through the adapter are seen here
	 * too.
	 */
	private List<InfoFlowData> mAllInfoFlowDatas = null;
	/**
	 * Set in the footer flow when the latest lesson reaches its dependency; read later by the
	 * welcome window and by the enter-class button, which both need it non-null.
	 */
	private LessonItemInfo mNextWaitForUnlockLesson = null;
	/**
	 * Close button on the card; it is shown in single-card and reselect views and, once the run is
	 * complete, returns to the list.
	 */
	private ImageButton mInfoFlowFinishBtn = null;

	private LinearLayout mListFooter = null;
	private LinearLayout mListHeader = null;

	/**
	 * onStop tears down the run only while this is false and the app is no longer showing;
	 * onResume clears it.
	 */
	private boolean appRunInBack = false;

	private RelativeLayout mTopBarLayout = null;
	private ImageButton mTopBarLeftBtn = null;
	/**
	 * Its background is the stop icon during the sequential run and the refresh icon in list mode;
	 * a click pauses and opens either the continue/restart window or the restart confirmation,
	 * chosen by inList.
	 */
	private ImageButton mTopBarRightBtn = null;

	private RelativeLayout mCardLayout = null;
	private LinearLayout mFlashLayout = null;
	private ImageView mFlashView = null;
	private TextView mFlashTextView = null;
	private LinearLayout mCardScoreLayout = null;
	private ImageView mCardScoreView = null;
	private ImageView mCardScoreOfflineView = null;
	/**
	 * Progress strip behind the card text, colored from the card id through RenderResGenerator; it
	 * fills over the card's length or is set straight to 100 for completed cards.
	 */
	private RectProgressBar mCardSandGlassBg = null;

	private TextView mCardContentText = null;
	private TextView mCardLeadTv = null;
	private TextView mCardCurSlideIndex = null;
	private TextView mCardTotalSlideNum = null;
	private LinearLayout mCardControlBar = null;
	private LinearLayout mCardMentorVoice = null;
	private LinearLayout mCardMineVoice = null;
	private LinearLayout mCardRecordAgain = null;
	/**
	 * The two views below tint the mine-voice button green when the learner's recording file for
	 * the card exists and gray when it does not.
	 */
	private ImageView mineVoiceIv=null;
	private TextView mineVoiceTv=null;

	private LinearLayout mBottomControlBarLayout = null;
	/**
	 * Receives quantized microphone levels from onMicVolumeChange while a recording is running.
	 */
	private ProgressBar mBottomVolumeView = null;
	/**
	 * Lets the learner end a recording before the card's timer expires; handled in the
	 * bottom_finish_button case of onClick.
	 */
	private Button mBottomFinishBtn = null;

	/**
	 * Full-window overlays created by popAskWindow and added to the decor view; dismissPopWindow
	 * hides and removes the first visible one of them.
	 */
	private RelativeLayout mContinueRetryAskWindow = null;
	private RelativeLayout mQuitRetryAskWindow = null;
	private RelativeLayout mEnterNewClassWindow = null;
	private RelativeLayout mStayCurClassTipsWindow = null;
	private RelativeLayout mEnterNewClassWelcomeWindow = null;

	/**
	 * Mission position passed to the award, start and fail dialogs; the next mission's start
	 * dialog gets this plus one.
	 */
	private int mMissionIndex = 0;
	/**
	 * Replaced in onCreate by the "mission_id" extra; it names the mission's data folder and JSON
	 * file, the recording files and the analytics level.
	 */
	private String mMissionId = "2-1-1-1-1-0";
	private String mLevelId = null;
	private Activity mContext = null;

	/**
	 * Becomes true when the sequential run passes its last card or the mission already had a score
	 * on entry; afterwards evaluations finish in single-card mode and continueInfoFlow no longer
	 * redraws a card.
	 */
	private boolean mAllInfoFlowDone = false;
	/**
	 * True when the mission already had a positive score at launch; forwarded to the award
	 * dialogs.
	 */
	private boolean mReEnterCurMission = false;

	/**
	 * Index of the card the handler messages and evaluation results act on;
	 * updateUIAsEvaluateResult writes the grade to this index, so single-card replays set it to
	 * the selected card first.
	 */
	private int mNextInfoFlow = 0;
	/**
	 * Adapter index of the card opened from the list, or -1 before any card was opened; the mentor
	 * and mine voice buttons read it.
	 */
	private int mCurSelectedInfoFlow = -1;

	/**
	 * Checked first by mSwitchHandler and updateCardUIByData so that messages already queued do
	 * nothing after a pause or quit; cleared by continueInfoFlow and restartInfoFlow.
	 */
	private boolean mPauseNow = false;

	// speech evaluate concurrent control
	private Handler mAsyncHandler = new Handler();
	/**
	 * Rebuilt for every online evaluation and removed at the start of the next one, so an old
	 * timeout cannot deliver a result for a new recording.
	 */
	private Runnable mEvaluateTimeoutRunnable;
	/**
	 * These three flags are reset per evaluation; the timeout runnable and the native callbacks
	 * read them to decide which engine's result is shown.
	 */
	private boolean mOnlineEvaluateFinished = false;
	private boolean mNativeEvaluateFinished = false;
	private boolean mEvaluateTimeout = false;

	/**
	 * Guard against overlapping evaluations: while it is true evaluatePronunciation returns at
	 * once; the callback that delivers a result, or the catch block, clears it.
	 */
	private boolean isEvaluateInBackground = false;
	/**
	 * Raw string returned by the native engine; the timeout builds a result from it when
	 * offlineJson has not been set.
	 */
	private String mNativeEvaluateResult = null;

	/**
	 * Holds the request start time, then is overwritten with the elapsed milliseconds that are
	 * reported with the voiceReview event.
	 */
	private long mVoiceReviewTime = 0;
	private long mAudioFileLength = 0;
	/**
	 * Native result prepared while the online request is still pending; the timeout runnable shows
	 * it if the online reply has not arrived.
	 */
	private JSONObject offlineJson = null;
	/**
	 * Set once a result has been shown; later online or native callbacks for the same recording
	 * return early.
	 */
	private boolean evaluationSent = false;

	/**
	 * Chooses which window the stop/refresh button opens: restart confirmation when true,
	 * continue/restart when false.
	 */
	private boolean inList = true;
	private MissionStartDialog missionStartDialog = null;
	private MissionFailDialog missionFailDialog = null;

	/**
	 * Fed one question's score in getFinalScore and then replaced, so each question's final score
	 * is computed from that question alone.
	 */
	private RepeQuestion mRepeQue = new RepeQuestion();
	private MissionUpgradeScore mScoreUpgrade = MissionUpgradeScore.getInstance();

	/**
	 * Window types for popAskWindow; the three ask-window values are also stored as tags on the
	 * dialog buttons so onClick can tell a quit confirmation from a restart confirmation.
	 */
	private static final int ASK_WINDOW_CONTINUE_RESTART = 1;
	private static final int ASK_WINDOW_QUIT_CONFIRM = 2;
	private static final int ASK_WINDOW_RESTART_CONFIRM = 3;

	private static final int POP_WINDOW_ENTER_NEW_CLASS = 4;
	private static final int POP_WINDOW_STAY_CUR_CLASS_TIP = 5;
	private static final int POP_WINDOW_NEW_CLASS_WELCOME = 6;

	/**
	 * Message codes for mSwitchHandler; updateCardUIByData posts the first three,
	 * updateUIAsEvaluateResult posts INFO_FLOW_FINISH.
	 */
	private static final int NEXT_INFO_FLOW = 101;
	private static final int REPE_INFO_FLOW = 102;
	private static final int EVALUATE_AUDIO = 103;
	private static final int INFO_FLOW_FINISH = 104;

	/**
	 * Carried in msg.arg1 through every step: single mode replays one card and stops after its
	 * grade, all mode advances through the cards one after another.
	 */
	private static final int RECORD_SINGLE_INFO_FLOW = 1;
	private static final int RECORD_ALL_INFO_FLOW = 2;

	/**
	 * Handed to the recorder as the volume callback handler when a recording starts.
	 */
	private Handler mMicHandler = new Handler();
	/**
	 * Drives the card steps; each case changes the status of the card at mNextInfoFlow and redraws
	 * it, and the redraw schedules the following step.
	 */
	private Handler mSwitchHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// A message queued before a pause can still arrive; this return keeps it from moving
			// the card on.
			if (mPauseNow) {
				return;
			}
			switch (msg.what) {
			// Marks the current card RESELECT and advances. getCurInfoFlowLength returns -1 past
			// the end, so with 5 cards, index 4 becomes 5, the length is -1 and the run finishes;
			// a card with length 0 ends it the same way.
			case NEXT_INFO_FLOW:
				mInfoFlowAdapter.updateItemStatus(mNextInfoFlow, InfoFlowData.InfoFlowStatus.RESELECT);
				mNextInfoFlow++;
				int length = mInfoFlowAdapter.getCurInfoFlowLength(mNextInfoFlow);

				Logger.d(mContext, "NEXT_INFO_FLOW + mNextInfoFlow: " + mNextInfoFlow + " length: " + length);
				if (length > 0 && !mPauseNow) {
					updateCardUIByData(mNextInfoFlow, mInfoFlowAdapter.getDataCount(), msg.arg1);
				} else {
					Stats.doEventStatistics(Stats.StatsType.click, "pronCompleteSlide");

					UMGameAgent.onEvent(mContext, "pronCompleteSlide");
					Toaster.toast(mContext, "题目全部完成");

					mTopBarRightBtn.setBackgroundResource(R.drawable.info_flow_refresh_btn_selector);
					inList = true;

					mAllInfoFlowDone = true;
					// With the header at list position 0, position mNextInfoFlow (equal to the
					// card count here) is the last card, so the list opens scrolled to the end.
					mListView.setSelection(mNextInfoFlow);
					mInfoFlowFinishBtn.setVisibility(View.GONE);
					switchListView();
				}
				break;
			// The reference audio period is over: the card moves to REPE_AUDIO and the redraw
			// starts recording.
			case REPE_INFO_FLOW:
				length = mInfoFlowAdapter.getCurInfoFlowLength(mNextInfoFlow);
				Logger.d(mContext, "REPE_INFO_FLOW + mNextInfoFlow: " + mNextInfoFlow + " length: " + length);
				if (length > 0 && !mPauseNow) {
					mInfoFlowAdapter.updateItemStatus(mNextInfoFlow, InfoFlowData.InfoFlowStatus.REPE_AUDIO);
					updateCardUIByData(mNextInfoFlow, mInfoFlowAdapter.getDataCount(), msg.arg1);
				}
				break;
			// Skipped when the bottom finish button already moved the card to EVALUATE_AUDIO, so
			// one recording is never evaluated twice.
			case EVALUATE_AUDIO:
				if (mInfoFlowAdapter.getItemStatus(mNextInfoFlow) == InfoFlowData.InfoFlowStatus.EVALUATE_AUDIO) {
					Logger.d(mContext, "EVALUATE_AUDIO break!");
					break;
				}

				mInfoFlowAdapter.updateItemStatus(mNextInfoFlow, InfoFlowData.InfoFlowStatus.EVALUATE_AUDIO);
				float audioLength = WavAudioRecorder.getInstance().stopRecord();
				InfoFlowData data = (InfoFlowData) mInfoFlowAdapter.getItem(mNextInfoFlow);
				// Built from the same mission id and card id as the recording name given to
				// startRecord in updateCardUIByData.
				String audioPath = FileUtils.toClientTempPath(mMissionId + "_" + data.getId() + ".wav");
				evaluatePronunciation(constructInputText(processReadThrough(data.getQuestion()), data.getPhonetic()),
						audioPath, audioLength, 1);

				// Mode 1 after the run is complete, mode 2 during it; the redraw only shows the
				// scoring tip, and INFO_FLOW_FINISH moves the card on.
				if (mAllInfoFlowDone) {
					updateCardUIByData(mNextInfoFlow, mInfoFlowAdapter.getDataCount(), 1);
				} else {
					updateCardUIByData(mNextInfoFlow, mInfoFlowAdapter.getDataCount(), 2);
				}
				Logger.d(mContext, "EVALUATE_AUDIO + mNextInfoFlow: " + mNextInfoFlow);
				break;
			// Posted by updateUIAsEvaluateResult once a grade is stored; the redraw then shows the
			// grade and, in all mode, schedules the next card.
			case INFO_FLOW_FINISH:
				length = mInfoFlowAdapter.getCurInfoFlowLength(mNextInfoFlow);
				Logger.d(mContext, "INFO_FLOW_FINISH + mNextInfoFlow: " + mNextInfoFlow + " length: " + length);

				if (length > 0 && !mPauseNow) {
					mInfoFlowAdapter.updateItemStatus(mNextInfoFlow, InfoFlowData.InfoFlowStatus.FINISHED);
					updateCardUIByData(mNextInfoFlow, mInfoFlowAdapter.getDataCount(), msg.arg1);
				}
				break;
			// Sent by the media completion listener and by the stop/refresh button: hides the
			// flash tip and stops playback, swallowing any error from the player.
			case 16:
				mFlashLayout.setVisibility(View.GONE);
				try {
					AudioPlayer.getInstance().quit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Reset at the start of each evaluation; updateUIAsEvaluateResult acts only while it is false,
	 * so the first result wins.
	 */
	private boolean hasUpdateUI = false;

	/**
	 * Passed to the mentor and mine voice playback so the flash tip is hidden when the clip ends.
	 */
	private MediaCompletionListener mediaCompletionListener = new MediaCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			super.onCompletion(mp);
			mSwitchHandler.sendEmptyMessage(16);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityManager.getInstance().finishOtherActivities();
		ActivityManager.getInstance().pushActivity(this);

		mContext = this;
		// Keep-screen-on keeps the display awake through the timed listen and record steps, which
		// need no touches.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_info_flow);

		Intent intent = getIntent();
		// The mission and level ids must be read before initView, because getJsonData builds the
		// JSON path from them.
		mMissionIndex = intent.getIntExtra("mission_index", 0);
		mMissionId = intent.getStringExtra("mission_id");
		mLevelId = getIntent().getStringExtra("level_id");

		initAnim();
		initView();

		// A mission that already has a positive score opens straight in list mode with every card
		// FINISHED; otherwise the sequential run starts at card 0.
		LessonCenter lc = new LessonCenter();
		LessonItemInfo curMission = lc.getSingleLessonById(mContext, mMissionId);
		if (curMission != null && curMission.getScore() > 0) {
			mReEnterCurMission = true;
			mAllInfoFlowDone = true;
			mInfoFlowAdapter.updateAllItemsStatus(InfoFlowData.InfoFlowStatus.FINISHED);
			switchListView();
		} else {
			mListView.setVisibility(View.GONE);
			mTopBarRightBtn.setBackgroundResource(R.drawable.info_flow_stop_btn_selector);
			inList = false;
			startInfoFlow();
		}

		UMGameAgent.init(this);
		UMGameAgent.startLevel(mMissionId);
		Stats.doEventStatistics(Stats.StatsType.action, "QuizView");
		UMGameAgent.onEvent(this, "QuizView");

		// Clears the accumulated question scores so getFinalScore totals only this session.
		MissionUpgradeScore.getInstance().reset();
	}

	@Override
	protected void onResume() {
		appRunInBack = false;
		super.onResume();
		UMGameAgent.onResume(this);
		UMGameAgent.startLevel(mMissionId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMGameAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops playback and recording and leaves through quitInfoFlow only when the app has left
		// the foreground; any mission start dialog is dismissed in both cases.
		if (!PackageUtil.isAppShowing(this, "com.youdao.bigbang") && !appRunInBack) {
			AudioPlayer.getInstance().quit();
			WavAudioRecorder.getInstance().stopRecord();
			quitInfoFlow();
		}
		if (missionStartDialog != null) {
			missionStartDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runs after the activity is torn down so temporary files, such as the recordings, are
		// cleared.
		FileUtils.clearTrash();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityUtils.startMissionListActivity(this, mLevelId);
	}

	private void initAnim() {
		// Fades from full to 0.1 opacity over 800 ms and restarts forever, until another animation
		// replaces it on the view.
		mFlashAnimSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
		alphaAnimation.setDuration(800);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.RESTART);
		mFlashAnimSet.addAnimation(alphaAnimation);
		mFlashAnimSet.setRepeatMode(Animation.INFINITE);
	}

	private void initView() {
		// The loaded font is applied to the card text and lead views and to every list item's
		// content.
		mFace = Typeface.createFromAsset(getAssets(), "font/segoeui.ttf");

		// init info flow
		mAllInfoFlowDatas = getJsonData();
		mInfoFlowMask = (RelativeLayout) findViewById(R.id.info_flow_mask);
		mListView = (EnhancedListView) findViewById(R.id.info_flow_list);
		mListView.enableScroll();
		mInfoFlowAdapter = new InfoFlowAdapter(this);
		mInfoFlowAdapter.addItems(mAllInfoFlowDatas);
		this.mListFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.info_flow_list_footer, null);
		this.mListHeader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.info_flow_list_header, null);
		// The header shifts list positions by one; onItemClick and the finish button both account
		// for it.
		mListView.addFooterView(this.mListFooter);
		mListView.addHeaderView(this.mListHeader);
		mListView.setAdapter(mInfoFlowAdapter);
		mListView.setOnItemClickListener(this);

		Button nextMissionBtn = (Button) mListFooter.findViewById(R.id.footer_btn);
		nextMissionBtn.setOnClickListener(this);

		mInfoFlowFinishBtn = (ImageButton) findViewById(R.id.info_flow_finish_btn);
		mInfoFlowFinishBtn.setOnClickListener(this);
		// The switch handler is registered here first; updateCardUIByData swaps in mMicHandler
		// when a recording starts.
		WavAudioRecorder.getInstance().setVolumeInfoListener(this, mSwitchHandler);

		// init top bar
		mTopBarLayout = (RelativeLayout) findViewById(R.id.top_bar_layout);
		mTopBarLeftBtn = (ImageButton) findViewById(R.id.back);
		mTopBarLeftBtn.setOnClickListener(this);
		mTopBarRightBtn = (ImageButton) findViewById(R.id.stop_and_refresh_btn);
		mTopBarRightBtn.setOnClickListener(this);

		// init card
		mCardLayout = (RelativeLayout) findViewById(R.id.card_layout);

		mFlashLayout = (LinearLayout) findViewById(R.id.flash_tip_layout);
		mFlashView = (ImageView) findViewById(R.id.flash_tip_view);
		mFlashTextView = (TextView) findViewById(R.id.flash_tip_text);

		mCardScoreLayout = (LinearLayout) findViewById(R.id.card_score_layout);
		mCardScoreView = (ImageView) findViewById(R.id.card_score_view);
		mCardScoreOfflineView = (ImageView) findViewById(R.id.card_score_offline);

		mCardSandGlassBg = (RectProgressBar) findViewById(R.id.card_sand_glass_bg);

		mCardContentText = (TextView) findViewById(R.id.card_content_text);
		mCardContentText.setTypeface(mFace);
		mCardLeadTv = (TextView) findViewById(R.id.tv_lead);
		mCardLeadTv.setTypeface(mFace);
		mCardCurSlideIndex = (TextView) findViewById(R.id.card_cur_slide_index);
		mCardTotalSlideNum = (TextView) findViewById(R.id.card_total_slide_num);
		mCardControlBar = (LinearLayout) findViewById(R.id.info_flow_control_panel);
		mCardMentorVoice = (LinearLayout) findViewById(R.id.info_flow_mentor_voice);
		mCardMentorVoice.setOnClickListener(this);
		mCardMineVoice = (LinearLayout) findViewById(R.id.info_flow_mine_voice);
		mCardMineVoice.setOnClickListener(this);
		mineVoiceIv=(ImageView)findViewById(R.id.iv_mine_voice);
		mineVoiceTv=(TextView)findViewById(R.id.tv_mine_voice);
		mCardRecordAgain = (LinearLayout) findViewById(R.id.info_flow_record_again);
		mCardRecordAgain.setOnClickListener(this);

		mBottomControlBarLayout = (LinearLayout) findViewById(R.id.bottom_control_bar_layout);
		mBottomVolumeView = (ProgressBar) findViewById(R.id.bottom_volume_view);
		mBottomFinishBtn = (Button) findViewById(R.id.bottom_finish_button);
		mBottomFinishBtn.setOnClickListener(this);
	}

	private void startInfoFlow() {
		// Starts the sequential run at mNextInfoFlow, which is 0 on a first visit.
		updateCardUIByData(mNextInfoFlow, mInfoFlowAdapter.getDataCount(), RECORD_ALL_INFO_FLOW);
	}

	/**
	 * Draws the card at nextInfoFlow and schedules its next step by type and status. Delays are
	 * the card length times 1000, so a length of 6 waits 6000 ms. nextInfoFlow must be a valid
	 * index because getItem calls List.get; nothing is drawn while paused.
	 */
	private void updateCardUIByData(int nextInfoFlow, int totalSlideNum, int mode) {
		if (mPauseNow) {
			return;
		}
		InfoFlowData data = (InfoFlowData) mInfoFlowAdapter.getItem(nextInfoFlow);
		mCardTotalSlideNum.setText(String.valueOf(totalSlideNum));
		// Shown one-based, so index 0 of 12 cards reads 1 and 12.
		mCardCurSlideIndex.setText(String.valueOf(nextInfoFlow + 1));

		// Each redraw hides the bottom bar, score and control bar first; the branches below turn
		// on only what the current step needs.
		mBottomControlBarLayout.setVisibility(View.GONE);
		mCardScoreLayout.setVisibility(View.GONE);
		mCardControlBar.setVisibility(View.GONE);

		// Text cards have no recording step: the audio plays if its file exists and the bar runs
		// for the card's length.
		if ("EXPT".equals(data.getType())) {

			mCardContentText.setText(data.getText());
			mCardContentText = resizeTextView(mCardContentText);

			if (!StringUtils.isEmpty(data.getLead())) {
				mCardLeadTv.setText("解释：" + data.getLead());
				mCardLeadTv = resizeTextView(mCardLeadTv);
			} else {
				mCardLeadTv.setText("");
			}

			if (!TextUtils.isEmpty(data.getAudio())) {
				// Media lives under BBEnglish/data/<level>/<mission>/ on the SD card; a missing
				// file is skipped silently.
				String audioPath = FileUtils.toSDCardPath("BBEnglish/data/" + mLevelId + "/" + mMissionId + "/"
						+ data.getAudio());
				File audio = new File(audioPath);
				if (audio.exists()) {
					AudioPlayer.getInstance().playOnce(audioPath);
				}
			} else {
				Logger.d(this, "no audio");
			}
			mFlashLayout.setVisibility(View.GONE);
			// Completed text cards get a full bar and no timer, so nothing advances on its own.
			if (data.getStatus() == InfoFlowStatus.RESELECT || data.getStatus() == InfoFlowStatus.FINISHED) {
				mCardSandGlassBg.setProgressAndForeColor(100, RenderResGenerator.generateThirdLayer(data.getId()));
			} else {

				// An evaluation value of "1" shows the bar full at once but still posts
				// NEXT_INFO_FLOW after the length, in either mode.
				if (!StringUtils.isEmpty(data.getEvaluation()) && data.getEvaluation().equals("1")) {
					mCardSandGlassBg.setProgressAndForeColor(100, RenderResGenerator.generateThirdLayer(data.getId()));
					Message message = Message.obtain();
					message.what = NEXT_INFO_FLOW;
					message.arg1 = mode;
					mSwitchHandler.sendMessageDelayed(message, data.getLength() * 1000);
				} else {
					// Otherwise the bar animates over the length and only the sequential run
					// advances automatically; a single-card view stays.
					mCardSandGlassBg.startProgressNotInUiThread(data.getLength() * 1000,
							RenderResGenerator.generateFirstLayer(data.getId()),
							RenderResGenerator.generateSecondLayer(data.getId()));
					if (mode == RECORD_ALL_INFO_FLOW) {
						Message message = Message.obtain();
						message.what = NEXT_INFO_FLOW;
						message.arg1 = mode;
						mSwitchHandler.sendMessageDelayed(message, data.getLength() * 1000);
					}
				}
			}
		} else if ("EXPREPE".equals(data.getType())) {
			// Hash marks delimit read-through groups for evaluation (see processReadThrough) and
			// are removed for display.
			String questionNoHash = data.getQuestion().replaceAll("#", "");
			mCardContentText.setText(questionNoHash);
			mCardContentText = resizeTextView(mCardContentText);
			mCardContentText.setVisibility(View.VISIBLE);
			mCardLeadTv.setVisibility(View.VISIBLE);

			if (!StringUtils.isEmpty(data.getLead())) {
				mCardLeadTv.setText("解释：" + data.getLead());
				mCardLeadTv = resizeTextView(mCardLeadTv);
			} else {
				mCardLeadTv.setText("");
			}
			mFlashLayout.setVisibility(View.VISIBLE);
			mInfoFlowFinishBtn.setVisibility(View.GONE);
			// First step: play the reference audio, fill the bar from the first to the second
			// layer, and post REPE_INFO_FLOW after the length.
			if (InfoFlowStatus.NONE == data.getStatus()) {
				if (!TextUtils.isEmpty(data.getAudio())) {
					String audioPath = FileUtils.toSDCardPath("BBEnglish/data/" + mLevelId + "/" + mMissionId + "/"
							+ data.getAudio());
					File audio = new File(audioPath);
					if (audio.exists()) {
						AudioPlayer.getInstance().playOnce(audioPath);
					}
				} else {
					Logger.d(this, "no audio");
				}
				mFlashTextView.setText("听原音");
				mFlashView.startAnimation(mFlashAnimSet);
				mCardSandGlassBg.startProgressNotInUiThread(data.getLength() * 1000,
						RenderResGenerator.generateFirstLayer(data.getId()),
						RenderResGenerator.generateSecondLayer(data.getId()));
				Message message = Message.obtain();
				message.what = REPE_INFO_FLOW;
				message.arg1 = mode;
				mSwitchHandler.sendMessageDelayed(message, data.getLength() * 1000);
			} else if (InfoFlowStatus.REPE_AUDIO == data.getStatus()) {
				mFlashTextView.setText("请跟读");
				mFlashView.startAnimation(mFlashAnimSet);

				mBottomControlBarLayout.setVisibility(View.VISIBLE);
				// Volume updates now go to mMicHandler, and the recording is named <mission>_<card
				// id>; EVALUATE_AUDIO after the length ends it unless the bottom finish button
				// does so earlier.
				WavAudioRecorder.getInstance().setVolumeInfoListener((VolumeInfoListener) mContext, mMicHandler);
				WavAudioRecorder.getInstance().startRecord(WavAudioRecorder.RECORD_INFO_FLOW,
						mMissionId + "_" + data.getId());
				mCardSandGlassBg.startProgressNotInUiThread(data.getLength() * 1000,
						RenderResGenerator.generateSecondLayer(data.getId()),
						RenderResGenerator.generateThirdLayer(data.getId()));

				Message message = Message.obtain();
				message.what = EVALUATE_AUDIO;
				message.arg1 = mode;
				mSwitchHandler.sendMessageDelayed(message, data.getLength() * 1000);
			} else if (InfoFlowStatus.EVALUATE_AUDIO == data.getStatus()) {
				mFlashTextView.setText("评分中");
				mFlashView.startAnimation(mFlashAnimSet);
			} else if (InfoFlowStatus.FINISHED == data.getStatus()) {
				mFlashLayout.setVisibility(View.GONE);
				// When a grade exists it is drawn and written back through updateItemScore, which
				// also refreshes the list.
				if (data.getScore() != null) {
					mCardScoreView.setBackgroundResource(ScoreUtil.getResIdAsScore(data.getScore()));
					mInfoFlowAdapter.updateItemScore(nextInfoFlow, data.getScore());
					mCardScoreLayout.setVisibility(View.VISIBLE);
				} else {
					mCardScoreLayout.setVisibility(View.GONE);
				}
				// The sequential run moves on 1500 ms after the grade appears; a single-card
				// replay instead shows the control bar for listening or recording again.
				if (mode == RECORD_ALL_INFO_FLOW) {
					Message message = Message.obtain();
					message.what = NEXT_INFO_FLOW;
					message.arg1 = mode;
					mSwitchHandler.sendMessageDelayed(message, 1500);
				} else if (mode == RECORD_SINGLE_INFO_FLOW) {
					mBottomControlBarLayout.setVisibility(View.GONE);
					mInfoFlowFinishBtn.setVisibility(View.VISIBLE);
					mCardControlBar.setVisibility(View.VISIBLE);

					String audioPath = FileUtils.toClientTempPath(mMissionId + "_" + data.getId() + ".wav");
					File audio = new File(audioPath);
					if (audio.exists()) {
						mineVoiceIv.setBackgroundResource(R.drawable.info_flow_mine_play_btn_selector);
						mineVoiceTv.setTextColor(this.getResources().getColor(R.color.edit_tips_light_green));
					} else {
						mineVoiceIv.setBackgroundResource(R.drawable.info_flow_mine_play_btn_press);
						mineVoiceTv.setTextColor(this.getResources().getColor(R.color.gray_pressed));
					}
				}

			} else if (data.getStatus() == InfoFlowStatus.RESELECT) {
				Logger.d(mContext, "RESELECT id: " + data.getId() + "  getQuestion: " + data.getQuestion());
				mFlashLayout.setVisibility(View.GONE);
				mCardSandGlassBg.setProgressAndForeColor(100, RenderResGenerator.generateThirdLayer(data.getId()));
				if (data.getScore() != null) {
					mCardScoreView.setBackgroundResource(ScoreUtil.getResIdAsScore(data.getScore()));
					mCardScoreLayout.setVisibility(View.VISIBLE);
				} else {
					mCardScoreLayout.setVisibility(View.GONE);
				}
				mCardControlBar.setVisibility(View.VISIBLE);
				mInfoFlowFinishBtn.setVisibility(View.VISIBLE);

				String audioPath = FileUtils.toClientTempPath(mMissionId + "_" + data.getId() + ".wav");
				File audio = new File(audioPath);
				if (audio.exists()) {
					mineVoiceIv.setBackgroundResource(R.drawable.info_flow_mine_play_btn_selector);
					mineVoiceTv.setTextColor(this.getResources().getColor(R.color.edit_tips_light_green));
				} else {
					mineVoiceIv.setBackgroundResource(R.drawable.info_flow_mine_play_btn_press);
					mineVoiceTv.setTextColor(this.getResources().getColor(R.color.gray_pressed));
				}
			}
		}
	}

	/**
	 * get info flow JSON data
	 */
	private List<InfoFlowData> getJsonData() {
		// Reads <mission>.json from the mission folder and converts each entry of its "items"
		// array; any exception is printed and the items parsed so far are returned, possibly none.
		List<InfoFlowData> datas = new ArrayList<InfoFlowData>();

		String jsonStr = FileUtils.readFromSDCardFile(this,
				FileUtils.toSDCardPath("BBEnglish/data/" + mLevelId + "/" + mMissionId + "/" + mMissionId + ".json"));
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray array = json.getJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				datas.add(new InfoFlowData().fromJson((JSONObject) array.get(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * Resetting to NONE makes the redraw replay the reference audio and record again in single
	 * mode; the caller sets mNextInfoFlow to pos first so the handler steps and the grade apply to
	 * this card.
	 */
	private void recordSingleInfoFlowAgain(int pos) {
		mInfoFlowAdapter.updateItemStatus(pos, InfoFlowData.InfoFlowStatus.NONE);
		updateCardUIByData(pos, mInfoFlowAdapter.getDataCount(), RECORD_SINGLE_INFO_FLOW);
	}

	/**
	 * Returns from the card to the list: the card, score and finish button are hidden, both top
	 * bar buttons are shown, and playback is stopped with its errors swallowed.
	 */
	private void switchListView() {
		mBottomControlBarLayout.setVisibility(View.GONE);

		mCardLayout.setVisibility(View.GONE);
		mCardScoreLayout.setVisibility(View.GONE);
		mInfoFlowFinishBtn.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		mTopBarRightBtn.setBackgroundResource(R.drawable.info_flow_refresh_btn_selector);

		mTopBarLeftBtn.setVisibility(View.VISIBLE);
		mTopBarRightBtn.setVisibility(View.VISIBLE);

		try {
			AudioPlayer.getInstance().quit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the pause, completion and selection state, resets every card to NONE status and NONE
	 * score, and starts again at card 0 in sequential mode.
	 */
	private void restartInfoFlow() {
		mPauseNow = false;
		mAllInfoFlowDone = false;
		mCurSelectedInfoFlow = -1;
		mNextInfoFlow = 0;
		mInfoFlowAdapter.resetDataStatus();
		mListView.setVisibility(View.GONE);
		mTopBarRightBtn.setBackgroundResource(R.drawable.info_flow_stop_btn_selector);
		inList = false;

		mCardLayout.setVisibility(View.VISIBLE);
		mCardScoreLayout.setVisibility(View.GONE);
		mInfoFlowFinishBtn.setVisibility(View.GONE);

		updateCardUIByData(mNextInfoFlow, mInfoFlowAdapter.getDataCount(), RECORD_ALL_INFO_FLOW);
	}

	/**
	 * After completion, only the pause flag is cleared, whatever card is selected; during the run
	 * the current card is redrawn, which restarts that card's step from its current status.
	 */
	private void continueInfoFlow() {
		if (mAllInfoFlowDone) {
			if (mCurSelectedInfoFlow == -1) {
				mPauseNow = false;
			} else {
				mPauseNow = false;
			}
		} else {
			mPauseNow = false;
			updateCardUIByData(mNextInfoFlow, mInfoFlowAdapter.getDataCount(), RECORD_ALL_INFO_FLOW);
		}
	}

	private void quitInfoFlow() {
		// The pause flag is set before the removals so a message already being handled also stops;
		// the activity then opens the mission list and finishes.
		mPauseNow = true;
		WavAudioRecorder.getInstance().stopRecord();
		AudioPlayer.getInstance().quit();
		mSwitchHandler.removeMessages(NEXT_INFO_FLOW);
		mSwitchHandler.removeMessages(REPE_INFO_FLOW);
		mSwitchHandler.removeMessages(EVALUATE_AUDIO);
		mSwitchHandler.removeMessages(INFO_FLOW_FINISH);

		ActivityUtils.startMissionListActivity(this, mLevelId);
		this.finish();
	}

	/**
	 * Same stop as quitInfoFlow but the activity stays; statuses are kept, so continueInfoFlow can
	 * redraw the same step.
	 */
	private void pauseInfoFlow() {
		mPauseNow = true;
		WavAudioRecorder.getInstance().stopRecord();
		AudioPlayer.getInstance().quit();
		if (mCardSandGlassBg != null) {
			mCardSandGlassBg.stop();
		}
		mSwitchHandler.removeMessages(NEXT_INFO_FLOW);
		mSwitchHandler.removeMessages(REPE_INFO_FLOW);
		mSwitchHandler.removeMessages(EVALUATE_AUDIO);
		mSwitchHandler.removeMessages(INFO_FLOW_FINISH);
	}

	/**
	 * Adds the view to the decor view so the overlay covers the whole window, top bar included;
	 * nothing is shown if the decor view is not a ViewGroup.
	 */
	public void addViewInWindowTop(View view) {
		View decorView = getWindow().getDecorView();
		if (decorView instanceof ViewGroup) {
			((ViewGroup) decorView).addView(view);
		}
	}

	/**
	 * Each call inflates a fresh overlay into the matching field; nextClass is read only by the
	 * enter-new-class and welcome windows, and the other callers pass null.
	 */
	private void popAskWindow(int type, LessonItemInfo nextClass) {
		if (type == ASK_WINDOW_CONTINUE_RESTART) {
			mContinueRetryAskWindow = new RelativeLayout(mContext);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.info_flow_pause_restart, mContinueRetryAskWindow, true);

			Button continueBtn = (Button) mContinueRetryAskWindow.findViewById(R.id.info_flow_continue_btn);
			continueBtn.setText("继续");
			continueBtn.setOnClickListener(this);
			Button retryBtn = (Button) mContinueRetryAskWindow.findViewById(R.id.info_flow_restart_btn);
			retryBtn.setText("重来");
			retryBtn.setOnClickListener(this);

			addViewInWindowTop(mContinueRetryAskWindow);
			mContinueRetryAskWindow.setVisibility(View.VISIBLE);
		} else if (type == ASK_WINDOW_RESTART_CONFIRM || type == ASK_WINDOW_QUIT_CONFIRM) {
			mQuitRetryAskWindow = new RelativeLayout(mContext);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.info_flow_ask_dialog, mQuitRetryAskWindow, true);

			LinearLayout negativeBtn = (LinearLayout) mQuitRetryAskWindow.findViewById(R.id.alert_dialog_negative_btn);
			LinearLayout positiveBtn = (LinearLayout) mQuitRetryAskWindow.findViewById(R.id.alert_dialog_positive_btn);

			TextView title = (TextView) mQuitRetryAskWindow.findViewById(R.id.alert_dialog_tips_title);
			TextView content = (TextView) mQuitRetryAskWindow.findViewById(R.id.alert_dialog_tips_text);

			if (type == ASK_WINDOW_RESTART_CONFIRM) {
				title.setText("确定重来？");
				content.setText("重来会清除已经产生的成绩");

				negativeBtn.setBackgroundResource(R.drawable.dialog_blue_btn_selector);
				((TextView) negativeBtn.findViewById(R.id.alert_dialog_negative_text)).setText("返回");
				// Both buttons carry the window type, so the shared click handler can tell a
				// restart confirmation from a quit confirmation.
				negativeBtn.setTag(ASK_WINDOW_RESTART_CONFIRM);

				positiveBtn.setBackgroundResource(R.drawable.dialog_red_btn_selector);
				((TextView) positiveBtn.findViewById(R.id.alert_dialog_positive_text)).setText("确认重来");
				positiveBtn.setTag(ASK_WINDOW_RESTART_CONFIRM);
			} else if (type == ASK_WINDOW_QUIT_CONFIRM) {
				title.setText("确定退出？");
				content.setText("不要半途而废哦~");

				negativeBtn.setBackgroundResource(R.drawable.dialog_green_btn_selector);
				((TextView) negativeBtn.findViewById(R.id.alert_dialog_negative_text)).setText("再学会吧");
				negativeBtn.setTag(ASK_WINDOW_QUIT_CONFIRM);

				positiveBtn.setBackgroundResource(R.drawable.dialog_red_btn_selector);
				((TextView) positiveBtn.findViewById(R.id.alert_dialog_positive_text)).setText("确认离开");
				positiveBtn.setTag(ASK_WINDOW_QUIT_CONFIRM);
			}
			negativeBtn.setOnClickListener(this);
			positiveBtn.setOnClickListener(this);

			addViewInWindowTop(mQuitRetryAskWindow);
			mQuitRetryAskWindow.setVisibility(View.VISIBLE);

		} else if (POP_WINDOW_ENTER_NEW_CLASS == type) {
			LessonCenter lc = new LessonCenter();
			// The current class comes from the user's current lesson id and supplies the title for
			// the stay-in-class choice.
			LessonItemInfo curClass = lc.getSingleItemById(mContext, UserCenter.getInstance().getCurLessonId(mContext));

			mEnterNewClassWindow = new RelativeLayout(mContext);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.enter_new_class_window, mEnterNewClassWindow, true);

			LinearLayout positiveBtn = (LinearLayout) mEnterNewClassWindow.findViewById(R.id.enter_new_class);
			LinearLayout negativeBtn = (LinearLayout) mEnterNewClassWindow.findViewById(R.id.stay_cur_class);
			((TextView) positiveBtn.findViewById(R.id.enter_new_class_text)).setText("立即前往"
					+ nextClass.getTitleChs());
			((TextView) negativeBtn.findViewById(R.id.stay_cur_class_text))
					.setText("在" + curClass.getTitleChs() + "再多学点");
			positiveBtn.setOnClickListener(this);
			negativeBtn.setOnClickListener(this);
			TextView text = (TextView) mEnterNewClassWindow.findViewById(R.id.enter_new_class_top_text);
			text.setText("恭喜你,成功解锁" + nextClass.getTitleChs() + "!");

			addViewInWindowTop(mEnterNewClassWindow);
			mEnterNewClassWindow.setVisibility(View.VISIBLE);
		} else if (POP_WINDOW_STAY_CUR_CLASS_TIP == type) {
			mStayCurClassTipsWindow = new RelativeLayout(mContext);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.enter_new_class_tips_window, mStayCurClassTipsWindow, true);

			LinearLayout knownBtn = (LinearLayout) mStayCurClassTipsWindow.findViewById(R.id.stay_cur_class_known_btn);
			knownBtn.setOnClickListener(this);

			TextView text = (TextView) mStayCurClassTipsWindow.findViewById(R.id.stay_cur_class_tips);
			SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

			String tips = "个人主页\"进阶图\"";

			SpannableString spanText = new SpannableString(tips);

			spanText.setSpan(new ForegroundColorSpan(0xff66cd0e), 0, tips.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			spanBuilder.append(spanText);
			spanBuilder.append("可以\n回到原来的班级学习哦~");

			text.setText(spanBuilder);

			addViewInWindowTop(mStayCurClassTipsWindow);
			mStayCurClassTipsWindow.setVisibility(View.VISIBLE);

		} else if (POP_WINDOW_NEW_CLASS_WELCOME == type) {
			// The lesson number picks circle and badge images by modulo 6; lesson 8, for example,
			// uses index 2.
			int lessonId = new LessonId().parse(nextClass.getId()).getLesson();

			mEnterNewClassWelcomeWindow = new RelativeLayout(mContext);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.enter_new_class_welcome_window, mEnterNewClassWelcomeWindow, true);

			Button enterClassBtn = (Button) mEnterNewClassWelcomeWindow.findViewById(R.id.enter_new_class_btn);
			Button shareBtn = (Button) mEnterNewClassWelcomeWindow.findViewById(R.id.share_btn);
			enterClassBtn.setOnClickListener(this);
			shareBtn.setOnClickListener(this);

			((TextView) mEnterNewClassWelcomeWindow.findViewById(R.id.enter_new_class_detail_top_title))
					.setText("欢迎来到" + nextClass.getTitleChs() + "!");
			((TextView) mEnterNewClassWelcomeWindow.findViewById(R.id.enter_new_class_detail_index))
					.setText(String.valueOf(lessonId));
			((TextView) mEnterNewClassWelcomeWindow.findViewById(R.id.enter_new_class_detail_lesson_title)).setText(nextClass.getTitleChs());

			mEnterNewClassWelcomeWindow.findViewById(R.id.enter_new_class_detail_circle).setBackgroundResource(GlobalMapActivity.mCircleBgRes[lessonId % 6]);
			mEnterNewClassWelcomeWindow.findViewById(R.id.enter_new_class_detail_badge)
					.setBackgroundResource(GlobalMapActivity.mBadgeBgRes[lessonId % 6]);

			// pick one of three random groups of five portraits
			int randomNum = 5;
			// group is 0, 1 or 2, and the names built below are portait1 to portait15; group 2
			// gives portait11 to portait15. A missing name yields resource id 0.
			int group = (int) (Math.random() * 3);

			int[] resIdArray = new int[randomNum];
			for (int i = 0; i < randomNum; i++) {
				resIdArray[i] = getResources().getIdentifier("portait" + (group * randomNum + i + 1), "drawable",
						getPackageName());
			}
			mEnterNewClassWelcomeWindow.findViewById(R.id.enter_new_class_detail_user1).setBackgroundResource(
					resIdArray[0]);
			mEnterNewClassWelcomeWindow.findViewById(R.id.enter_new_class_detail_user2).setBackgroundResource(
					resIdArray[1]);
			mEnterNewClassWelcomeWindow.findViewById(R.id.enter_new_class_detail_user3).setBackgroundResource(
					resIdArray[2]);
			mEnterNewClassWelcomeWindow.findViewById(R.id.enter_new_class_detail_user4).setBackgroundResource(
					resIdArray[3]);
			mEnterNewClassWelcomeWindow.findViewById(R.id.enter_new_class_detail_user5).setBackgroundResource(
					resIdArray[4]);

			addViewInWindowTop(mEnterNewClassWelcomeWindow);
			mEnterNewClassWelcomeWindow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the first visible overlay, in the order checked below, is hidden and removed per call.
	 */
	private void dismissPopWindow() {
		View decorView = getWindow().getDecorView();
		if (mContinueRetryAskWindow != null && mContinueRetryAskWindow.getVisibility() == View.VISIBLE) {
			mContinueRetryAskWindow.setVisibility(View.GONE);
			if (decorView instanceof ViewGroup) {
				((ViewGroup) decorView).removeView(mContinueRetryAskWindow);
			}

		} else if (mQuitRetryAskWindow != null && mQuitRetryAskWindow.getVisibility() == View.VISIBLE) {
			mQuitRetryAskWindow.setVisibility(View.GONE);
			if (decorView instanceof ViewGroup) {
				((ViewGroup) decorView).removeView(mQuitRetryAskWindow);
			}
		} else if (mStayCurClassTipsWindow != null && mStayCurClassTipsWindow.getVisibility() == View.VISIBLE) {
			mStayCurClassTipsWindow.setVisibility(View.GONE);
			if (decorView instanceof ViewGroup) {
				((ViewGroup) decorView).removeView(mStayCurClassTipsWindow);
			}
		} else if (mEnterNewClassWindow != null && mEnterNewClassWindow.getVisibility() == View.VISIBLE) {
			mEnterNewClassWindow.setVisibility(View.GONE);
			if (decorView instanceof ViewGroup) {
				((ViewGroup) decorView).removeView(mEnterNewClassWindow);
			}
		} else if (mEnterNewClassWelcomeWindow != null && mEnterNewClassWelcomeWindow.getVisibility() == View.VISIBLE) {
			mEnterNewClassWelcomeWindow.setVisibility(View.GONE);
			if (decorView instanceof ViewGroup) {
				((ViewGroup) decorView).removeView(mEnterNewClassWelcomeWindow);
			}
		}
	}

	/**
	 * First result per evaluation wins: a native result shows the offline badge, the level becomes
	 * a score stored on the card at mNextInfoFlow, and INFO_FLOW_FINISH is posted in single mode
	 * after completion or all mode during the run.
	 */
	private void updateUIAsEvaluateResult(JSONObject json, boolean isOnline) {
		try {
			if (!hasUpdateUI) {
				evaluationSent = true;
				if (isOnline) {
					mCardScoreOfflineView.setVisibility(View.GONE);
				} else {
					mCardScoreOfflineView.setVisibility(View.VISIBLE);
				}
				hasUpdateUI = true;
				int score = recordScore(json.getString("level"), json.opt("status"));
				mInfoFlowAdapter.updateItemScore(mNextInfoFlow, ScoreUtil.getInfoFlowScoreAsScore(score));
				Logger.d(mContext, "score: " + score + "  最终结果：" + json.toString());
				Message message = Message.obtain();
				message.what = INFO_FLOW_FINISH;
				if (mAllInfoFlowDone) {
					message.arg1 = RECORD_SINGLE_INFO_FLOW;
				} else {
					message.arg1 = RECORD_ALL_INFO_FLOW;
				}
				mSwitchHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts the level string with ScoreUtil.convert and logs it.
	 */
	private int recordScore(String level, Object status) {
		Logger.d(this, "setScore level: " + level);
		int score = ScoreUtil.convert(level);
		Logger.d(this, "setScore score: " + score);

		return score;
	}

	/**
	 * For each scored card that is not "EXPT", its grade is converted back to a number, run
	 * through a new RepeQuestion and added to MissionUpgradeScore under its index; the singleton's
	 * total is returned.
	 */
	private int getFinalScore() {
		int score = 0;
		int quesSize = mInfoFlowAdapter.getCount();
		for (int i = 0; i < quesSize; i++) {
			InfoFlowData item = (InfoFlowData) mInfoFlowAdapter.getItem(i);
			if (item.getScore() != InfoFlowData.InfoFlowScore.NONE) {
				score = ScoreUtil.convert(item.getScore());
				if (!"EXPT".equals(item.getType())) {
					mRepeQue.recordSpeechValuateReturn(score);
					MissionUpgradeScore.getInstance().addQuestion(i, mRepeQue.getFinalScore());
					mRepeQue = new RepeQuestion();
					Logger.d(this, "getFinalScore i: " + i + " score: " + score);
				}
			}
		}

		return MissionUpgradeScore.getInstance().getScore();
	}

	/**
	 * Replaces the last four characters with ".mp3", so "m_3.wav" becomes "m_3.mp3"; an empty or
	 * null name gives null.
	 */
	private String wav2mp3(String fileName) {
		String name = null;
		if (!TextUtils.isEmpty(fileName)) {
			name = fileName.substring(0, fileName.length() - 4) + ".mp3";
		}
		return name;
	}

	// drops the '#' marks and joins the words between them with '-'
	private String processReadThrough(String input) {
		if (TextUtils.isEmpty(input)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean inReadThrough = false;
		for (int i = 0; i < input.length(); i++) {
			if (input.charAt(i) == '#' && !inReadThrough) {
				inReadThrough = true;
			} else if (input.charAt(i) == '#' && inReadThrough) {
				inReadThrough = false;
			} else if (inReadThrough) {
				if (input.charAt(i) == ' ') {
					sb.append('-');
				} else {
					sb.append(input.charAt(i));
				}
			} else {
				sb.append(input.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * Appends the phonetic after a tab when present: ("hello", "P") gives "hello\tP", while
	 * ("hello", "") gives "hello".
	 */
	private String constructInputText(String text, String phonetic) {
		if (!TextUtils.isEmpty(phonetic)) {
			text += "\t" + phonetic;
		}
		return text;
	}

	/**
	 * Scores one recording. With a fast network and enough audio it races an online request
	 * against the native engine; otherwise only the native engine runs. Every outcome, including
	 * errors and HTML replies, becomes a JSON result passed to updateUIAsEvaluateResult.
	 */
	private void evaluatePronunciation(String recordText, String wavAudioPath, float audioLength, int recordType) {

		try {

			Logger.d(mContext, "WavAudioRecorder audioLength: " + audioLength);

			// An evaluation still pending blocks a new one; the flag is cleared when a result is
			// delivered or in the catch below.
			if (isEvaluateInBackground) {
				return;
			}
			isEvaluateInBackground = true;
			// Drops the previous timeout before new state is reset, so it cannot deliver into this
			// round.
			mAsyncHandler.removeCallbacks(mEvaluateTimeoutRunnable);
			evaluationSent = false;
			offlineJson = null;
			// recordText is "text\tphonetic", or only "text" when the phonetic is empty
			// (constructInputText adds the tab only then).
			String[] split = recordText.split("\t");
			// The native engine gets the processed text, with the phonetic processed on its own
			// after the tab; the online request gets the raw text, URL-encoded.
			String processedString = TextProcessor.processText(split[0])
					+ (split.length > 1 ? "\t" + TextProcessor.processText(split[1]) : "");
			hasUpdateUI = false;
			mNativeEvaluateResult = null;
			mNativeEvaluateFinished = false;
			Logger.d(mContext, "curWavAudioPath: " + wavAudioPath);
			Logger.d(mContext, "curMp3AudioPath: " + wav2mp3(wavAudioPath));
			Logger.d(mContext, "processedString: " + processedString);
			// The online request is made only when the network is available and fast and the
			// recorder's reported length is at least 0.05.
			if (NetWorkUtils.isNetworkAvailable(mContext) && NetWorkUtils.isFastNet(mContext) && !(audioLength < 0.05f)) {
				mOnlineEvaluateFinished = false;
				mVoiceReviewTime = System.currentTimeMillis();
				HttpRequester.requestPronounceReview(mContext, UrlUtils.encode(recordText),
						Long.toString(System.currentTimeMillis()), wav2mp3(wavAudioPath), recordType,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								// If the native result was already shown, this reply is ignored.
								if (evaluationSent) {
									return;
								}
								try {
									JSONObject jsonParam;
									// An HTML page instead of JSON is turned into a "terrible"
									// result, so the card still finishes.
									if (content.contains("<div") || content.contains("<html")) {
										jsonParam = new JSONObject();
										jsonParam.put("recordType", recordType);
										jsonParam.put("level", "terrible");
										jsonParam.put("error", "[]");
										jsonParam.put("confusion", "[]");
										jsonParam.put("engine", 2);
										jsonParam.put("gen", "1");
									} else {
										jsonParam = new JSONObject(content);
										jsonParam.put("recordType", recordType);
										jsonParam.put("engine", 0);
										jsonParam.put("jni", "2");
									}
									Logger.d(mContext, "--->3 network result: " + jsonParam.toString());
									mOnlineEvaluateFinished = true;
									updateUIAsEvaluateResult(jsonParam, true);
									// Cleared only after success; if parsing throws, the timeout
									// or native path must still deliver.
									isEvaluateInBackground = false;
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Elapsed time and file size are reported whenever positive, even
								// when parsing failed above.
								mVoiceReviewTime = System.currentTimeMillis() - mVoiceReviewTime;
								mAudioFileLength = FileUtils.getFileSize(new File(wavAudioPath));
								if (mVoiceReviewTime > 0) {
									HashMap<String, String> voiceReview = new HashMap<String, String>();
									voiceReview.put("time", Long.toString(mVoiceReviewTime));
									voiceReview.put("network", NetWorkUtils.getNetWorkName(mContext));
									voiceReview.put("audioLen", Long.toString(mAudioFileLength));
									UMGameAgent.onEvent(mContext, "voiceReview", voiceReview);
								}
								super.onSuccess(content);
							}
						});
				mEvaluateTimeout = false;
				mEvaluateTimeoutRunnable = new Runnable() {

					@Override
					public void run() {
						mEvaluateTimeout = true;
						if (!mOnlineEvaluateFinished && mNativeEvaluateFinished) {
							Logger.d(mContext, "requestVoiceReview fail 网络延时");
							try {
								if (offlineJson != null) {
									updateUIAsEvaluateResult(offlineJson, false);
								} else {
									JSONObject jsonParam;
									if (TextUtils.isEmpty(mNativeEvaluateResult)) {
										jsonParam = new JSONObject();
										jsonParam.put("recordType", recordType);
										jsonParam.put("level", "terrible");
										jsonParam.put("error", "[]");
										jsonParam.put("confusion", "[]");
										jsonParam.put("engine", 2);
										jsonParam.put("gen", "2");
									} else {
										jsonParam = new JSONObject(mNativeEvaluateResult);
										jsonParam.put("recordType", recordType);
										jsonParam.put("engine", 1);
										jsonParam.put("jni", "3");
									}
									Logger.d(mContext, "--->4 jni result: " + jsonParam.toString());
									updateUIAsEvaluateResult(jsonParam, false);
								}
								isEvaluateInBackground = false;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				mAsyncHandler.postDelayed(mEvaluateTimeoutRunnable, 5000);
				// Runs alongside the online request. Finishing before the timeout only stores
				// offlineJson for it; finishing after the timeout shows the result directly,
				// unless the online reply already won.
				SpeechEvaluater.getInstance().evaluateInBackground(mAsyncHandler, processedString, wavAudioPath,
						audioLength, recordType, new AsyncDataCallback() {
							@Override
							public void execute(Object result) {

								mNativeEvaluateResult = (String) result;

								mNativeEvaluateFinished = true;

								if (evaluationSent) {
									return;
								}
								try {
									if (TextUtils.isEmpty(mNativeEvaluateResult)) {
										offlineJson = new JSONObject();
										offlineJson.put("recordType", recordType);
										offlineJson.put("level", "terrible");
										offlineJson.put("error", "[]");
										offlineJson.put("confusion", "[]");
										offlineJson.put("engine", 2);
										offlineJson.put("gen", "4");
									} else {
										offlineJson = new JSONObject(mNativeEvaluateResult);
										offlineJson.put("recordType", recordType);
										offlineJson.put("engine", 1);
										offlineJson.put("jni", "4");
									}
									Logger.d(mContext, "--->5 jni result: " + offlineJson.toString());
									if (mEvaluateTimeout) {
										updateUIAsEvaluateResult(offlineJson, false);
									}
									isEvaluateInBackground = false;

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void error(String errInfo) {
								mNativeEvaluateResult = null;
								mNativeEvaluateFinished = true;
								if (evaluationSent) {
									return;
								}
								try {
									offlineJson = new JSONObject();
									offlineJson.put("recordType", recordType);
									offlineJson.put("level", "terrible");
									offlineJson.put("error", "[]");
									offlineJson.put("confusion", "[]");
									offlineJson.put("engine", 2);
									offlineJson.put("gen", "5");
									Logger.d(mContext, "--->6 jni error result: " + offlineJson.toString());
									if (mEvaluateTimeout) {
										updateUIAsEvaluateResult(offlineJson, false);
									}
									isEvaluateInBackground = false;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void execute(Object key, Object value) {
							}
						});
			} else {
				// Offline path: no timeout and no race, so the native result or its fallback is
				// shown as soon as it arrives.
				SpeechEvaluater.getInstance().evaluateInBackground(mAsyncHandler, processedString, wavAudioPath,
						audioLength, recordType, new AsyncDataCallback() {
							@Override
							public void execute(Object result) {

								mNativeEvaluateResult = (String) result;

								mNativeEvaluateFinished = true;

								try {
									JSONObject jsonParam;
									if (TextUtils.isEmpty(mNativeEvaluateResult)) {
										jsonParam = new JSONObject();
										jsonParam.put("recordType", recordType);
										jsonParam.put("level", "terrible");
										jsonParam.put("error", "[]");
										jsonParam.put("confusion", "[]");
										jsonParam.put("engine", 2);
										jsonParam.put("gen", "jni ");
									} else {
										jsonParam = new JSONObject(mNativeEvaluateResult);
										jsonParam.put("recordType", recordType);
										jsonParam.put("engine", 1);
										jsonParam.put("jni", "1");
									}
									Logger.d(mContext, "--->1 jni result: " + jsonParam.toString());

									updateUIAsEvaluateResult(jsonParam, false);
									isEvaluateInBackground = false;

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void error(String errInfo) {
								mNativeEvaluateResult = null;
								mNativeEvaluateFinished = true;

								try {
									JSONObject jsonParam = new JSONObject();
									jsonParam.put("recordType", recordType);
									jsonParam.put("level", "terrible");
									jsonParam.put("error", "[]");
									jsonParam.put("confusion", "[]");
									jsonParam.put("engine", 2);
									jsonParam.put("gen", "5");
									Logger.d(mContext, "--->2 jni error result: " + jsonParam.toString());

									updateUIAsEvaluateResult(jsonParam, false);
									isEvaluateInBackground = false;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void execute(Object key, Object value) {
							}
						});
			}

		} catch (Exception e) {
			// Clears the guard so the next recording can still be evaluated after a failure here.
			isEvaluateInBackground = false;
			e.printStackTrace();
		}
	}

	/**
	 * Back hides an open ask window first; in a single-card view (card shown, back button hidden)
	 * it returns to the list only when the finish button is visible; otherwise it pauses and asks
	 * to quit. Volume keys go to the system, and every other key is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mContinueRetryAskWindow != null && mContinueRetryAskWindow.isShown()) {
				mContinueRetryAskWindow.setVisibility(View.GONE);
			} else if (mQuitRetryAskWindow != null && mQuitRetryAskWindow.isShown()) {
				mQuitRetryAskWindow.setVisibility(View.GONE);
			} else if (mCardLayout.isShown() && !mTopBarLeftBtn.isShown()) {
				if (mInfoFlowFinishBtn.isShown()) {
					switchListView();
				}
			} else {
				pauseInfoFlow();
				popAskWindow(ASK_WINDOW_QUIT_CONFIRM, null);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return false;
		}
		return true;
	}

	/**
	 * Holds the cards for both the list and the card view; status and score changes made here
	 * change the shared InfoFlowData objects.
	 */
	private class InfoFlowAdapter extends BaseAdapter {
		private Context mActivity = null;
		private LayoutInflater mInflater = null;
		private List<InfoFlowData> data = new ArrayList<InfoFlowData>();

		public InfoFlowAdapter(Context context) {
			this.mActivity = context;
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * Indexes at or past the end are ignored; unlike updateItemScore, this does not refresh
		 * the list.
		 */
		private void updateItemStatus(int pos, InfoFlowData.InfoFlowStatus status) {
			if (pos < data.size()) {
				data.get(pos).setStatus(status);
			}
		}

		private void updateAllItemsStatus(InfoFlowData.InfoFlowStatus status) {
			for (InfoFlowData item : data) {
				item.setStatus(status);
			}
		}

		private void updateItemScore(int pos, InfoFlowData.InfoFlowScore score) {
			if (pos < data.size()) {
				data.get(pos).setScore(score);
			}
			notifyDataSetChanged();
		}

		/**
		 * Past the end it reports NONE, which never equals the EVALUATE_AUDIO or REPE_AUDIO checks
		 * made by the callers.
		 */
		public InfoFlowData.InfoFlowStatus getItemStatus(int pos) {
			return (pos < data.size()) ? data.get(pos).getStatus() : InfoFlowData.InfoFlowStatus.NONE;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		/**
		 * Counts cards only; the list's header and footer are not included.
		 */
		public int getDataCount() {
			return data.size();
		}

		@Override
		public Object getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			return data.get(i).getId();
		}

		/**
		 * Scores become NONE rather than null, so getView keeps the score layout visible and
		 * setScore shows the E image for them.
		 */
		public void resetDataStatus() {
			for (InfoFlowData item : data) {
				item.setStatus(InfoFlowStatus.NONE);
				item.setScore(InfoFlowScore.NONE);
			}
		}

		/**
		 * A null score hides the image; A to E map to their images, and NONE shares the E image.
		 */
		private void setScore(ViewHolder holder, int pos) {
			if (data.get(pos).getScore() == null) {
				holder.score.setBackgroundResource(R.drawable.info_flow_score_e);
				holder.score.setVisibility(View.GONE);
			} else {
				switch (data.get(pos).getScore()) {
				case A:
					holder.score.setBackgroundResource(R.drawable.info_flow_score_a);
					holder.score.setVisibility(View.VISIBLE);
					break;
				case B:
					holder.score.setBackgroundResource(R.drawable.info_flow_score_b);
					holder.score.setVisibility(View.VISIBLE);
					break;
				case C:
					holder.score.setBackgroundResource(R.drawable.info_flow_score_c);
					holder.score.setVisibility(View.VISIBLE);
					break;
				case D:
					holder.score.setBackgroundResource(R.drawable.info_flow_score_d);
					holder.score.setVisibility(View.VISIBLE);
					break;
				case E:
					holder.score.setBackgroundResource(R.drawable.info_flow_score_e);
					holder.score.setVisibility(View.VISIBLE);
					break;
				case NONE:
					holder.score.setBackgroundResource(R.drawable.info_flow_score_e);
					holder.score.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new holder is made on every call but replaced by the stored one when a row view is
			// recycled.
			ViewHolder holder = new ViewHolder();

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.info_flow_item, null);
				holder.bgLayout = (ImageView) convertView.findViewById(R.id.info_flow_card_bg);
				holder.content = (TextView) convertView.findViewById(R.id.info_flow_text_content);
				holder.scoreLayout = (LinearLayout) convertView.findViewById(R.id.info_flow_score_layout);
				holder.score = (ImageView) convertView.findViewById(R.id.info_flow_score);
				holder.curIndex = (TextView) convertView.findViewById(R.id.info_flow_cur_index);
				holder.totalNum = (TextView) convertView.findViewById(R.id.info_flow_total_num);
				holder.leadTv = (TextView) convertView.findViewById(R.id.tv_info_flow_lead);

				holder.content.setTypeface(mFace);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.totalNum.setText(String.valueOf(getCount()));
			holder.curIndex.setText(String.valueOf(position + 1));

			// Text cards never show a score, while repeat cards show the score layout whenever the
			// score is not null.
			if ("EXPT".equals(data.get(position).getType())) {
				holder.scoreLayout.setVisibility(View.GONE);
			} else {
				if (data.get(position).getScore() == null) {
					holder.scoreLayout.setVisibility(View.GONE);
				} else {
					holder.scoreLayout.setVisibility(View.VISIBLE);
				}
				setScore(holder, position);
			}
			// Row background uses the same third-layer color as a completed card's progress strip,
			// so a row matches its card.
			holder.bgLayout.setBackgroundColor(RenderResGenerator.generateThirdLayer(data.get(position).getId()));
			if ("EXPREPE".equals(data.get(position).getType())) {
				String questionNoHash = data.get(position).getQuestion().replaceAll("#", "");
				holder.content.setText(questionNoHash);
				holder.content = resizeTextView(holder.content);
			} else if ("EXPT".equals(data.get(position).getType())) {
				holder.content.setText(data.get(position).getText());
				holder.content = resizeTextView(holder.content);
			}

			if (!StringUtils.isEmpty(data.get(position).getLead())) {
				holder.leadTv.setText("解释：" + data.get(position).getLead());
				holder.leadTv = resizeTextView(holder.leadTv);
			} else {
				holder.leadTv.setText("");
			}

			return convertView;
		}

		/**
		 * Replaces the whole list rather than appending.
		 */
		public void addItems(List<InfoFlowData> d) {
			this.data.clear();
			this.data.addAll(d);
			notifyDataSetChanged();
		}

		/**
		 * Returns -1 at or past the end: with 5 cards, index 5 gives -1, which the handler reads
		 * as the end of the run.
		 */
		public int getCurInfoFlowLength(int index) {
			return (this.data.size() <= index) ? -1 : this.data.get(index).getLength();
		}

		/**
		 * Cached child views of one list row, stored as the row's tag.
		 */
		class ViewHolder {
			ImageView bgLayout = null;
			TextView content = null;
			LinearLayout scoreLayout = null;
			ImageView score = null;
			TextView curIndex = null;
			TextView totalNum = null;
			TextView leadTv = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Logger.d(mContext, "onItemClick i: " + i);

		// Position 0 is the header and count + 1 the footer; with 5 cards only positions 1 to 5
		// open a card.
		if (i < 1 || i > mInfoFlowAdapter.getCount()) {
			return;
		}
		// the list has a header view, so list positions are shifted by one
		mCurSelectedInfoFlow = i - 1;
		mListView.setVisibility(View.GONE);
		mTopBarRightBtn.setBackgroundResource(R.drawable.info_flow_refresh_btn_selector);
		// inList stays true so a later stop/refresh press asks for a restart; both top bar buttons
		// are hidden while the card is open.
		inList = true;

		mCardLayout.setVisibility(View.VISIBLE);
		mCardScoreLayout.setVisibility(View.GONE);
		mInfoFlowFinishBtn.setVisibility(View.VISIBLE);
		updateCardUIByData(mCurSelectedInfoFlow, mInfoFlowAdapter.getDataCount(), RECORD_SINGLE_INFO_FLOW);

		mTopBarLeftBtn.setVisibility(View.GONE);
		mTopBarRightBtn.setVisibility(View.GONE);

		Stats.doEventStatistics(Stats.StatsType.click, "pronCompleteClickCard");
		UMGameAgent.onEvent(this, "pronCompleteClickCard");
	}

	@Override
	public void onMicVolumeChange(float volume) {
		if (mBottomVolumeView != null) {
			// Rounds down to a multiple of ten: 0.37 becomes 37, then 3, then 30.
			int power = (int) ((int) ((volume * 100) / 10)) * 10;
			mBottomVolumeView.setProgress(power);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back: {
			pauseInfoFlow();
			popAskWindow(ASK_WINDOW_QUIT_CONFIRM, null);
			break;
		}
		// Message 16 stops any replay and hides its tip; the window is opened before pauseInfoFlow
		// stops recording and removes the card steps.
		case R.id.stop_and_refresh_btn: {
			Stats.doEventStatistics(Stats.StatsType.click, "pronPauseBtn");
			UMGameAgent.onEvent(this, "pronPauseBtn");
			Message msg = new Message();
			msg.what = 16;
			mSwitchHandler.sendMessage(msg);
			if (inList) {
				popAskWindow(ASK_WINDOW_RESTART_CONFIRM, null);
			} else {
				popAskWindow(ASK_WINDOW_CONTINUE_RESTART, null);
			}
			pauseInfoFlow();
			break;
		}
		case R.id.info_flow_continue_btn: {
			Stats.doEventStatistics(Stats.StatsType.click, "pronContinueBtn");
			UMGameAgent.onEvent(this, "pronContinueBtn");
			dismissPopWindow();
			continueInfoFlow();
			break;
		}
		// Restart needs a second confirmation because it clears the grades.
		case R.id.info_flow_restart_btn: {
			Stats.doEventStatistics(Stats.StatsType.click, "pronRestartBtn");
			UMGameAgent.onEvent(this, "pronRestartBtn");
			dismissPopWindow();
			popAskWindow(ASK_WINDOW_RESTART_CONFIRM, null);
			break;
		}
		// Both confirmations resume through continueInfoFlow; only a declined restart is reported
		// as pronPopoverBackBtn.
		case R.id.alert_dialog_negative_btn: {
			int tag = (Integer) view.getTag();
			if (ASK_WINDOW_QUIT_CONFIRM == tag) {
				dismissPopWindow();
				continueInfoFlow();
			} else if (ASK_WINDOW_RESTART_CONFIRM == tag) {
				dismissPopWindow();
				continueInfoFlow();
				Stats.doEventStatistics(Stats.StatsType.click, "pronPopoverBackBtn");
				UMGameAgent.onEvent(this, "pronPopoverBackBtn");
			}
			break;
		}
		// Confirmed quit leaves through quitInfoFlow; confirmed restart resets and reruns all
		// cards, reported differently depending on mAllInfoFlowDone.
		case R.id.alert_dialog_positive_btn: {
			int tag = (Integer) view.getTag();
			if (ASK_WINDOW_QUIT_CONFIRM == tag) {
				dismissPopWindow();
				quitInfoFlow();

				if (mAllInfoFlowDone) {
					Stats.doEventStatistics(Stats.StatsType.click, "pronCompleteQuiteBrn");
					UMGameAgent.onEvent(this, "pronCompleteQuiteBrn");
				}
			} else if (ASK_WINDOW_RESTART_CONFIRM == tag) {
				dismissPopWindow();
				restartInfoFlow();
				if (mAllInfoFlowDone) {
					Stats.doEventStatistics(Stats.StatsType.click, "pronCompleteRestartBtn");
					UMGameAgent.onEvent(this, "pronCompleteRestartBtn");
				} else {
					Stats.doEventStatistics(Stats.StatsType.click, "pronPopoverRestartBtn");
					UMGameAgent.onEvent(this, "pronPopoverRestartBtn");
				}
			}
			break;
		}
		// The unlock flow runs as a chain: enter-new-class shows the tips window, its button shows
		// the welcome window, and that window's enter button switches lessons.
		case R.id.enter_new_class: {
			dismissPopWindow();
			popAskWindow(POP_WINDOW_STAY_CUR_CLASS_TIP, null);
			break;
		}
		case R.id.stay_cur_class_known_btn: {
			dismissPopWindow();
			popAskWindow(POP_WINDOW_NEW_CLASS_WELCOME, mNextWaitForUnlockLesson);
			break;
		}
		case R.id.enter_new_class_btn: {
			dismissPopWindow();

			UserCenter uc = UserCenter.getInstance();
			// Stores the unlocked lesson as current before opening MainActivity and finishing this
			// activity.
			uc.setCurLessonId(this, mNextWaitForUnlockLesson.getId());

			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		// Staying opens the award dialog, chained to a start dialog for the next mission, which
		// gets a null item when there is no next mission id.
		case R.id.stay_cur_class: {
			dismissPopWindow();
			MissionUpgradeScore mScoreUpgrade = MissionUpgradeScore.getInstance();
			int score = mScoreUpgrade.getScore();
			LessonCenter lc = new LessonCenter();
			String mNextMissionId = lc.getNextMissionId(mContext, mLevelId, mMissionId);
			LessonItemInfo mission = mNextMissionId == null ? null : lc.getSingleItemById(mContext, mNextMissionId);

			missionStartDialog = new MissionStartDialog(mContext, R.style.MyDialog, mMissionIndex + 1, mNextMissionId,
					mLevelId, mission);
			MissionAwardDialog missionAwardDialog = new MissionAwardDialog(InfoFlowQuestionActivity.this,
					R.style.MyDialog, mMissionIndex, score, false, mMissionId, mLevelId, missionStartDialog,
					mReEnterCurMission);

			missionAwardDialog.show();
			break;
		}
		case R.id.share_btn: {
			// Double clicks within 1500 ms are ignored; the image name is the fixed prefix plus
			// the mission's lesson number and ".jpg", or the app image when the mission id is
			// empty.
			if (!ViewUtils.isFastDoubleClick(1500)) {
				String imgUrl = "http://cdn.example/share/share_pass_lesson_";
				if (!StringUtils.isEmpty(mMissionId)) {
					LessonId id = new LessonId().parse(mMissionId);
					imgUrl += (id.getLesson() + ".jpg");
				} else {
					imgUrl = "http://cdn.example/share/share_app.jpg";
				}
				ShareSDKManager.getInstance(mContext).shareImage(imgUrl);
			}
			break;
		}
		case R.id.info_flow_mentor_voice: {
			Logger.d(mContext, "info_flow_mentor_voice");
			Stats.doEventStatistics(Stats.StatsType.click, "pronCompleteMentorVoiceBtn");
			UMGameAgent.onEvent(this, "pronCompleteMentorVoiceBtn");

			// Reads the card opened from the list, so it relies on mCurSelectedInfoFlow having
			// been set by onItemClick.
			InfoFlowData data = (InfoFlowData) mInfoFlowAdapter.getItem(mCurSelectedInfoFlow);
			if (!TextUtils.isEmpty(data.getAudio())) {
				String audioPath = FileUtils.toSDCardPath("BBEnglish/data/" + mLevelId + "/" + mMissionId + "/"
						+ data.getAudio());
				File audio = new File(audioPath);
				if (audio.exists()) {
					AudioPlayer.getInstance().playOnce(audioPath, this.mediaCompletionListener);
					mFlashTextView.setText(getString(R.string.mentor_play));
					mFlashView.startAnimation(mFlashAnimSet);
					mFlashLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		case R.id.info_flow_mine_voice: {
			Stats.doEventStatistics(Stats.StatsType.click, "ppronCompleteYourVoiceBtn");
			UMGameAgent.onEvent(this, "ppronCompleteYourVoiceBtn");
			Logger.d(mContext, "info_flow_mine_voice");

			InfoFlowData data = (InfoFlowData) mInfoFlowAdapter.getItem(mCurSelectedInfoFlow);
			// Requires the card to have reference audio before it plays the learner's recording
			// from the temp folder.
			if (!TextUtils.isEmpty(data.getAudio())) {
				String audioPath = FileUtils.toClientTempPath(mMissionId + "_" + data.getId() + ".wav");
				File audio = new File(audioPath);
				if (audio.exists()) {
					AudioPlayer.getInstance().playOnce(audioPath, this.mediaCompletionListener);
					mFlashTextView.setText(getString(R.string.yours_playing));
					mFlashView.startAnimation(mFlashAnimSet);
					mFlashLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		case R.id.info_flow_record_again: {
			Stats.doEventStatistics(Stats.StatsType.click, "pronCompleteRetryBtn");
			UMGameAgent.onEvent(this, "pronCompleteRetryBtn");
			Logger.d(mContext, "info_flow_record_again: " + mCurSelectedInfoFlow);
			// Points mNextInfoFlow at the selected card so the handler steps and the grade apply
			// to it.
			mNextInfoFlow = mCurSelectedInfoFlow;
			recordSingleInfoFlowAgain(mCurSelectedInfoFlow);
			break;
		}
		case R.id.bottom_finish_button: {
			// Acts only while recording: the status changes before messages are removed so a
			// racing EVALUATE_AUDIO is ignored, then the recording is stopped and evaluated once.
			if (mInfoFlowAdapter.getItemStatus(mNextInfoFlow) == InfoFlowData.InfoFlowStatus.REPE_AUDIO) {
				mInfoFlowAdapter.updateItemStatus(mNextInfoFlow, InfoFlowData.InfoFlowStatus.EVALUATE_AUDIO);

				mSwitchHandler.removeMessages(NEXT_INFO_FLOW);
				mSwitchHandler.removeMessages(REPE_INFO_FLOW);
				mSwitchHandler.removeMessages(EVALUATE_AUDIO);
				mSwitchHandler.removeMessages(INFO_FLOW_FINISH);

				float audioLength = WavAudioRecorder.getInstance().stopRecord();
				InfoFlowData data = (InfoFlowData) mInfoFlowAdapter.getItem(mNextInfoFlow);
				String audioPath = FileUtils.toClientTempPath(mMissionId + "_" + data.getId() + ".wav");
				evaluatePronunciation(constructInputText(processReadThrough(data.getQuestion()), data.getPhonetic()),
						audioPath, audioLength, 1);

				if (mAllInfoFlowDone) {
					updateCardUIByData(mNextInfoFlow, mInfoFlowAdapter.getDataCount(), 1);
					mListView.setSelection(mNextInfoFlow);
				} else {
					updateCardUIByData(mNextInfoFlow, mInfoFlowAdapter.getDataCount(), 2);
				}

			}
			// The progress strip is stopped even when no recording was running.
			if (mCardSandGlassBg != null) {
				mCardSandGlassBg.stop();
			}

			Stats.doEventStatistics(Stats.StatsType.click, "pronEndRecordBtn");
			UMGameAgent.onEvent(this, "pronEndRecordBtn");
			break;
		}
		case R.id.info_flow_finish_btn: {
			Stats.doEventStatistics(Stats.StatsType.click, "pronCompleteCardCloseBtn");
			UMGameAgent.onEvent(this, "pronCompleteCardCloseBtn");

			Logger.d(mContext, "mAllInfoFlowDone: " + mAllInfoFlowDone);
			// Before completion the click only hides the button; afterwards it returns to the
			// list, scrolled to the selected card (index plus one for the header).
			if (mAllInfoFlowDone) {
				mCardLayout.setVisibility(View.GONE);
				mCardScoreLayout.setVisibility(View.GONE);

				mListView.setVisibility(View.VISIBLE);
				mTopBarRightBtn.setBackgroundResource(R.drawable.info_flow_refresh_btn_selector);
				inList = true;
				mListView.setSelection(mCurSelectedInfoFlow + 1);
				mInfoFlowFinishBtn.setVisibility(View.GONE);

				mTopBarLeftBtn.setVisibility(View.VISIBLE);
				mTopBarRightBtn.setVisibility(View.VISIBLE);
				AudioPlayer.getInstance().quit();
			}
			mInfoFlowFinishBtn.setVisibility(View.GONE);
			break;
		}
		case R.id.footer_btn: {
			Stats.doEventStatistics(Stats.StatsType.click, "pronFinishBtn");
			UMGameAgent.onEvent(this, "pronFinishBtn");

			LessonCenter lc = new LessonCenter();
			PreferenceUtil.putBoolean("need_update_homepage_lesson", true);

			// Grades are totaled into MissionUpgradeScore here; a zero total fails the mission, a
			// positive total saves it and picks an award path, and a negative total opens no
			// dialog.
			int score = getFinalScore();

			if (score == 0) {
				Logger.d(mContext, "fail mMissionId: " + mMissionId + " mLevelId: " + mLevelId + " score: " + score);
				lc.updateMissionScore(mContext, mMissionId, score);
				UMGameAgent.failLevel(mMissionId);

				missionFailDialog = new MissionFailDialog(this, R.style.MyDialog, mMissionId, mLevelId, mMissionIndex);
				missionFailDialog.show();
				// The retry button is looked up after show() so the dialog's layout exists; retry
				// opens this mission's start dialog.
				Button retryButton = (Button) missionFailDialog.findViewById(R.id.retry_mission_button);
				retryButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LessonCenter lc = new LessonCenter();
						LessonItemInfo mission = lc.getSingleItemById(mContext, mMissionId);
						missionStartDialog = new MissionStartDialog(mContext, R.style.MyDialog, mMissionIndex,
								mMissionId, mLevelId, mission);
						missionStartDialog.show();

						Stats.doEventStatistics(Stats.StatsType.click, "missionAgain");
						UMGameAgent.onEvent(mContext, "missionAgain");
						missionFailDialog.dismiss();
					}
				});
			} else if (score > 0) {
				Logger.d(mContext, "finish mMissionId: " + mMissionId + " mLevelId: " + mLevelId + " score: " + score);
				lc.updateMissionScore(mContext, mMissionId, score);
				UMGameAgent.finishLevel(mMissionId);

				PreferenceUtil.putBoolean("has_finished_lesson", true);

				// When the latest lesson reaches its dependency, the next lesson is fetched,
				// offered in a window and unlocked; otherwise the final mission gets an award
				// only, and other missions chain a start dialog for the next.
				if (lc.isLastestLessonReachDependOn(mContext)) {
					mNextWaitForUnlockLesson = lc.getNextWaitForUnlockLesson(mContext);
					popAskWindow(POP_WINDOW_ENTER_NEW_CLASS, mNextWaitForUnlockLesson);
					lc.unlockLesson(mContext, mNextWaitForUnlockLesson.getId());
				} else if (lc.isFinalMission(mContext, mMissionId)) {

					// The flag passed as true only when the mission counts as finished and was not
					// already scored on entry.
					if (lc.isFinishedMission(mContext, mMissionId) && !mReEnterCurMission) {
						MissionAwardDialog missionAwardDialog = new MissionAwardDialog(InfoFlowQuestionActivity.this,
								R.style.MyDialog, mMissionIndex, score, true, mMissionId, mLevelId, null,
								mReEnterCurMission);
						missionAwardDialog.show();
					} else {
						MissionAwardDialog missionAwardDialog = new MissionAwardDialog(InfoFlowQuestionActivity.this,
								R.style.MyDialog, mMissionIndex, score, false, mMissionId, mLevelId, null,
								mReEnterCurMission);
						missionAwardDialog.show();
					}
				} else {
					String mNextMissionId = lc.getNextMissionId(mContext, mLevelId, mMissionId);
					LessonItemInfo mission = lc.getSingleItemById(mContext, mNextMissionId);
					missionStartDialog = new MissionStartDialog(mContext, R.style.MyDialog, mMissionIndex + 1,
							mNextMissionId, mLevelId, mission);
					MissionAwardDialog missionAwardDialog = new MissionAwardDialog(InfoFlowQuestionActivity.this,
							R.style.MyDialog, mMissionIndex, score, false, mMissionId, mLevelId, missionStartDialog,
							mReEnterCurMission);

					missionAwardDialog.show();
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Chooses a size from the text's byte length in the default charset, so a multibyte character
	 * counts more than once (three for a CJK character in UTF-8). Under 10 bytes gives 24 dp,
	 * under 60 gives 21 dp, and longer text gives 19 dp; "Good morning", 12 bytes, gets 21 dp.
	 */
	private TextView resizeTextView(TextView textView) {

		String content = textView.getText().toString();
		int size = content.getBytes().length;
		int charSize = "a".getBytes().length;

		if (size < charSize * 10) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		} else if (size < charSize * 20) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
		} else if (size < charSize * 40) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
		} else if (size < charSize * 60) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
		} else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		}

		return textView;
	}
}
