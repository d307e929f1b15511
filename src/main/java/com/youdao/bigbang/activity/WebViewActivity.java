/*
 * Runs one lesson mission as an HTML page in a WebView, and connects the page's JavaScript to
 * native recording, playback, speech scoring and statistics through a JavascriptBridge.
 * initWebView loads the mission JSON, registers every bridge function and then renders the parsed
 * HTML, after which the page drives the flow by calling those functions. recordStop races an
 * online review request (made only on Wi-Fi) against the native SpeechEvaluater; a 2-second
 * timeout and shared flags decide which result goes back to the page as handleMessageFromAnd.
 * Per-question results collect in question objects, which playButton "next" hands to
 * MissionUpgradeScore, and after the last question the UI handler opens the fail or reward screen.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.youdao.bigbang.R;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.engine.SpeechEvaluater;
import com.youdao.bigbang.engine.TextProcessor;
import com.youdao.bigbang.imatlas.JavascriptBridge;
import com.youdao.bigbang.interfaces.AsyncDataCallback;
import com.youdao.bigbang.interfaces.VolumeInfoListener;
import com.youdao.bigbang.statistics.Stats;
import com.youdao.bigbang.template.MissionJsonData;
import com.youdao.bigbang.template.MissionJsonDataParser;
import com.youdao.bigbang.upgrade.ChosQuestion;
import com.youdao.bigbang.upgrade.MissionUpgradeScore;
import com.youdao.bigbang.upgrade.MkstQuestion;
import com.youdao.bigbang.upgrade.RepeQuestion;
import com.youdao.bigbang.upgrade.RepeXQuestion;
import com.youdao.bigbang.upgrade.TalkQuestion;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.HttpRequester;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.PackageUtil;
import com.youdao.bigbang.util.ScoreUtil;
import com.youdao.bigbang.util.WavAudioRecorder;
import com.youdao.bigbang.view.DotProgressView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the microphone volume listener for WavAudioRecorder (registered in followRecord), as
 * the click listener for the back, feedback and exit-dialog buttons, and as a touch listener that
 * consumes every event.
 */
public class WebViewActivity extends Activity implements VolumeInfoListener, View.OnClickListener, View.OnTouchListener {
	// constant
	private static final int UPDATE_TOP_DOT_PROGRESSS = 100;
	private static final int BACK_VIEW_NORMAL = 101;
	
	/**
	 * Both prefixes are set in init after initWebView has run, but they are only read inside
	 * bridge functions, which the page calls after it has loaded.
	 */
	private String ASSET_PREFIX = null;
	private String MEDIA_RES_PREFIX = null;
	private WebView mWebView = null;
	private TextView mBackView = null;
	private TextView mFeedbackView = null;
	private Context mContext = null;
	/**
	 * Cleared in onResume; onStop stops playback and recording only while this is false.
	 */
	private boolean appRunInBack = false;
	private JavascriptBridge jsb = null;
	/**
	 * Path returned by the most recent startRecord; recordStop evaluates it (and uploads its .mp3
	 * name) and playBack replays it for sentence recordings.
	 */
	private String curRecordAudioPath = null;
	private Animation mZoomOutAnim = null;
	private String mHeadTemplate = null;
	private String mTailTemplate = null;
	private String mContentTemplate = null;
	private String mHtmlTemplate = null;
	private String mJsonContent = null;
	private DotProgressView mDotProgressView = null;
	/**
	 * mMissionIndex, mMissionId and mLevelId come from the launching intent and are passed on
	 * unchanged to the fail, reward and mission-select screens.
	 */
	private int mMissionIndex = 0;
	private String mMissionId = "";
	/**
	 * Zero-based index of the current question within the mission; setScore and scoreUpgrade use
	 * it to look up the item type, and the UI handler increments it.
	 */
	private int mSubjectId = 0;
	private RelativeLayout askWindow = null;
	private Animation fadein = null;
	private Animation fadeout = null;
	/**
	 * Parsed mission, built at the end of initWebView; getCount is the number of questions and
	 * getItemType(i) the type code of question i.
	 */
	private MissionJsonData mResult = null;
	private String mLevelId = null;
	private EditText mDebugBrowserInput = null;
	
	/**
	 * Created while the activity is constructed, so it is bound to the main looper; the evaluation
	 * timeout is posted here and it is also handed to SpeechEvaluater.evaluate.
	 */
	private Handler mAsyncHandler = new Handler();
	/**
	 * Replaced on each online evaluation and removed at the start of the next recordStop, so an
	 * older timeout cannot fire into a newer recording's flags.
	 */
	private Runnable mEvaluateTimeoutRunnable;
	
	// 在线网络评测是否完成
	private boolean mOnlineEvaluateFinished = false;
	// 本地JNI评测是否完成
	private boolean mNativeEvaluateFinished = false;
	// 在线网络评测是否超时
	private boolean mEvaluateTimeout = false;
	// 本地JNI评测结果
	private String mNativeEvaluateResult = null;
	// 是否再后台进行评测
	private boolean isEvaluateInBackground = false;
	
