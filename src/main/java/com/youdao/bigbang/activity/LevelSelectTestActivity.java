/*
 * Runs the level-selection screen for the user's current lesson. At creation it loads the lesson's
 * levels from LessonCenter, counts the leading unlocked ones to find the current level, builds one
 * page per level and hands the pages to LevelSliderView at that level's index. It keeps a progress
 * bar in step with that level. It also gates the slider behind a gender choice on levels whose
 * parsed LessonId has sex 1, storing the choice as a per-user preference flag. It sends level-info
 * and update requests when on Wi-Fi, polls PushService through a delay handler while resumed, and
 * exits the app on a second Back press within five seconds.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.backend.PushService;
import com.youdao.bigbang.data.HttpRequestParam;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonId;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.interfaces.AsyncDataCallback;
import com.youdao.bigbang.interfaces.LevelListener;
import com.youdao.bigbang.statistics.Stats;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.PicUtils;
import com.youdao.bigbang.util.PreferenceUtil;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.view.EnhancedAsyncImageView;
import com.youdao.bigbang.view.LevelSliderView;
import com.youdao.bigbang.view.SlidingLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own listener in four roles: clicks on the photo, calendar and tips-confirm views,
 * page changes from the level slider, LevelListener callbacks from the slider, and gender radio
 * changes.
 */
