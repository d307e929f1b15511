/*
 * Main level-selection screen for the user's current lesson. onCreate registers the activity with
 * ActivityManager and reads the current lesson id. initView then sets up the user photo, a
 * greeting in the mentor tips, the sliding menu and a five-page ViewPager of level layouts.
 * Swiping to a page calls changeLevel, which shows that level's number and next number and sets
 * the progress bar from the share of its missions that are unlocked. A mentor tip pops up one
 * second after start. Pressing Back twice within five seconds ends every tracked activity and
 * kills the process.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.interfaces.AsyncDataCallback;
import com.youdao.bigbang.statistics.Stats;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.view.EnhancedAsyncImageView;
import com.youdao.bigbang.view.SlidingLayout;
import com.youdao.bigbang.view.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LevelSelectActivity extends Activity implements View.OnClickListener,ViewPager.OnPageChangeListener{  
    
	/** Context */
	private Context mContext = null;
	/** 放大淡出动画 */
	private Animation mZoomOutAnim = null;
	/** 导师提示布局 */
	private LinearLayout mMentorTipsLayout = null;
	/** 导师提示文字 */
	private TextView mMentorTipsText = null;
	/** 导师提示 */
	private LinearLayout mMentorTips = null;
	/** 导师照片 */
	private ImageView mMentorPhoto = null;
	/** 用户照片 */
	private EnhancedAsyncImageView mUserPhoto = null;
	/** 用户日历 */
	private ImageButton mUserCourseInfo = null;
	/** 侧滑菜单 */
	private SlidingLayout mSliderLayout = null;
	/** top bar */
	private LinearLayout mTopBar = null;
	
	private ProgressBar mProgressBar = null;
	
	private TextView mModelLeftText = null;
	private TextView mModelRightText = null;
	
	/**
	 * Created with the activity, so the delayed mentor-tip runnable is posted back to the thread
	 * that built the activity.
	 */
	private Handler mHandler = new Handler();
	/** 目标 id */
	private String mGoalId = null;
	
	/**
	 * Levels of the current lesson, in the order the lesson data returns them; changeLevel reads
	 * entry index - 1 for a 1-based level index.
	 */
	private List<LessonItemInfo> mLevelList = null;
	
	/**
	 * Starts at 0, so the gap on the first Back press is always large and the exit toast is shown
	 * instead of closing.
	 */
	private long lastBackPressedTime = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_select);
        mContext = this;
        // Registering here lets closeApp finish this activity together with the others it tracks.
        ActivityManager.getInstance().pushActivity(this);
        mGoalId = UserCenter.getInstance().getCurLessonId(this);
        Logger.d(this, "mGoalId: " + mGoalId);
        init();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    private void init() {
        initView();
        initAnimation();
    }
    
    private void initAnimation() {
    	mZoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
    	// After 1000 ms the mentor tips layout is made visible and plays the zoom-out animation;
    	// tapping it later hides it in onClick.
    	mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (mMentorTipsLayout != null) {
		    		mMentorTipsLayout.setVisibility(View.VISIBLE);
		    		mMentorTipsLayout.startAnimation(mZoomOutAnim);
		    	}
			}
		}, 1000);
    }
    
    private void initView() {
    	initUserPhoto();
    	// 加载进度条
    	mProgressBar = (ProgressBar)findViewById(R.id.level_progress_bar);
    	mModelLeftText = (TextView)findViewById(R.id.level_model_left_text);
    	mModelRightText = (TextView)findViewById(R.id.level_model_right_text);
    	// top bar
    	mTopBar = (LinearLayout)findViewById(R.id.top_bar);
    	// 侧滑菜单
    	mSliderLayout = (SlidingLayout)findViewById(R.id.sliding_layout);
    	// The sliding menu is given the top bar view through setScrollEvent.
    	mSliderLayout.setScrollEvent(mTopBar);
    	// 导师指导布局
    	mMentorTipsLayout = (LinearLayout)findViewById(R.id.mentor_tips_layout);
    	mMentorTipsLayout.setOnClickListener(this);
    	// 导师指导布局
    	mMentorTips = (LinearLayout)findViewById(R.id.mentor_tips);
    	mMentorTipsText = (TextView)findViewById(R.id.mentor_tips_text);
    	String typeString = User.getInstance().getType();
    	// Accounts whose type is "urstoken" are greeted by nickname and all others by username;
    	// either falls back to "Hi" when that name is empty.
    	if ("urstoken".equals(typeString)) {
    		String urName = User.getInstance().getNickname();
    		if (!TextUtils.isEmpty(urName)) {
    			mMentorTipsText.setText(urName + ",开始今天的闯关吧!");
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
    	// 导师头像
    	mMentorPhoto = (ImageView)findViewById(R.id.mentor_photo);
    	mUserCourseInfo = (ImageButton)findViewById(R.id.user_calendar);
    	mUserCourseInfo.setOnClickListener(this);
    	
    	// Must run after the progress bar and level text views are assigned above, because
    	// initViews calls changeLevel(1), which writes to them.
    	initViews();
		initDots();
    }
    
    private void initUserPhoto() {
    	mUserPhoto = (EnhancedAsyncImageView)findViewById(R.id.user_photo);
    	mUserPhoto.setOnClickListener(this);
    	mUserPhoto.setImageUrl(User.getInstance().getImageUrl(), new AsyncDataCallback() {
			
			@Override
			public void execute(Object obj) {
				Logger.d(mContext, "initUserPhoto execute");
			}
			
			@Override
			public void execute(Object key, Object obj) {}
			
			@Override
			public void error(String message) {
				Logger.d(mContext, "initUserPhoto error");
			}
		}, true);
    }
    
    /**
     * Takes a 1-based level index. For example, if level 2 has 8 missions and 3 are unlocked, the
     * texts show "2" and "3" and the progress is 3 * 100 / 8 = 37 after integer division.
     */
    private void changeLevel(final int index) {
    	mModelLeftText.setText(Integer.toString(index));
    	mModelRightText.setText(Integer.toString(index + 1));
    	// An index beyond the number of loaded levels has no level data, so the bar is reset to 0
    	// instead.
    	if (index <= mLevelList.size()) {
    		String levelId = mLevelList.get(index - 1).getId();
    		LessonCenter lc = new LessonCenter();
        	List<LessonItemInfo> mMissionList = lc.getMissionsByLevelId(mContext, levelId);
        	int completedMissionNum = 0;
        	for (int j = 0;j < mMissionList.size();j++) {
        		LessonItemInfo mission = mMissionList.get(j);
        		// The count includes every mission that is not locked.
        		if (!mission.isLocked()) {
        			completedMissionNum++;
        		}
            }
        	// 没有关卡时进度为 0
        	int progress = mMissionList.isEmpty() ? 0 : completedMissionNum * 100 / mMissionList.size();
        	mProgressBar.setProgress(progress);
    	} else {
    		mProgressBar.setProgress(0);
    	}
    }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_calendar: // 用户课程信息
		{
			Intent i = new Intent();
			i.setClass(LevelSelectActivity.this, RankListTabActivity.class);
			startActivity(i);
		}
			break;
		case R.id.user_photo:
		{
			Intent i = new Intent();
			i.setClass(LevelSelectActivity.this, UserInfoCenterActivity.class);
			startActivity(i);
		}
			break;
		case R.id.mentor_tips_layout:
 			if (mMentorTipsLayout != null && mMentorTipsLayout.getVisibility() == View.VISIBLE) {
 				mMentorTipsLayout.setVisibility(View.GONE);
 			}
 			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}
	@Override
	public void onPageScrolled(int position, float positionOffset,	int positionOffsetPixels) {}
	@Override
	public void onPageSelected(int position) {
		setCurrentDot(position);
	}
	
    private ViewPager vp; 
    private ViewPagerAdapter adapter;
    private List<View> views; 
	
	private void initViews() {
		
		LessonCenter lc = new LessonCenter();
    	mLevelList = lc.getLevelsByLessonId(LevelSelectActivity.this, mGoalId);
		// Shows level 1 up front, because onPageSelected does not fire for the initial page.
		changeLevel(1);
		
		LayoutInflater inflater = LayoutInflater.from(this); 
	    views = new ArrayList<View>(); 
	    
	    // Five pages are inflated, so valid page positions are 0 to 4; setCurrentDot rejects
	    // anything outside that range.
	    views.add(inflater.inflate(R.layout.level1_lauoyt, null));    
	    views.add(inflater.inflate(R.layout.level2_layout, null));
	    views.add(inflater.inflate(R.layout.level3_layout, null));
	    views.add(inflater.inflate(R.layout.level4_layout, null));
	    views.add(inflater.inflate(R.layout.level5_layout, null));
	    
	    adapter = new ViewPagerAdapter(views,this,mLevelList);
	    vp = (ViewPager) findViewById(R.id.viewpager);
	    vp.setAdapter(adapter);
	    vp.setOnPageChangeListener(this);
    }
	
	private void initDots() {
		// Matches the first page already shown by changeLevel(1), so reselecting page 0 does not
		// recompute it.
		currentIndex = 0;
	}
	
	private int currentIndex;
	
	private void setCurrentDot(int positon) {
		// Skips out-of-range positions and the page that is already current, so changeLevel runs
		// only when the page really changes.
		if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
			return;
		}
		
		currentIndex = positon;
		// Page positions are 0-based and levels 1-based, so page 2 shows level 3.
		changeLevel(positon + 1);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second Back press within 5000 ms of the recorded one exits; otherwise the press
			// time is stored and the hint is shown.
			if ((System.currentTimeMillis() - lastBackPressedTime) < 5000) {
				closeApp();
			} else {
				lastBackPressedTime = System.currentTimeMillis();
				Toaster.toastLong(this, "再按一次退出应用");
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Returning false leaves volume keys to the system; every other key, Back included, is
			// consumed by returning true.
			return false;
		}
		return true;
	}
	
	private void closeApp() {
		// Stats.force runs first, then all tracked activities are finished and the process is
		// killed.
		Stats.force();
		ActivityManager.getInstance().finishAllAvaliableActivity();
		final int id = android.os.Process.myPid();
		android.os.Process.killProcess(id);
		finish();
	}
}