	// score upgrade
	private MissionUpgradeScore mScoreUpgrade = MissionUpgradeScore.getInstance();
	/**
	 * One accumulator per question type holds the current question's results; scoreUpgrade submits
	 * the one that matches the current item type and replaces it with a fresh instance, so results
	 * never carry over to the next question.
	 */
	private ChosQuestion mChosQue = new ChosQuestion();
	private MkstQuestion mMkstQue = new MkstQuestion();
	private RepeQuestion mRepeQue = new RepeQuestion();
	private RepeXQuestion mRepeXQue = new RepeXQuestion();
	private TalkQuestion mTalkQue = new TalkQuestion();
	

	
	// UI handler
	private Handler mUIHandler = new Handler(){
		// On the last question (mSubjectId == getCount() - 1) reads the summed mission score,
		// resets the scorer, stores the score through LessonCenter and opens MissionFailActivity
		// for 0 or MissionRewardActivity for a positive score; a negative score opens neither.
		// Example: with 5 questions, the "next" press on question 4 ends the mission.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TOP_DOT_PROGRESSS:
				
				Logger.d(mContext, "mSubjectId: "+ mSubjectId + "  mResult.getCount(): "+mResult.getCount());
				int mMaxMissionNum = mResult.getCount();
				LessonCenter lc = new LessonCenter();
				int score = 0;
				
				if(mSubjectId == mResult.getCount()-1)
				{
					// 获取该任务的分数
					score = mScoreUpgrade.getInstance().getScore();
					Logger.d(mContext, "score: "+score);
					mScoreUpgrade.getInstance().reset();
					

					if(score == 0)
					{
						// 失败
						Logger.d(mContext, "mMissionIndex: "+mMissionIndex+"  mMissionId: "+mMissionId +" mLevelId: "+ mLevelId);
						lc.updateMissionScore(mContext, mMissionId, score);
						Intent	i = new Intent();
						i.putExtra("mission_index", mMissionIndex);
						i.putExtra("mission_id", mMissionId);
						i.putExtra("level_id", mLevelId);
						i.setClass(mContext, MissionFailActivity.class);
						startActivity(i);
					}
					else if(score > 0)
					{
						Logger.d(mContext, "mMissionIndex: "+mMissionIndex+"  mMissionId: "+mMissionId +" mLevelId: "+ mLevelId);
						lc.updateMissionScore(mContext, mMissionId, score);
						// 成功
						Intent	i = new Intent();
						i.putExtra("mission_index", mMissionIndex);
						i.putExtra("mission_id", mMissionId);
						i.putExtra("level_id", mLevelId);
						i.putExtra("mission_score", score);
						i.setClass(mContext, MissionRewardActivity.class);
						startActivity(i);
					}
				}
				
				// Pre-increment, so the view receives the new index: after the first "next",
				// mSubjectId goes from 0 to 1 and the view shows question 1 of getCount().
				mDotProgressView.setMissionNum(mResult.getCount(), ++mSubjectId);
				Logger.d(mContext, "mDotProgressView setMissionNum");
				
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
		
		// Window features have to be requested before setContentView, so the no-title and
		// fullscreen setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     

		WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		setContentView(R.layout.activity_webview);
		mContext = this;
		// The extras are read before init because initWebView uses mLevelId and mMissionId to
		// choose where the mission JSON is loaded from.
		mMissionIndex = getIntent().getIntExtra("mission_index", 0);
		mMissionId = getIntent().getStringExtra("mission_id");
		mLevelId = getIntent().getStringExtra("level_id");
		Logger.d(this, "mMissionId: "+mMissionId+"  mLevelId: "+mLevelId);
		init();
		
		UserCenter.getInstance().recordOnlineTimeBegin(mContext);
	}
	