public class LevelSelectTestActivity extends Activity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, LevelListener,
		RadioGroup.OnCheckedChangeListener {

	private Context mContext = null;
	private EnhancedAsyncImageView mUserPhoto = null;
	private Animation mZoomOutAnim = null;
	private RelativeLayout mMentorTipsLayout = null;
	private TextView mMentorTipsText = null;
	private LinearLayout mMentorTips = null;
	private ImageView mMentorPhoto = null;
	private TextView mUserCourseInfo = null;
	private RadioGroup mGenderRadio = null;
	private SlidingLayout mSliderLayout = null;
	private LinearLayout mTopBar = null;
	private ProgressBar mProgressBar = null;
	private TextView mModelLeftText = null;

	private List<View> views;
	private ViewPager vp;
	private LevelSliderView mLevelSlider = null;
	private ImageView mGenderMask;
	/**
	 * Created with the activity on the main thread, so its posts run on the UI thread; it is also
	 * handed to the update request in checkAppUpdate.
	 */
	private Handler mHandler = new Handler();
	private String mLessonId = null;
	/**
	 * Levels of the current lesson in order: list index i is slider page i and level number i + 1.
	 * It is filled in initViews, before any page or gender callback reads it.
	 */
	private List<LessonItemInfo> mLevelList = null;

	@Override
	protected void onCreate(Bundle arr) {
		super.onCreate(arr);
		setContentView(R.layout.activity_level_select_temp);
		mContext = this;
		// Finishes every activity ActivityManager tracks before registering this one, so this
		// screen becomes the root; closeApp depends on the same registry to finish them on exit.
		ActivityManager.getInstance().finishAllAvaliableActivity();
		ActivityManager.getInstance().pushActivity(this);
		mLessonId = UserCenter.getInstance().getCurLessonId(this);
		Logger.d(this, "mLessonId: " + mLessonId);
		Logger.d(this, "imei: " + Env.agent().imei());
		Logger.d(this, "vendor: " + Env.agent().vendor());
		// init must run before anything touches mLevelList, because it builds the views and the
		// level list that the later callbacks read.
		init();
		// Only the double-Back exit in onKeyDown records the matching end of online time.
		UserCenter.getInstance().recordOnlineTimeBegin(mContext);
		checkAppUpdate();
		// The push-time check is sent once per creation, while the push-message poll is restarted
		// on every resume.
		mDelayHandler.sendEmptyMessage(CHECK_PUSH_TIME);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler drops any queued poll before re-posting, so repeated resumes never stack
		// polls; onPause removes the pending one so polling stops while the screen is hidden.
		mDelayHandler.sendEmptyMessage(CHECK_PUSH_MSG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDelayHandler.removeMessages(CHECK_PUSH_MSG);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reports touches that reach the activity as handled while the gender mask is showing, and
		// leaves them unhandled otherwise.
		if (mGenderMask != null && mGenderMask.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	private void init() {
		// The views, slider and gender gate are set up first; the level-info request only goes out
		// afterwards and only on Wi-Fi.
		initView();
		checkLevelInfo();
	}

	private void checkLevelInfo() {
		// Off Wi-Fi no request is sent at all. Any exception while building the JSON body or
		// sending is printed and otherwise ignored.
		if (NetWorkUtils.isConnectWifi(this)) {
		    try {
                JSONObject json = new JSONObject();
                json.put("uid", User.getInstance().getUserid());
                // Unlike checkAppUpdate, no Handler is passed here, so nothing on this screen is
                // told about the reply.
                BigBangHttpAsyncClient.getInstance().request(
                        new HttpRequestParam(mContext,
                                HttpMethodId.GET_LEVEL_INFO, json, false, null));
            } catch(Exception e) {
                e.printStackTrace();
            }
		}
	}

	private void checkAppUpdate() {
		if (NetWorkUtils.isConnectWifi(this)) {
		    try {
                JSONObject json = new JSONObject();
                json.put("uid", User.getInstance().getUserid());
                json.put("click", false);
                BigBangHttpAsyncClient
                        .getInstance()
                        .request(
                                new HttpRequestParam(mContext,
                                        HttpMethodId.CHECK_UPDATE, json, false,
                                        null), mHandler);
            } catch(Exception e) {
                e.printStackTrace();
            }
		}
	}

	private void initAnimation() {
		mZoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mMentorTipsLayout != null) {
					mMentorTipsLayout.setVisibility(View.VISIBLE);
					mMentorTipsLayout.startAnimation(mZoomOutAnim);
				}
			}
		}, 100);
	}

	private void initView() {
		initUserPhoto();
		mProgressBar = (ProgressBar) findViewById(R.id.level_progress_bar);
		mModelLeftText = (TextView) findViewById(R.id.level_model_left_text);
		mTopBar = (LinearLayout) findViewById(R.id.top_bar);
		mSliderLayout = (SlidingLayout) findViewById(R.id.sliding_layout);
		mSliderLayout.setScrollEvent(mTopBar);
		mMentorTipsLayout = (RelativeLayout) findViewById(R.id.mentor_tips_layout);
		ImageButton mMentorTipsConfirm = (ImageButton) findViewById(R.id.mentor_tips_confirm);
		mMentorTipsConfirm.setOnClickListener(this);
		mMentorTips = (LinearLayout) findViewById(R.id.mentor_tips);
		mMentorTipsText = (TextView) findViewById(R.id.mentor_tips_text);
		// Users of type "urstoken" are greeted by nickname and all others by username. When the
		// chosen name is empty, a generic "Hi" greeting is shown instead.
		if ("urstoken".equals(User.getInstance().getType())) {
			String userName = User.getInstance().getNickname();
			if (!TextUtils.isEmpty(userName)) {
				mMentorTipsText.setText(userName + ",开始今天的闯关吧!");
			} else {
				mMentorTipsText.setText("Hi,开始今天的闯关吧!");
			}
		} else {
			String userName = User.getInstance().getUsername();
			if (!TextUtils.isEmpty(userName)) {
				mMentorTipsText.setText(userName + ",开始今天的闯关吧!");
			} else {
				mMentorTipsText.setText("Hi,开始今天的闯关吧!");
			}
		}
		mMentorPhoto = (ImageView) findViewById(R.id.mentor_photo);
		mUserCourseInfo = (TextView) findViewById(R.id.user_calendar);
		mUserCourseInfo.setOnClickListener(this);

		mGenderRadio = (RadioGroup) findViewById(R.id.gender_choose);
		mGenderRadio.setOnCheckedChangeListener(this);
		mGenderMask = (ImageView) findViewById(R.id.gender_mask);

		// mLevelSlider, mGenderMask and mMentorTipsLayout must all be assigned before initViews,
		// because its gender check shows, hides or locks them right away.
		mLevelSlider = (LevelSliderView) findViewById(R.id.level_slider);
		initViews();
		initDots();
	}

	private void initUserPhoto() {
		mUserPhoto = (EnhancedAsyncImageView) findViewById(R.id.user_photo);
		mUserPhoto.setOnClickListener(this);
		// The image callbacks only log; load success or failure changes nothing on screen.
		mUserPhoto.setImageUrl(User.getInstance().getImageUrl(),
				new AsyncDataCallback() {

					@Override
					public void execute(Object obj) {
						Logger.d(mContext, "initUserPhoto execute");
					}

					@Override
					public void execute(Object obj1, Object obj2) {

					}

					@Override
					public void error(String errCode) {
						Logger.d(mContext, "initUserPhoto error");
					}
				}, true);
	}
	
	/**
	 * Takes a 1-based level number and treats unlocked missions as completed. For example, if
	 * level 2 has 4 missions and 3 are unlocked, the text shows 2 and progress is 3*100/4 = 75. An
	 * empty mission list counts as fully complete because 0 == 0, so the division never sees a
	 * zero size. A level of 0, or one past the list, shows that number with progress 0.
	 */
	private void changeLevel(int level) {
		mModelLeftText.setText(Integer.toString(level));
		if (level >= 1 && level <= mLevelList.size()) {
			String levelId = mLevelList.get(level - 1).getId();
			LessonCenter lc = new LessonCenter();
			List<LessonItemInfo> missionList = lc
					.getMissionsByLevelId(mContext, levelId);
			int completedMissionNum = 0;
			for (int i = 0; i < missionList.size(); i++) {
				LessonItemInfo mission = missionList.get(i);
				if (!mission.isLocked()) {
					completedMissionNum++;
				}
			}
			// When every mission is open, the display moves on to the next level at 0%, except on
			// the last level, which stays at 100%.
			if (completedMissionNum == missionList.size()) {
				if (level == mLevelList.size()) {
					mModelLeftText.setText(Integer.toString(level));
					mProgressBar.setProgress(100);
				} else {
					mModelLeftText.setText(Integer.toString(level+1));
					mProgressBar.setProgress(0);
				}
			} else {
				int progress = completedMissionNum * 100 / missionList.size();
				mProgressBar.setProgress(progress);
			}
		} else {
			mProgressBar.setProgress(0);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_calendar:
			Intent i = new Intent();
			i.setClass(this, UnderWorldActivity.class);
			startActivity(i);
			Stats.doEventStatistics(Stats.StatsType.click, "underWorldBtn");
			break;
		case R.id.user_photo:
			Intent j = new Intent();
			j.setClass(this, UserInfoCenterActivity.class);
			startActivity(j);
			Stats.doEventStatistics(Stats.StatsType.click, "userPhotoBtn");
			break;
		case R.id.mentor_tips_confirm:
			// Confirm passes if this user's gender flag is already stored or either radio button
			// is checked. The flag key is the user id followed by "haveSetGender".
			int radioButtonId = mGenderRadio.getCheckedRadioButtonId();
			if (PreferenceUtil.getBoolean(User.getInstance().getUserid() + KEY_HAVE_SET_GENDER, false) || R.id.radio_male == radioButtonId || R.id.radio_female == radioButtonId) {
				PreferenceUtil.putBoolean(User.getInstance().getUserid() + KEY_HAVE_SET_GENDER, true);
				if (mMentorTipsLayout != null && mMentorTipsLayout.getVisibility() == View.VISIBLE) {
					mMentorTipsLayout.setVisibility(View.GONE);
				}
				if (mGenderMask != null && mGenderMask.getVisibility() == View.VISIBLE) {
					mGenderMask.setVisibility(View.GONE);
				}
				// Unlocks the slider, then sends the checked gender as code 1 for male or 2 for
				// female. If neither button is checked, only the stored flag let it through and no
				// update is sent.
				mLevelSlider.unlockView();
				if (R.id.radio_male == radioButtonId) {
				    UserCenter.getInstance().updateUserInfo(this, User.getInstance().getUserid(), User.getInstance().getUsername(), User.getInstance().getLoginType(), 1);
				} else if (R.id.radio_female == radioButtonId) {
				    UserCenter.getInstance().updateUserInfo(this, User.getInstance().getUserid(), User.getInstance().getUsername(), User.getInstance().getLoginType(), 2);
				}
			} else {
			    // Without a stored flag or a checked button, the slider stays locked and a toast
			    // asks for the gender.
			    mLevelSlider.lockView();
                Toaster.toast(this, "请先设置您的性别");
			}
			// The statistics event is logged on every confirm tap, whether or not it passes.
			Stats.doEventStatistics(Stats.StatsType.click, "genderSelect");
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int levelIndex) {
		setCurrentDot(levelIndex);
		// Pages 0 through 5 carry theme animations, so only they get their icon's animation
		// started. Pages from index 6 hold plain bitmaps.
		if (views != null && views.size() > levelIndex && levelIndex <= 5) {
			ImageView animView = (ImageView) views.get(levelIndex)
					.findViewById(R.id.level_theme_icon);
			AnimationDrawable anim = (AnimationDrawable) animView.getDrawable();
			anim.start();
		}
		// The gender gate is re-checked on every page change, so swiping to a gated level can lock
		// the slider.
		if (mLevelList.size() > levelIndex) {
			String levelId = mLevelList.get(levelIndex).getId();
			Logger.d(this, "onPageSelected levelIndex: " + levelIndex
					+ " levelId: " + levelId);
			checkGenderSelection(levelId, mLevelList.get(levelIndex).isLocked());
		}
		
		Stats.doEventStatistics(Stats.StatsType.click, "levelSlide");
	}

	private void initViews() {
		LessonCenter lc = new LessonCenter();
		mLevelList = lc.getLevelsByLessonId(this, mLessonId);
		Logger.d(this, "mLevelList: " + mLevelList.size());
		// Counts leading unlocked levels and stops at the first locked one. With levels unlocked,
		// unlocked, locked, unlocked, curLevel is 2.
		int curLevel = 0;
		for (LessonItemInfo item : mLevelList) {
			if (item.isLocked()) {
				Logger.d(this, "item : " + item.getId() + " locked");
				break;
			} else {
				Logger.d(this, "item : " + item.getId() + " not locked");
				curLevel++;
			}
		}
		changeLevel(curLevel);
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		// Every page inflates the same layout and differs only by icon. Pages 0 and 1 tag fixed
		// animation resources. Pages 2 to 5 look up the resource by name, e.g. i = 3 gives
		// level4_theme_anim_view, and getIdentifier yields 0 if no such drawable exists. Later
		// pages load a PNG and are added only when it loads.
		for (int i = 0; i < mLevelList.size(); i++) {
			if (i < 2) {
				if (i == 0) {
					View view = inflater.inflate(R.layout.level1_lauoyt, null);
					ImageView iconView = (ImageView) view
							.findViewById(R.id.level_theme_icon);
					iconView.setTag(R.id.tag_level_theme_anim,
							R.drawable.level1_theme_anim_view);
					views.add(view);
				} else {
					View view = inflater.inflate(R.layout.level1_lauoyt, null);
					ImageView iconView = (ImageView) view
							.findViewById(R.id.level_theme_icon);
					iconView.setTag(R.id.tag_level_theme_anim,
							R.drawable.level2_theme_anim_view);
					views.add(view);
				}
			} else if (i >= 2 && i <= 5) {
				int id = getResources().getIdentifier(
						"level" + (i + 1) + "_theme_anim_view", "drawable",
						getPackageName());
				View view = inflater.inflate(R.layout.level1_lauoyt, null);
				ImageView iconView = (ImageView) view
						.findViewById(R.id.level_theme_icon);
				iconView.setTag(R.id.tag_level_theme_anim, id);
				views.add(view);
			} else {
				// Later levels use icons downloaded to the SD card
				String iconPath = FileUtils
						.toSDCardPath("/BBEnglish/json/1_" + (i + 1) + ".png");
				Logger.d(this, "iconPath: " + iconPath);
				Bitmap icon = PicUtils.getBitmapFromSDCard(iconPath);
				Logger.d(this, "icon != null: " + (icon != null));
				if (icon != null) {
					View view = inflater.inflate(R.layout.level1_lauoyt, null);
					ImageView iconView = (ImageView) view
							.findViewById(R.id.level_theme_icon);
					iconView.setImageBitmap(icon);
					views.add(view);
				}
			}
		}
		// The slider and the gender check use curLevel - 1 as the 0-based page index, or 0 when
		// no level is unlocked.
		int curIndex = curLevel > 0 ? curLevel - 1 : 0;
		// The slider gets the level list, the pages and the starting page; the page listener is
		// attached at the same index.
		mLevelSlider.notifyDataChanged(mLevelList, views, curIndex);
		mLevelSlider.setOnPageChangeListener(this, curIndex);
		mLevelSlider.setLevelListener(this);
		// Guards against an empty level list, where curIndex is still 0 but there is no level to
		// check.
		if (curIndex < mLevelList.size()) {
			String levelId = mLevelList.get(curIndex).getId();
			checkGenderSelection(levelId, mLevelList.get(curIndex).isLocked());
		}
	}
	
	private static final String KEY_HAVE_SET_GENDER = "haveSetGender";
	/**
	 * Acts only on unlocked levels; a locked level leaves the mask, tips and slider lock exactly
	 * as they were. A level whose parsed sex is 1 needs the per-user flag, otherwise the gate is
	 * cleared.
	 */
	private void checkGenderSelection(String levelId, boolean isLocked) {
		if (!isLocked) {
			if (new LessonId().parse(levelId).getSex() == 1 && !PreferenceUtil.getBoolean(User.getInstance().getUserid() + KEY_HAVE_SET_GENDER, false)) {
			    mGenderMask.setVisibility(View.VISIBLE);
		        mMentorTipsLayout.setVisibility(View.VISIBLE);
		        mLevelSlider.lockView();
			} else {
			    mGenderMask.setVisibility(View.GONE);
				mMentorTipsLayout.setVisibility(View.GONE);
				mLevelSlider.unlockView();
			}
		}
	}

	private AnimationDrawable getAnimFrameRes(int levelIndex) {
		AnimationDrawable frameAnim = new AnimationDrawable();
		String animIconPath = FileUtils
				.toSDCardPath("/BBEnglish/json/anim1_" + levelIndex + "_");
		String surpriseIconPath = FileUtils
				.toSDCardPath("/BBEnglish/json/anim_surprise1_" + levelIndex
						+ "_");
		int i = 0;
		loop: while (i < 5) {
			int index = 1;
			while (true) {
				Bitmap animBitmap = PicUtils
						.getBitmapFromSDCard(animIconPath + index + ".png");
				if (animBitmap == null) {
					break;
				}
				frameAnim.addFrame(new BitmapDrawable(animBitmap), 250);
				index++;
			}
			i++;
			continue loop;
		}
		int index = 1;
		while (true) {
			Bitmap surpriseBitmap = PicUtils
					.getBitmapFromSDCard(surpriseIconPath + index + ".png");
			if (surpriseBitmap == null) {
				break;
			}
			frameAnim.addFrame(new BitmapDrawable(surpriseBitmap), 250);
			index++;
		}
		return frameAnim;
	}

	/**
	 * Index of the last page passed to setCurrentDot; it is reset to 0 by initDots.
	 */
	private int currentIndex;

	private void initDots() {
		currentIndex = 0;
	}

	/**
	 * Ignores positions outside the built pages and repeats of the current one; otherwise it only
	 * records the position.
	 */
	private void setCurrentDot(int position) {
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}
		currentIndex = position;
	}

	/**
	 * Time in milliseconds of the last Back press that showed the exit toast; 0 until then, so the
	 * first press never exits.
	 */
	private long lastBackPressedTime = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two Back presses within 5000 ms exit. For example, a press at t = 10000 followed by
			// one at t = 13000 gives 3000 < 5000 and closes the app. A later first press instead
			// records its time, shows the exit toast and forces pending statistics out.
			if (System.currentTimeMillis() - lastBackPressedTime < 5000) {
				UserCenter.getInstance().recordOnlineTimeEnd(mContext);
				closeApp();
			} else {
				lastBackPressedTime = System.currentTimeMillis();
				Toaster.toastLong(this, "再按一次退出应用");
				Stats.force();
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return false;
        }
		return true;
	}

	private void closeApp() {
		// Logs the leave event, finishes every tracked activity, then kills this process.
		Stats.doEventStatistics(Stats.StatsType.action, "loginLeave");
		ActivityManager.getInstance().finishAllAvaliableActivity();
		  int pid = android.os.Process.myPid();
		  android.os.Process.killProcess(pid);
		finish();
	}

	@Override
	public void onLevelSelected() {
		// Choosing a level hides the mentor tips if they are showing; the gender mask is left
		// alone.
		if (mMentorTipsLayout != null && mMentorTipsLayout.getVisibility() == View.VISIBLE) {
			mMentorTipsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLessonSelected(int lesson) {
	}

	@Override
	public void onLevelAnimationFinish(String levelId) {
		// Opens the mission list for the chosen level under the "level_id" extra, with no
		// transition animation.
		Intent intent = new Intent(mContext, MissionSelectActivity.class);
		intent.putExtra("level_id", levelId);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int i) {
		// Saves the gender as soon as a radio button is checked and sets the per-user flag. A
		// cleared group, where the checked id is -1, changes nothing.
		int radioButtonId = radioGroup.getCheckedRadioButtonId();
		if (R.id.radio_male == radioButtonId) {
	        UserCenter.getInstance().updateUserInfo(this, User.getInstance().getUserid(), User.getInstance().getUsername(), User.getInstance().getLoginType(), 1);
	        PreferenceUtil.putBoolean(User.getInstance().getUserid() + KEY_HAVE_SET_GENDER, true);
		} else if (R.id.radio_female == radioButtonId) {
		    UserCenter.getInstance().updateUserInfo(this, User.getInstance().getUserid(), User.getInstance().getUsername(), User.getInstance().getLoginType(), 2);
		    PreferenceUtil.putBoolean(User.getInstance().getUserid() + KEY_HAVE_SET_GENDER, true);
		}
	}
	
	private static final int CHECK_PUSH_MSG = 0x000D;
    private static final int CHECK_PUSH_TIME = 0x000F;

    /**
     * 300 * 1000 ms is five minutes, used both as the minimum gap between pulls and as the re-post
     * delay.
     */
    private static final long CHECK_TIME_LIMIT = 300 * 1000;

    /**
     * Elapsed-realtime reading of the last pull; written only inside the handler on the main
     * thread.
     */
    private long lastCheckPushTime = 0;

    // Polls for push messages periodically and triggers the push time check
    private Handler mDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_PUSH_MSG) {
                // SystemClock.elapsedRealtime counts time since boot, including sleep, so the
                // 5-minute gap is measured in real elapsed time.
                long current = SystemClock.elapsedRealtime();
                // A pull runs only once CHECK_TIME_LIMIT has passed since the last one.
                // lastCheckPushTime starts at 0, so the first message pulls once the clock
                // reads 300000 or more.
                if (current - lastCheckPushTime >= CHECK_TIME_LIMIT) {
                    PushService.actionPull(LevelSelectTestActivity.this);
                    lastCheckPushTime = current;
                }
                removeMessages(CHECK_PUSH_MSG);
                // Dropping any queued poll before re-posting keeps at most one CHECK_PUSH_MSG
                // pending, however often onResume sends one.
                sendEmptyMessageDelayed(CHECK_PUSH_MSG, CHECK_TIME_LIMIT);
            } else if (msg.what == CHECK_PUSH_TIME) {
                // The time check runs once per message and is not rescheduled, unlike the push
                // poll.
                PushService.actionCheckTime(LevelSelectTestActivity.this);
            }
        }
    };
	
}