	/**
	 * @see com.youdao.bigbang.interfaces.VolumeInfoListener#onMicVolumeChange(float)
	 */
	@Override
	public void onMicVolumeChange(float amplitude) {
		// Forwards each amplitude to the page as a "recording" command whose "power" is the float
		// as a string; the reply is ignored, and a JSON error only prints a stack trace.
		try {
		JSONObject json = new JSONObject();
		json.put("power", Float.toString(amplitude));
		jsb.require("recording", json, new JavascriptBridge.Callback() {
			
			public void onComplete(JSONObject response, String cmd, JSONObject params) {
			}
		});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onResume() {
		appRunInBack = false;
		
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Audio and recording stop only when PackageUtil reports that the package is not showing
		// and appRunInBack is false, so an onStop caused by another screen of the same app leaves
		// them running.
		if (!PackageUtil.isAppShowing(this, "com.youdao.bigbang") && !appRunInBack) {
			// 退出页面是自动退出功能,后台语音停止
			AudioPlayer.getInstance().quit();
			// 录音停止
			WavAudioRecorder.getInstance().stopRecord();
		}
	}
	

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Back stops playback and recording before it shows the exit dialog. The dialog's confirm
		// button records an escape and opens MissionSelectActivity for the same level, while
		// cancel and close only hide the dialog.
		switch (view.getId()) {
		case R.id.back:
			AudioPlayer.getInstance().quit();
			// 录音停止
			WavAudioRecorder.getInstance().stopRecord();
			popAskWindow();
			Stats.doEventStatistics(Stats.StatsType.click, "missionBackBtn");
			break;
		case R.id.feedback:
			Intent	i = new Intent();
			i.setClass(this, FeedbackActivity.class);
			startActivity(i);
			Stats.doEventStatistics(Stats.StatsType.click, "missionFeedbackBtn");
			break;
		case R.id.alert_dialog_negative_btn:
		case R.id.alert_close_button:
			askWindow.setVisibility(View.GONE);
			break;
		case R.id.alert_dialog_positive_btn:
			askWindow.setVisibility(View.GONE);
			
			UserCenter.getInstance().recordEscape(mContext);
			
			Intent it = new Intent();
			it.setClass(this, MissionSelectActivity.class);
			it.putExtra("level_id", mLevelId);
			startActivity(it);
			break;
		default:
			break;
		}
	}
	

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Returns true, so any view this listener is set on consumes every touch event.
		return true;
	}
	
	
	/**
	 * Back toggles the exit dialog: it hides the dialog when it is visible, and otherwise stops
	 * playback and shows it, so Back alone never closes the activity. Volume keys return false so
	 * that the system still changes the volume, and every other key is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按退出键提示用户是否确认退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(askWindow != null && askWindow.isShown())
			{
				askWindow.setVisibility(View.GONE);
			}
			else
			{
				AudioPlayer.getInstance().quit();
				popAskWindow();
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			return false;
		}
		return true;
	}
	
	
	//一些可以统一配置的初始化工作
	private void init() {
		// Runs before ASSET_PREFIX and MEDIA_RES_PREFIX are assigned; this is acceptable only
		// because the bridge functions that read them run later, when the page calls them.
		initAnimation();
		initWebView();
		initView();
		File root = Environment.getExternalStorageDirectory();
		// Joins the storage root's path with "/BBEnglish"; for a root of /mnt/sdcard, ASSET_PREFIX
		// becomes "/mnt/sdcard/BBEnglish/" and MEDIA_RES_PREFIX "/mnt/sdcard/BBEnglish/medias/".
		File bbg = new File(root.getAbsoluteFile() + "/BBEnglish");
		ASSET_PREFIX = bbg.getAbsolutePath() + "/";
		MEDIA_RES_PREFIX = bbg.getAbsolutePath() + "/medias/";
	}
	
	private void initAnimation() {
		mZoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
	}

	private void initView() {
		mBackView =(TextView)findViewById(R.id.back);
		mBackView.setOnClickListener(this);
		mFeedbackView =(TextView)findViewById(R.id.feedback);
		mFeedbackView.setOnClickListener(this);
	}
	
	/**
	 *  为了能在顶层添加View
	 */
	public void addViewInWindowTop(View view) {
		// Attaching to the decor view places the view above the whole content layout; if the decor
		// view is not a ViewGroup, nothing is added.
		View decorView = getWindow().getDecorView();
		if (decorView instanceof ViewGroup) {
			((ViewGroup) decorView).addView(view);
		}
	}
	
	private void popAskWindow()
	{
		// Detaches any earlier dialog before building a new one, so repeated Back presses replace
		// the overlay rather than stacking copies.
		if(askWindow != null && askWindow.getParent() instanceof ViewGroup)
		{
			((ViewGroup) askWindow.getParent()).removeView(askWindow);
		}
		askWindow=new RelativeLayout(mContext);  
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ask_dialog_view, askWindow, true);
        
        // The buttons are wired to this activity's onClick, which tells them apart by their ids.
        LinearLayout positiveBtn = (LinearLayout)askWindow.findViewById(R.id.alert_dialog_positive_btn);
       	LinearLayout negativeBtn = (LinearLayout)askWindow.findViewById(R.id.alert_dialog_negative_btn);
       	ImageButton closeBtn = (ImageButton)askWindow.findViewById(R.id.alert_close_button);
        
       	positiveBtn.setOnClickListener(this);
       	negativeBtn.setOnClickListener(this);
       	closeBtn.setOnClickListener(this); 
       	
       	TextView text = (TextView)askWindow.findViewById(R.id.alert_dialog_text);
       	SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
       	
       	String tips = "确定退出？";
       	// The first line is drawn in opaque ARGB 0xFF444545, and the second line keeps the
       	// TextView's default color.
       	SpannableString spanText = new SpannableString(tips);
       	spanText.setSpan(new ForegroundColorSpan(0xFF444545), 
       			0, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       	
       	spanBuilder.append(spanText);
       	spanBuilder.append("\n");
       	spanBuilder.append("不要半途而废哦~");
       	
       	
       	text.setText(spanBuilder);
		 
		fadein    = AnimationUtils.loadAnimation(askWindow.getContext(), android.R.anim.fade_in);
		
		addViewInWindowTop(askWindow);
		
		// The dialog is made visible only after it has been attached, and the fade-in is restarted
		// after clearAnimation so every popup animates from the start.
		askWindow.setVisibility(View.GONE);
		askWindow.setVisibility(View.VISIBLE);
		
		askWindow.clearAnimation();
		askWindow.startAnimation(fadein);
	}
	
	
	private void scoreUpgrade()
	{
		// Submits the accumulator that matches the current question's type and swaps in a new one;
		// an unknown type submits nothing. Example: for type "REPE" the current mRepeQue is added,
		// and later REPE results go into a new RepeQuestion.
		String type = mResult.getItemType(mSubjectId);
		Logger.d(this, "scoreUpgrade type: "+type);
		if("CHOS".equals(type))
		{
			mScoreUpgrade.getInstance().addQuestion(mChosQue);
			mChosQue = new ChosQuestion();
		}
		else if("REPE".equals(type))
		{
			mScoreUpgrade.getInstance().addQuestion(mRepeQue);
			mRepeQue = new RepeQuestion();
		}
		else if("MKST".equals(type))
		{
			mScoreUpgrade.getInstance().addQuestion(mMkstQue);
			mMkstQue = new MkstQuestion();
		}
		else if("TALK".equals(type))
		{
			mScoreUpgrade.getInstance().addQuestion(mTalkQue);
			mTalkQue = new TalkQuestion();
		}
		else if("REPE-X".equals(type))
		{
			mScoreUpgrade.getInstance().addQuestion(mRepeXQue);
			mRepeXQue = new RepeXQuestion();
		}
	}
	
	
	

	private void setScore(String level, Object status)
	{
		Logger.d(this, "setScore level: "+level);
		// 设置该条题目的分数
		int score = ScoreUtil.convert(level, status, mResult.getItemType(mSubjectId));

		// 评测
		String type = mResult.getItemType(mSubjectId);
		Logger.d(this, "setScore type: "+type);
		Logger.d(this, "setScore score: "+score);

		if("CHOS".equals(type))
		{
			// choice questions are scored through chooseRight/chooseWrong
		}
		else if("REPE".equals(type))
		{
			mRepeQue.recordSpeechValuateReturn(score);
		}
		else if("MKST".equals(type))
		{
			mMkstQue.recordSpeechValuateReturn(score);
		}
		else if("TALK".equals(type))
		{
			mTalkQue.recordSpeechValuateReturn(score);
		}
		else if("REPE-X".equals(type))
		{
			mRepeXQue.recordSpeechValuateReturn(score);
		}
	}
	
	private String wav2mp3(String wavFileName) {
		 String  fileName = null;
		 if(!TextUtils.isEmpty(wavFileName))
		 {
			// Removes the last four characters whatever they are and appends ".mp3", so "rec.wav"
			// becomes "rec.mp3"; a null or empty name gives null.
			fileName = wavFileName.substring(0, wavFileName.length()-4);

			fileName+=".mp3";
		 }
		 return fileName;
	}
	
	private void initWebView() {
  
        mHeadTemplate = FileUtils.readFromAssetsFile(this, "template/head.txt");
        mTailTemplate = FileUtils.readFromAssetsFile(this, "template/tail.txt");
        mHtmlTemplate = FileUtils.readFromAssetsFile(this, "template/content.txt");
        // Missions of these two level ids are read from the bundled assets, and all others from
        // BBEnglish/json/<missionId>.json on external storage.
        if("1-1-0-0-0-0".equals(mLevelId) || "1-2-0-0-0-0".equals(mLevelId))
        {
        	mJsonContent = FileUtils.readFromAssetsFile(this, "json/"+mMissionId+".json");
        }
        else
        {
        	mJsonContent = FileUtils.readFromSDCardFile(this, FileUtils.toSDCardPath("BBEnglish/json/"+mMissionId+".json"));
        }
        
        mDotProgressView = (DotProgressView) findViewById(R.id.dot_progress);
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.requestFocus();
		// JavaScript must be enabled for the bridge to work, and file access lets the page, whose
		// base URL is on local storage, load local media.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBlockNetworkLoads(false);

        mWebView.getSettings().setAllowFileAccess(true);

		// Sends JavaScript alerts and console messages to Logger and keeps the default handling.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				Logger.d(mContext, "JsAlert: "+message);
				return super.onJsAlert(view, url, message, result);
			}
			
			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				Logger.d(mContext, sourceID+" - line "+lineNumber+": " + message);
				super.onConsoleMessage(message, lineNumber, sourceID);
			}
		});
		
		mWebView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						Logger.d(mContext, "url: "+url);
						return false;
					}
					
					@Override
					public void onPageFinished(WebView view, String url) {
						Logger.d(mContext, "enter onPageFinished");
					}
				});

		// The same bridge instance is given to AudioPlayer, so the player and this activity both
		// talk to the page over one channel.
		jsb = new JavascriptBridge(mWebView);
		AudioPlayer.getInstance().setJsb(jsb);
		
		// Starts recording in word mode, which takes recordText, or in sentence mode for "sen" and
		// "mkst"; any other recordType starts nothing and leaves curRecordAudioPath unchanged. It
		// registers this activity for volume updates first, so onMicVolumeChange receives the new
		// recording. Parse errors are printed, and params is still echoed back.
		jsb.addJavaMethod("followRecord", new JavascriptBridge.Function() {
			@Override
			public Object execute(JSONObject params) {
				Logger.d(mContext, "receive followRecord cmd from js params: "+ params.toString());
				WavAudioRecorder.getInstance().setVolumeInfoListener((VolumeInfoListener)mContext);
				try {
					JSONObject json = new JSONObject(params.toString());
					String recordType = json.getString("recordType");
					if("word".equals(recordType)) {
						String recordText = json.getString("recordText");
						curRecordAudioPath = WavAudioRecorder.getInstance().startRecord(WavAudioRecorder.RECORD_WORD, recordText);
					} else if("sen".equals(recordType) || "mkst".equals(recordType)) {
						curRecordAudioPath = WavAudioRecorder.getInstance().startRecord(WavAudioRecorder.RECORD_SEN, "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				//记得o把结果返回一下,不然js端取不到数据
				return params.toString();
			}
		});

		// Stops recording and starts scoring it, but returns at once with only the recordType; the
		// score reaches the page later as a handleMessageFromAnd command. While a scoring is
		// pending (isEvaluateInBackground), further calls start nothing and return an object with
		// an empty callbackId.
		jsb.addJavaMethod("recordStop", new JavascriptBridge.Function() {
			@Override
			public Object execute(JSONObject params) {
				Logger.d(mContext, "receive recordStop cmd from js params： " + params.toString());
				
				// 录音停止
				WavAudioRecorder.getInstance().stopRecord();
				JSONObject result = null;
				
				if(!isEvaluateInBackground)
				{
					isEvaluateInBackground = true;
					// Cancels the previous timeout and clears the native result flags, so results
					// from the earlier recording cannot be mixed with this one.
					mAsyncHandler.removeCallbacks(mEvaluateTimeoutRunnable);
					
					// 初始化jni评测结果
					mNativeEvaluateResult = null;
					// 初始jni评测是否完成状态
					mNativeEvaluateFinished = false;
					
					Logger.d(mContext, "curRecordAudioPath: " + curRecordAudioPath);
					Logger.d(mContext, "curRecordAudioPath: " + wav2mp3(curRecordAudioPath));
					try {
						
						final String callbackId = params.getString("callbackId");
						final String recordType = params.getString("recordType");
						final String recordText = params.getString("recordText");
						
						boolean isLivevalue = false;
						// Only "mkst" recordings are evaluated with the live flag set to true.
						if("mkst".equals(recordType))
						{
							isLivevalue = true;
						}
						else
						{
							isLivevalue = false;
						}
						
						// 判断网络
						if (NetWorkUtils.isNetworkAvailable(mContext) && NetWorkUtils.isConnectWifi(mContext)) {
							
							// 初始化在线评测是否完成状态
							mOnlineEvaluateFinished = false;
							
							String type = mResult.getItemType(mSubjectId);
							HttpRequester.requestVoiceReview(mContext, recordText, Long.toString(System.currentTimeMillis()), wav2mp3(curRecordAudioPath), type, new AsyncHttpResponseHandler(){
								@Override
								public void onSuccess(String content) {
									// Returns when the timeout has already passed and the native
									// result has arrived, because the native result was sent to
									// the page in that case. Example: native answers at 0.5 s, the
									// timeout at 2 s sends the native result, and the server reply
									// at 3 s is dropped here.
									if(mEvaluateTimeout && mNativeEvaluateFinished)
									{
										return;
									}
									
									Logger.d(mContext, "network result: "+content);
									try {
										JSONObject jsonParam = null;
										// An HTML body in place of JSON is treated as a failed
										// review: the page gets a "terrible" level with engine 2,
										// and the question is scored as terrible.
										if (content.contains("<div") || content.contains("<html"))
										{
											jsonParam = new JSONObject();
											jsonParam.put("callbackId",  callbackId);
											jsonParam.put("recordType",  recordType);
											jsonParam.put("level",  "terrible");
											jsonParam.put("error", "[]");
											jsonParam.put("confusion", "[]");
											jsonParam.put("engine", 2);
											jsonParam.put("gen", "1");
											
											setScore("terrible", null);
											
										}
										else
										{
											// Server JSON is passed through with engine 0 added,
											// and its level and optional status set the question's
											// score.
											jsonParam =new JSONObject(content);
											jsonParam.put("callbackId",  callbackId);
											jsonParam.put("recordType",  recordType);
											jsonParam.put("engine", 0);
											jsonParam.put("jni", "2");
											
											// 设置该条题目的分数
											setScore(jsonParam.getString("level"), jsonParam.opt("status"));
										}
										mOnlineEvaluateFinished = true;
										
										Logger.d(mContext, "--->3 require jsonParam: " + jsonParam.toString());
										jsb.require("handleMessageFromAnd", jsonParam, new JavascriptBridge.Callback() {
											@Override
											public void onComplete(JSONObject response,
													String cmd, JSONObject params) {
											}
										});
										
										isEvaluateInBackground = false;
										
									} catch (Exception e) {
										e.printStackTrace();
									}
									super.onSuccess(content);
								}
							});
							
							// Cleared only after the request has been issued, and the new timeout
							// runnable replaces the old one before it is posted.
							mEvaluateTimeout = false;
							// 2s之后若服务器没有返回结果,则放弃等待网络,显示本地JNI结果
							mEvaluateTimeoutRunnable = new Runnable() {
								@Override
								public void run() {
									
									// Marks the timeout. If the server has not answered but the
									// native result is ready, the native result is sent with
									// engine 1, or engine 2 and a "terrible" level when it is
									// empty. If the native result is not ready yet, its callback
									// sends it later. If the server has already answered, nothing
									// is sent.
									mEvaluateTimeout = true;
									
									if(!mOnlineEvaluateFinished && mNativeEvaluateFinished)
									{
										Logger.d(mContext, "requestVoiceReview fail 网络延时");
										
										// 本地jni评测结果
										JSONObject jsonParam;
										try {
											
											Logger.d(mContext, "jni result: "+mNativeEvaluateResult);
											if(TextUtils.isEmpty(mNativeEvaluateResult))
											{
												jsonParam = new JSONObject();
												jsonParam.put("callbackId",  callbackId);
												jsonParam.put("recordType",  recordType);
												jsonParam.put("level",  "terrible");
												jsonParam.put("error", "[]");
												jsonParam.put("confusion", "[]");
												jsonParam.put("engine", 2);
												jsonParam.put("gen", "2");
												
												// 设置该条题目的分数
												setScore("terrible", null);
												
											} else {
												jsonParam = new JSONObject(mNativeEvaluateResult);
												jsonParam.put("callbackId",  callbackId);
												jsonParam.put("recordType",  recordType);
												jsonParam.put("engine", 1);
												jsonParam.put("jni", "3");
												
												// 设置该条题目的分数
												setScore(jsonParam.getString("level"), jsonParam.opt("status"));
											}
											
											Logger.d(mContext, "--->4 require jsonParam: " + jsonParam.toString());
											jsb.require("handleMessageFromAnd", jsonParam, new JavascriptBridge.Callback() {
												
												public void onComplete(JSONObject response, String cmd, JSONObject params) {
												}
											});
											
											
											isEvaluateInBackground = false;
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
								}
							};
							// The server has 2000 ms before the native result is preferred.
							mAsyncHandler.postDelayed(mEvaluateTimeoutRunnable, 2000);
							
							// The recorded text passes through TextProcessor before it goes to the
							// native evaluator, together with the same recording path used for the
							// upload.
							String itemText = TextProcessor.processText(recordText);
							String path = curRecordAudioPath;
							SpeechEvaluater.getInstance().evaluate(mAsyncHandler, itemText, path, isLivevalue, new AsyncDataCallback() {
								
								public void execute(Object result1, Object result2) {
								}
								
								public void execute(Object result) {
									
									// 保存jni评测结果
									mNativeEvaluateResult = (String)result;
									
									// jni评测结果已返回
									mNativeEvaluateFinished = true;
									
									// The native result is sent here only when the timeout has
									// passed and the server still has not answered. Before the
									// timeout it is only stored, so the server reply or the
									// timeout runnable decides. Example: server silent, timeout at
									// 2 s, native at 2.5 s: sent from here.
									if(mEvaluateTimeout && !mOnlineEvaluateFinished)
									{
										try {
											// 本地jni评测结果
											JSONObject jsonParam;
											Logger.d(mContext, "jni result: "+mNativeEvaluateResult);
											if(TextUtils.isEmpty(mNativeEvaluateResult))
											{
												jsonParam = new JSONObject();
												jsonParam.put("callbackId",  callbackId);
												jsonParam.put("recordType",  recordType);
												jsonParam.put("level",  "terrible");
												jsonParam.put("error", "[]");
												jsonParam.put("confusion", "[]");
												jsonParam.put("engine", 2);
												jsonParam.put("gen", "4");
												
												// 设置该条题目的分数
												setScore("terrible", null);
												
											} else {
												jsonParam = new JSONObject(mNativeEvaluateResult);
												jsonParam.put("callbackId",  callbackId);
												jsonParam.put("recordType",  recordType);
												jsonParam.put("engine", 1);
												jsonParam.put("jni", "4");
												
												// 设置该条题目的分数
												setScore(jsonParam.getString("level"), jsonParam.opt("status"));
											}
											
											Logger.d(mContext, "--->5 require jsonParam: " + jsonParam.toString());
											jsb.require("handleMessageFromAnd", jsonParam, new JavascriptBridge.Callback() {
												
												public void onComplete(JSONObject response, String cmd, JSONObject params) {
												}
											});
											
											isEvaluateInBackground = false;
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										
									}
									
								}
								

								// A native failure stores a null result, sends a "terrible"
								// message with engine 2 without checking the timeout or online
								// flags, and does not call setScore.
								public void error(String msg) {
									// 保存jni评测结果
									mNativeEvaluateResult = null;
									// jni评测结果已返回
									mNativeEvaluateFinished = true;
									
									try {
										// 本地jni评测结果
										Logger.d(mContext, "jni error result: "+mNativeEvaluateResult);
										
										JSONObject jsonParam = new JSONObject();
										jsonParam.put("callbackId",  callbackId);
										jsonParam.put("recordType",  recordType);
										jsonParam.put("level",  "terrible");
										jsonParam.put("error", "[]");
										jsonParam.put("confusion", "[]");
										jsonParam.put("engine", 2);
										jsonParam.put("gen", "5");
										
										Logger.d(mContext, "--->6 require jsonParam: " + jsonParam.toString());
										jsb.require("handleMessageFromAnd", jsonParam, new JavascriptBridge.Callback() {
											
											public void onComplete(JSONObject response, String cmd, JSONObject params) {
											}
										});
										
										isEvaluateInBackground = false;
									} catch (Exception e) {
										e.printStackTrace();
									}
									

								}
								
							});

						} else {
							
							// Without Wi-Fi only the native result exists, so it is sent as soon
							// as it arrives, with no timeout involved.
							String itemText = TextProcessor.processText(recordText);
							String path = curRecordAudioPath;
							SpeechEvaluater.getInstance().evaluate(mAsyncHandler, itemText, path, isLivevalue, new AsyncDataCallback() {
								
								public void execute(Object result1, Object result2) {
								}
								
								public void execute(Object result) {
									
									// 保存jni评测结果
									mNativeEvaluateResult = (String)result;
									// jni评测结果已返回
									mNativeEvaluateFinished = true;
									
									try {
										// 本地jni评测结果
										Logger.d(mContext, "jni result: "+mNativeEvaluateResult);
										JSONObject jsonParam;
										
										// An empty native result becomes a "terrible" level with
										// engine 2; otherwise the evaluator's JSON gets engine 1
										// and is scored from its level and status.
										if(TextUtils.isEmpty(mNativeEvaluateResult))
										{
											jsonParam = new JSONObject();
											jsonParam.put("callbackId",  callbackId);
											jsonParam.put("recordType",  recordType);
											jsonParam.put("level",  "terrible");
											jsonParam.put("error", "[]");
											jsonParam.put("confusion", "[]");
											jsonParam.put("engine", 2);
											jsonParam.put("gen", "jni ");
											
											// 设置该条题目的分数
											setScore("terrible", null);
											
										} else {
											jsonParam = new JSONObject(mNativeEvaluateResult);
											jsonParam.put("callbackId",  callbackId);
											jsonParam.put("recordType",  recordType);
											jsonParam.put("engine", 1);
											jsonParam.put("jni", "1");
											
											// 设置该条题目的分数
											setScore(jsonParam.getString("level"), jsonParam.opt("status"));
										}
										
										
										Logger.d(mContext, "--->1 require jsonParam: " + jsonParam.toString());
										jsb.require("handleMessageFromAnd", jsonParam, new JavascriptBridge.Callback() {
											
											public void onComplete(JSONObject response, String cmd, JSONObject params) {
											}
										});
										
										isEvaluateInBackground = false;
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									

								}
								

								// Sends a "terrible" message with engine 2 and releases the
								// pending flag; no score is recorded for this question.
								public void error(String msg) {
									// 保存jni评测结果
									mNativeEvaluateResult = null;
									// jni评测结果已返回
									mNativeEvaluateFinished = true;
									
									try {
										// 本地jni评测结果
										Logger.d(mContext, "jni error result: "+mNativeEvaluateResult);
										JSONObject jsonParam = new JSONObject();
										jsonParam.put("callbackId",  callbackId);
										jsonParam.put("recordType",  recordType);
										jsonParam.put("level",  "terrible");
										jsonParam.put("error", "[]");
										jsonParam.put("confusion", "[]");
										jsonParam.put("engine", 2);
										jsonParam.put("gen", "5");
										

										Logger.d(mContext, "--->2 require jsonParam: " + jsonParam.toString());
										jsb.require("handleMessageFromAnd", jsonParam, new JavascriptBridge.Callback() {
											
											public void onComplete(JSONObject response, String cmd, JSONObject params) {
											}
										});
										
										isEvaluateInBackground = false;
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									
								}


							});
						}

						// The immediate reply carries only recordType; the page matches the later
						// handleMessageFromAnd result through the callbackId placed in it.
						result = new JSONObject();
						result.put("recordType",  recordType);
						
					} catch (Exception e) {
					}
					return result.toString();
				} else {
					try {
						result = new JSONObject();
						result.put("callbackId",  "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
			}
		});

		// A src ending in ".mp3" is played from MEDIA_RES_PREFIX; any other src is treated as text
		// and passed to callTTS with "auto". The reply is always the fixed string shown below,
		// even after an error.
		jsb.addJavaMethod("playTTS", new JavascriptBridge.Function() {
			public Object execute(JSONObject params) {
				Logger.d(mContext, "receive playTTS cmd from js params: "+ params.toString());
				try {
					JSONObject json = new JSONObject(params.toString());
					String src = json.getString("src");
					if(src.endsWith(".mp3")) {
						AudioPlayer.getInstance().play(MEDIA_RES_PREFIX + src, json);
	 				} else {
	 					AudioPlayer.getInstance().callTTS(src, "auto", json);
	 				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				//记得o把结果返回一下,不然js端取不到数据
				return "{\"ret\":5}";
			}
		});

		   // For "word", recordText is split on '#' and each word's recording is played from the
		   // recorder's directory in turn (for example "apple#banana" gives two clips); "sen" and
		   // "mkst" replay the last recording.
		   jsb.addJavaMethod("playBack", new JavascriptBridge.Function() {
			@Override
			public Object execute(JSONObject params) {
				Logger.d(mContext, "receive playBack cmd from js params: "+ params.toString());
				Logger.d(mContext, "curRecordAudioPath: " + curRecordAudioPath);
				try {
					JSONObject json = new JSONObject(params.toString());
					String recordType = json.getString("recordType");
					if("word".equals(recordType)) {
						String recordText = json.getString("recordText");
						Logger.d(mContext, "word recordText: " + recordText);
						String[] words = recordText.split("#");
				        String audioPath = WavAudioRecorder.getInstance().getRecordFilePath() + "/";
				        AudioPlayer.getInstance().setWords(audioPath, json, words);
				        AudioPlayer.getInstance().playWords();
					} else if ("sen".equals(recordType) || "mkst".equals(recordType)) {
						Logger.d(mContext, "playBack sen: " + curRecordAudioPath);
						AudioPlayer.getInstance().play(curRecordAudioPath, json);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "{\"ret\":4}";
			}
		});
	
		// Type "next" plays the sound, posts the progress update and submits the current
		// question's score; type "bool" plays the sound and records a choice answer from the file
		// name. Both need a non-empty src.
		jsb.addJavaMethod("playButton", new JavascriptBridge.Function() {
			@Override
			public Object execute(JSONObject params) {
				Logger.d(mContext, "receive playButton cmd from js params: " + params.toString());
				String callBackId ="";
				try {
					JSONObject json = new JSONObject(params.toString());
					String filePath = json.getString("src");
					String type = json.getString("type");
					 callBackId = json.getString("callbackId");
					
					if(!TextUtils.isEmpty(type))
					{
						if(!TextUtils.isEmpty(filePath) && "next".equals(type))
						{
							Logger.d(this, "playButton path: " + ASSET_PREFIX + filePath);
							AudioPlayer.getInstance().playButton(ASSET_PREFIX + filePath);
							
							// 进度变更
							mUIHandler.sendEmptyMessage(UPDATE_TOP_DOT_PROGRESSS);
							
							// 进行分数评估
							scoreUpgrade();
						}
						else if(!TextUtils.isEmpty(filePath) && "bool".equals(type))
						{
							Logger.d(this, "playButton path: " + ASSET_PREFIX + filePath);
							AudioPlayer.getInstance().playButton(ASSET_PREFIX + filePath);
							
							// "right" is tested first, so a path containing both words counts as
							// right; a path with neither records nothing.
							if(filePath.contains("right"))
							{
								mChosQue.chooseRight();
							}	
							else if(filePath.contains("wrong"))
							{
								mChosQue.chooseWrong();
							}
						}
						
					}						
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The callbackId is put into the reply by string concatenation; it stays empty
				// when src, type or callbackId is missing from params.
				return "{\"callbackId\":\"" +callBackId + "\"}";
			}
		});
		   
		   // Both statsType and value must be non-empty; "click", "action" and "other" map to
		   // StatsType values, any other type is ignored, and params is always echoed back.
		   jsb.addJavaMethod("stats", new JavascriptBridge.Function() {
			@Override
			public Object execute(JSONObject params) {
				Logger.d(mContext, "receive stats cmd from js params: "+ params.toString());
				try {
					String type = params.getString("statsType");
					String value = params.getString("value");
					if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(value))
					{
						if("click".equals(type))
							Stats.doEventStatistics(Stats.StatsType.click, value);
						else if("action".equals(type))
							Stats.doEventStatistics(Stats.StatsType.action, value);
						else if("other".equals(type))
							Stats.doEventStatistics(Stats.StatsType.other, value);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params.toString();
			}
		});
		   
		// Parsing and loading come after every bridge function has been registered, so the page's
		// first calls can find them.
		mResult = MissionJsonDataParser.parseJsonData(WebViewActivity.this, mJsonContent, mLevelId, mMissionId);
		String rs = FileUtils.saveAsFileAtSDCard(mResult.getHtml(), "BBEnglish/test.html");
		// The page is loaded only if saving the HTML to BBEnglish/test.html returned a non-empty
		// result; the file: base URL lets relative resources in the HTML resolve against that
		// local folder.
		if(!TextUtils.isEmpty(rs))
		{
			Logger.d(this, "saveAsFileAtSDCard: "+rs+"  ///  "+FileUtils.toSDCardPath("BBEnglish/test.html"));
			mWebView.loadDataWithBaseURL("file:///mnt/sdcard/BBEnglish/test.html", mResult.getHtml(), "text/html", "utf-8", null);
			
			// The progress starts at question 0 of getCount(); each "next" then advances it
			// through the UI handler.
			mDotProgressView.setMissionNum(mResult.getCount(), mSubjectId);
		}
	}

}
