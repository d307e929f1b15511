/*
 * Shows the missions of one level as a list and marks each one completed, current or locked from
 * its lock state in the lesson data. onCreate reads the intent extras. initMissionList builds the
 * MissionData rows and the MissionAdapter, then adjustListViewSelection scrolls the list and
 * registers a layout listener. When the user arrives from the reward screen, that listener places
 * an overlay rocket beside the current row. rocketLaunch then animates it upward, updates the
 * adapter through nextMission, and posts START_MISSION to mUIHandler, which opens
 * MissionStartActivity. When no mission is locked, the level is recorded as passed and the next
 * locked level is unlocked instead.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.MissionData;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.statistics.Stats;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.view.EnhancedListView;
import com.youdao.bigbang.view.PullDownListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One instance handles the back button, row clicks, touches on the list and the pull-down list's
 * refresh callbacks; all of them are registered in initView and initMissionList.
 */
public class MissionSelectActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		View.OnTouchListener, PullDownListView.OnRefreshListioner {
	/**
	 * Overlay rocket in the activity layout, separate from the rocket inside each list row; the
	 * row's rocket is hidden before this one is shown.
	 */
	private LinearLayout mRocketLayout = null;
	private static final int ANIMATION_START = 101;
	/**
	 * Message code posted to mUIHandler when the rocket animation ends; the message carries the
	 * mission index in arg1 and the adapter position in arg2.
	 */
	private static final int START_MISSION = 102;
	/**
	 * Length of the rocket translation in milliseconds, not counting the 800 ms start offset set
	 * in rocketLaunch.
	 */
	private static final int ROCKET_ANIMATION_DURATION = 1500;
	
	private EnhancedListView mListView = null;
	private MissionAdapter mMissionAdapter = null;
	private ImageView mBackButton = null;
	private ViewTreeObserver mListObserver = null;
	/**
	 * 1-based number of the current mission, set by getCurMissionPos; it keeps its default of 1
	 * when no mission is current.
	 */
	private int mCurMissionIndex = 1;
	/**
	 * Position of the current mission in the sorted adapter list, or -1 when every mission is
	 * unlocked.
	 */
	private int mCurMissionPos = 1;
	private int mPreMission = -1; // 上一次完成的menssion， 利用mPreMission是否 == -1，来判断当前是否为决战结束后的第一次进入该Acitivity
	/**
	 * Makes the global layout listener's body run only once, because layout passes repeat and the
	 * listener is never removed.
	 */
	boolean onGlobalLayout = false;

	private Context mContext = null;
	private String mLevelId = null;
	private String mFromActivity = null;
	private PullDownListView mPulldownList = null;
	/**
	 * Used only to post the pull-down list's refresh and load-more completions.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().pushActivity(this);
        setContentView(R.layout.activity_select_mission);

		mContext = this;
		onGlobalLayout = false;

		// Either extra may be absent and therefore null; only a from_activity of "reward" enables
		// the rocket placement and launch.
		mLevelId = getIntent().getStringExtra("level_id");
		mFromActivity = getIntent().getStringExtra("from_activity");

		// Must run before initView, because the layout listener registered during initView reads
		// mPreMission.
		checkNextMission();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void checkNextMission() {
		// Defaults to -1 when the starting intent carries no mission_index extra.
		mPreMission = getIntent().getIntExtra("mission_index", -1);
	}

	private void initView() {
		mPulldownList = (PullDownListView) findViewById(R.id.pull_down_list);
		// Load-more is switched off here and is switched back on only by onRefresh.
		mPulldownList.setPullDownView(mLevelId);
		mPulldownList.setRefreshListioner(this);
		mPulldownList.setMore(false);

		mRocketLayout = (LinearLayout) findViewById(R.id.rocket_layout);
		
		mBackButton = (ImageView)findViewById(R.id.back);
		mBackButton.setOnClickListener(this);
		initMissionList();
	}

	/**
	 * 创建关卡列表
	 */
	private void initMissionList() {
		Logger.d(this, "enter initMissionList!");
		TextView topText = (TextView) findViewById(R.id.mission_list_top_text);
		LessonCenter lc = new LessonCenter();
		List<LessonItemInfo> missionList = lc.getMissionsByLevelId(mContext, mLevelId);
		// Rows for the adapter, built in the same order as missionList and sorted further down.
		List<MissionData> list = new ArrayList<MissionData>();
	
		// 区分关卡，TYPE=1为已完成关卡，TYPE=2为当前关卡，TYPE=3为未解锁关卡
		boolean passedCur = false; // 是否已有当前关卡
		// Stays 1 when no mission is locked, so the header then shows 1 as the current mission
		// number.
		int curMissionId = 1;
		for(int i=0; i<missionList.size(); i++){
			LessonItemInfo mission = missionList.get(i);
			// For example, lock flags false, false, true, true give types 1, 1, 2, 3: only the
			// first locked mission becomes current, and curMissionId becomes 3.
			if (!mission.isLocked()) {
				list.add(new MissionData(mission.getTitleChs(), mission.getScore(), 
						i+1, 1, mission.getId(), mission.getTitleEng(),mission.getDes()));
			} else if(passedCur && mission.isLocked()) {
				list.add(new MissionData(mission.getTitleChs(), mission.getScore(), 
						i+1, 3, mission.getId(), mission.getTitleEng(),mission.getDes()));
			} else if(!passedCur && mission.isLocked()){
				list.add(new MissionData(mission.getTitleChs(), mission.getScore(),
						i+1, 2, mission.getId(), mission.getTitleEng(),mission.getDes()));
				curMissionId = i+1;
				passedCur = true;
			}
		}

		// The order comes from MissionData's compareTo; every position used afterwards refers to
		// this sorted list, not to missionList.
		Collections.sort(list);
		LessonItemInfo levelInfo = lc.getSingleItemById(mContext, mLevelId);
		// With the example above and four missions, the header reads the level title followed by "
		// 3/4".
		topText.setText(levelInfo.getTitleChs() + " " + curMissionId + "/" + missionList.size());  // 显示：X Level　YY/ZZ(当前level第几关/该level总共多少关)

		mListView = (EnhancedListView) findViewById(R.id.mission_list_view);
		mListView.setOnTouchListener(this);
		mMissionAdapter = new MissionAdapter(this);
		mMissionAdapter.addAll(list);
		mListView.setAdapter(mMissionAdapter);
		mListView.setOnItemClickListener(this);

		// Runs after the adapter is attached, because the selection and the layout listener both
		// depend on the list rows.
		adjustListViewSelection(list);
	}

	private void printList(List<MissionData> list) {
		for (MissionData mission : list) {
			Logger.d(this, mission.toString());
		}
	}

	/**
	 * 调整listview的初始显示，使当前关卡的前3个关卡显示在可视列表中
	 */
	private void adjustListViewSelection(final List<MissionData> missionList) {
		printList(missionList);
		// Besides returning the position, this call stores the current mission's number in
		// mCurMissionIndex.
		mCurMissionPos = getCurMissionPos(missionList);
		Logger.d(this, "mCurMissionPos: " + mCurMissionPos);
		
		// -1 means no mission is current, which means the whole level is passed; no selection is
		// made and no layout listener is registered.
		if(mCurMissionPos == -1){
			Toaster.toastLong(mContext, "恭喜,通过当前Level");
			mPulldownList.levelFinish();
			UserCenter.getInstance().recordLevelSuccess(mContext);
			
			// 记录并解锁下一个等级
			LessonCenter lc = new LessonCenter();
			// The next level id may be empty, for example after the last level, and then nothing
			// is unlocked.
			String nextLevelId = lc.getNextLockedLevelId(this, UserCenter.getInstance().getCurLessonId(this), mLevelId);
			Logger.d(mContext, "unlock level: " + nextLevelId);
			if(!TextUtils.isEmpty(nextLevelId)){
				lc.unlockLevel(mContext, nextLevelId);
			}
		} else {
			// With 10 rows: position 2 selects row 0; position 8 gives 10 - 8 = 2 and selects row
			// 9; position 5 gives 5 and selects row 2.
			if(mCurMissionPos <= 3){
				Logger.d(this, "case 1");
				mListView.setSelection(0);
			} else if(missionList.size() - mCurMissionPos <= 3){
				Logger.d(this, "case 2");
				mListView.setSelection(missionList.size() - 1);
			} else {
				Logger.d(this, "case 3");
				mListView.setSelection(mCurMissionPos - 3);
			}
			
			// 页面绘制完毕后，触发火箭发射动画
			mListObserver = mListView.getViewTreeObserver();
	        mListObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	            @Override
	            public void onGlobalLayout() {
	                Logger.d(mContext, "enter onGlobalLayout!");
	                if(!onGlobalLayout){
		                onGlobalLayout = true;
		                
		                // 刚完成决战，进入该Acitivity
		                if (!mMissionAdapter.hasUpdateUI() && "reward".equals(mFromActivity)) {
							// Reached only before nextMission has run and when coming from the
							// reward screen; getCurMissionView is the row most recently bound as
							// type 2.
							LinearLayout rocket = (LinearLayout) mMissionAdapter.getCurMissionView().findViewById(R.id.rocket_layout);
							// These coordinates are only logged; the row's rocket is hidden so
							// that only the overlay is visible.
							int[] coordinate = getLocationOnScreen(rocket);
							rocket.setVisibility(View.INVISIBLE);
							Logger.d(mContext, "coordinate[1]: " + coordinate[1] + "  mCurMissionPos: " + mCurMissionPos);
	
							// 调整火箭的位置，使之始终在当前关卡发射
							if (mCurMissionPos <= 3) {
								// Near the top the overlay is offset from the top in steps of 61
								// dp per position; for example, position 2 gives 10 + 61 * 3 = 193
								// dp.
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(mContext, 33), RelativeLayout.LayoutParams.WRAP_CONTENT);
								params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
								int marginTop = 10 + 61 * (mCurMissionPos + 1);
								params.setMargins(DisplayUtils.dip2px(mContext, 20), DisplayUtils.dip2px(mContext, marginTop), 0, 0);
								mRocketLayout.setLayoutParams(params);
							} else if (missionList.size() - mCurMissionPos <= 3) {
								// Near the end the overlay is offset from the bottom; for example,
								// 10 rows with position 8 give 95 + 61 * 0 = 95 dp, and position 9
								// gives 95 - 61 = 34 dp.
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(mContext, 33), RelativeLayout.LayoutParams.WRAP_CONTENT);
								params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

								int marginBottom = 95 + 61 * (missionList.size() - mCurMissionPos - 2);
								params.setMargins(DisplayUtils.dip2px(mContext, 20), 0, 0, DisplayUtils.dip2px(mContext, marginBottom));
								mRocketLayout.setLayoutParams(params);
							} else { // 一般情形
								// In this case the selection is mCurMissionPos - 3, which places
								// the current row at the same height each time, so a fixed 305 dp
								// top margin is used.
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(mContext, 33), RelativeLayout.LayoutParams.WRAP_CONTENT);
								params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
								int marginTop = 305;
								params.setMargins(DisplayUtils.dip2px(mContext, 20), DisplayUtils.dip2px(mContext, marginTop), 0, 0);
								mRocketLayout.setLayoutParams(params);
							}

							// The overlay is made visible before launch because
							// getLocationOnScreen returns (0, 0) for a view that is not visible.
							mRocketLayout.setVisibility(View.VISIBLE);
							
							/**
							 * 火箭发射动画
							 * 如果是初次进入且当前为第一关,则不触发动画
							 * 否则直接触发动画
							 */
							if (mPreMission == -1 && mCurMissionIndex == 1) {
								Logger.d(mContext, "START_MISSION");
							} else {
								// The start and end X are the same, so the rocket moves only
								// upward, by 61 dp, which is the same step used in the margins
								// above.
								int[] fromCoordinate = getLocationOnScreen(mRocketLayout);
								rocketLaunch(mRocketLayout, fromCoordinate[0], fromCoordinate[0], 
										fromCoordinate[1], fromCoordinate[1]-DisplayUtils.dip2px(mContext, 61));
							}
						}
	                }
	            }
	        });
		}
	}

	private int getCurMissionPos(List<MissionData> list){
		for(int i = list.size() - 1; i >= 0; i--){
			if(list.get(i).getType() == 2){
				mCurMissionIndex = list.get(i).getIndex();
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 获取View相对于屏幕的位置
	 */
	private int[] getLocationOnScreen(View view) {
		int[] location = new int[2];
		if(view.getVisibility() == View.VISIBLE){
			view.getLocationOnScreen(location);
		}
		return location;
	}

	/**
	 * 移动的动画
	 */
	public void rocketLaunch(final View view, final float fromX, final float toX, 
			final float fromY, final float toY) {
		// Coordinates are absolute screen positions, but only the differences between them are
		// used for the animation.
		Logger.d(mContext, "fromX: " + fromX + " toX: " + toX + " fromY: " 
				+ fromY + " toY: " + toY);
		
		// Keeps the list still while the rocket moves; scrolling is enabled again in
		// onAnimationEnd.
		mListView.disableScroll();

		// TranslateAnimation takes offsets relative to the view, so the deltas toX - fromX and toY
		// - fromY are passed.
		TranslateAnimation animation = new TranslateAnimation(0, toX - fromX, 0, toY - fromY);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(ROCKET_ANIMATION_DURATION);
		// Total delay before MissionStartActivity opens: 800 ms offset + 1500 ms animation + 500
		// ms message delay = 2800 ms.
		animation.setStartOffset(800);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
		
			@Override
			public void onAnimationRepeat(Animation animation) {}
		
			@Override
			public void onAnimationEnd(Animation animation) {
				// A TranslateAnimation moves only the drawing, so the new bounds are computed from
				// the current layout and applied after clearAnimation to keep the view at its end
				// position.
				int left = view.getLeft() + (int) (toX - fromX);
				int top = view.getTop() + (int) (toY - fromY);
				
				int width = view.getWidth();
				int height = view.getHeight();
				
				view.clearAnimation();
				view.layout(left, top, left + width, top + height);
				
				// Marks the mission with this number as type 2, hides the overlay, sets the flag
				// that blocks another launch, and refreshes the rows.
				mMissionAdapter.nextMission(mCurMissionIndex, view);
				
				// arg2 is the adapter position that handleMessage uses to read the mission's id,
				// description and title.
				Message msg = Message.obtain();
				msg.what = START_MISSION;
				msg.arg1 = mCurMissionIndex;
				msg.arg2 = mCurMissionPos;
				mUIHandler.sendMessageDelayed(msg, 500);
				
        		mListView.enableScroll();
			}
		});
		view.startAnimation(animation);
	}

	/**
	 * 返回事件点击监听
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			Intent i = new Intent();
			// Opens level selection; this activity is not finished here.
			i.setClass(this, LevelSelectTestActivity.class);
			startActivity(i);
			Stats.doEventStatistics(Stats.StatsType.click, "missionListBackBtn");
            break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 手机的返回/音量键点击事件
		if (keyCode == 4) {
			// 直接返回课名列表
			Intent i = new Intent();
			// Key code 4 is KeyEvent.KEYCODE_BACK, and it opens the level list just as the
			// on-screen back button does.
			i.setClass(this, LevelSelectTestActivity.class);
			startActivity(i);
		}
		// 禁用音量键处理
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			return false;
		// Returning true consumes the back key and every other key except the volume keys, so the
		// default back action does not run; returning false for volume keys leaves them to the
		// system.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// List positions are one ahead of adapter indexes, so list position 1 maps to adapter item
		// 0.
		int missionPos = position - 1;
		if (mMissionAdapter.isCurMission(missionPos)) {
			Intent intent = new Intent();
			intent.setClass(this, MissionStartActivity.class);
			intent.putExtra("mission_index", mMissionAdapter.getMissionIndex(missionPos));
			intent.putExtra("mission_id", mMissionAdapter.getItem(missionPos).getId());
			intent.putExtra("mission_des", mMissionAdapter.getItem(missionPos).getDes());
			intent.putExtra("mission_title", mMissionAdapter.getItem(missionPos).getTitleChs());
			intent.putExtra("level_id", mLevelId);
			startActivity(intent);
		} else if (mMissionAdapter.isCompletedMission(missionPos)) {
			Intent intent = new Intent();
			// Completed missions open WebViewActivity with only the index, id and level, without a
			// description or title.
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("mission_index", mMissionAdapter.getMissionIndex(missionPos));
			intent.putExtra("mission_id", mMissionAdapter.getItem(missionPos).getId());
			intent.putExtra("level_id", mLevelId);
			startActivity(intent);
		} else if (mMissionAdapter.isUnlockedMission(missionPos)) {
			// Type 3 rows are the locked ones; a click on them only shows a toast.
			Toaster.toast(this, "该关还未解锁");
		}
		// Recorded for every row click, whatever the row type.
		Stats.doEventStatistics(Stats.StatsType.click, "missionListSelect");
	}

	/**
	 * ListView的点击触摸监听，当触摸Listview时执行
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Any touch on the list, including the start of a scroll, hides the overlay rocket;
		// returning false lets the list still handle the touch.
		if (mRocketLayout != null && mRocketLayout.getVisibility() == View.VISIBLE) {
			mRocketLayout.setVisibility(View.GONE);
		}
		return false;
	}
	
	@Override
	public void onPreRefresh() {
		// The view is looked up again here because initMissionList keeps its header only as a
		// local variable.
		TextView topText = (TextView) findViewById(R.id.mission_list_top_text);
		if (topText != null) {
			topText.setText("恭喜通关！");
		}	
	}

	@Override
	public void onRefresh() {
		// Posting defers the completion so that it runs after the refresh callback returns.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPulldownList.onRefreshComplete();
				// Enables load-more once a refresh has finished; onLoadMore switches it off again.
				mPulldownList.setMore(true);
			}
		});
	}

	@Override
	public void onLoadMore() {
		// The load-more indicator is kept for 500 ms before completing, and load-more is then
		// switched off.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPulldownList.onLoadMoreComplete();
				mPulldownList.setMore(false);
			}
		}, 500);
	}

	/**
	 * Created as a field, so it is bound to the thread that constructs the activity; its only
	 * sender is the rocket animation's end listener.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case START_MISSION:
					int curMissionIndex = msg.arg1;
					int curMissionPos = msg.arg2;
					Intent i = new Intent();
			        i.putExtra("mission_index", curMissionIndex);
			        // The mission is read by the adapter position sent in arg2, not by its index,
			        // so it matches the row that was animated.
			        i.putExtra("mission_id", mMissionAdapter.getItem(curMissionPos).getId());
			        i.putExtra("mission_des", mMissionAdapter.getItem(curMissionPos).getDes());
			        i.putExtra("mission_title", mMissionAdapter.getItem(curMissionPos).getTitleChs());
			        i.putExtra("level_id", mLevelId);
					i.setClass(mContext, MissionStartActivity.class);
					startActivity(i);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Holds the sorted mission rows, decodes the row images once, and records the row bound as
	 * current so the activity can find that row's rocket.
	 */
	private static class MissionAdapter extends BaseAdapter {
		private Bitmap mGrayIcon = null;
		private Bitmap mRedIcon = null;
		private Bitmap mBlueIcon = null;
		private Bitmap mStar = null;
		private Bitmap mRocketBodyIcon = null;
		private Bitmap mRocketFlameIcon = null;

		/**
		 * Row data; the type of each item, 1 to 3, selects the row layout, the icon and whether
		 * stars are shown.
		 */
		private List<MissionData> missionList = new ArrayList<MissionData>();
		private LayoutInflater mInflater;
		private Context mActivity = null;
		/**
		 * The convertView last bound for a type 2 row; it is null until such a row has been bound.
		 */
		private View mCurMissionView = null;
		/**
		 * Becomes true in nextMission, which stops the activity's layout listener from placing the
		 * rocket again.
		 */
		private boolean mUpdatedUI = false;

		public MissionAdapter(Context context) {
			mActivity = context;
			mInflater = LayoutInflater.from(context);
			
			// 初始化要用到的图片
			mBlueIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.mission_list_circle_blue);
			// All six bitmaps are decoded once in the constructor and then shared by every row.
			mRedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.mission_list_circle_red);
			mGrayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.mission_list_circle_gray);
			mStar = BitmapFactory.decodeResource(context.getResources(), R.drawable.mission_list_star);
			mRocketBodyIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.mission_list_rocket);
			mRocketFlameIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.mission_list_rocket_fire);
		}

		/**
		 * Sorts after each insert so the list stays ordered; addAll instead keeps the order the
		 * caller gives.
		 */
		public void add(MissionData mission) {
			if (mission != null) {
				missionList.add(mission);
				Collections.sort(missionList);
			}
		}

		public void addAll(List<MissionData> missions) {
			if (missions != null) {
				// A null list leaves the current rows unchanged; otherwise the rows are replaced.
				missionList.clear();
				missionList.addAll(missions);
			}
		}

		public boolean hasUpdateUI() {
			return mUpdatedUI;
		}

        // 更新当前关卡标记
		public void nextMission(int curMissionIndex, View view) {
			// Sets type 2 on every row with the given mission number, then hides the passed view
			// and redraws the rows.
			for(MissionData mission : missionList){
				if(mission.getIndex() == curMissionIndex){
					mission.setType(2);
				}
			}
			view.setVisibility(View.INVISIBLE);
			mUpdatedUI = true;
			updateUI();
		}

		public View getCurMissionView() {
			return mCurMissionView;
		}

		public void clear() {
			missionList.clear();
		}

		public void updateUI() {
			this.notifyDataSetChanged();
		}

		public boolean isCurMission(int pos) {
			// Returns false for positions at or past the end of the list.
			return (missionList.size() > pos && missionList.get(pos).getType() == 2);
		}

		public boolean isCompletedMission(int pos) {
			return (missionList.size() > pos && missionList.get(pos).getType() == 1);
		}

		public boolean isUnlockedMission(int pos) {
			return (missionList.size() > pos && missionList.get(pos).getType() == 3);
		}

		public int getMissionIndex(int pos) {
			// Returns 0 for positions at or past the end of the list.
			return missionList.size() > pos ? missionList.get(pos).getIndex() : 0;
		}

		@Override
		public int getCount() {
			return missionList.size();
		}

		@Override
		public MissionData getItem(int position) {
			return missionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Three view types, so the list reuses a row only for an item of the same type.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Maps types 1, 2 and 3 to view types 0, 1 and 2, which is the range that
			// getViewTypeCount allows.
			return missionList.get(position).getType() - 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Replaced by the cached holder when a row is reused.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				// The layout is chosen by type only when a new row is inflated. A reused row comes
				// from rows of the same type, so its layout already matches.
				if (missionList.get(position).getType() == 1) {
					convertView = mInflater.inflate(R.layout.mission_completed_item, null);
				} else if (missionList.get(position).getType() == 2) {
					convertView = mInflater.inflate(R.layout.mission_current_item, null);
				} else if (missionList.get(position).getType() == 3) {
					convertView = mInflater.inflate(R.layout.mission_locked_item, null);
				}
				holder.titleChs = (TextView) convertView.findViewById(R.id.mission_title_chs);
				holder.titleEng = (TextView) convertView.findViewById(R.id.mission_title_eng);
				holder.index = (TextView) convertView.findViewById(R.id.mission_index);
				holder.icon = (ImageView) convertView.findViewById(R.id.mission_icon);
				holder.star1 = (ImageView) convertView.findViewById(R.id.mission_star1);
				holder.star2 = (ImageView) convertView.findViewById(R.id.mission_star2);
				holder.star3 = (ImageView) convertView.findViewById(R.id.mission_star3);
				holder.rocketLayout = (LinearLayout) convertView.findViewById(R.id.rocket_layout);
				holder.rocketBody = (ImageView) convertView.findViewById(R.id.rocket_body);
				holder.rocketFlame = (ImageView) convertView.findViewById(R.id.rocket_flame);
				holder.edge = (ImageView) convertView.findViewById(R.id.cur_item_edge);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Completed row: blue icon, rocket hidden, one star shown per point of score.
			if (missionList.get(position).getType() == 1) {
				holder.icon.setImageBitmap(mBlueIcon);
				holder.icon.getLayoutParams().width = DisplayUtils.dip2px(
						mActivity, 34);
				holder.icon.getLayoutParams().height = DisplayUtils.dip2px(
						mActivity, 34);
				holder.rocketBody.setImageBitmap(mRocketBodyIcon);
				holder.rocketFlame.setImageBitmap(mRocketFlameIcon);
				holder.rocketLayout.setVisibility(View.INVISIBLE);

				// A score outside 0 to 3 changes no star view, so a reused row keeps its previous
				// stars.
				int score = missionList.get(position).getScore();
				if (score == 0) {
					holder.star1.setVisibility(View.GONE);
					holder.star2.setVisibility(View.GONE);
					holder.star3.setVisibility(View.GONE);
				} else if (score == 1) {
					holder.star1.setImageBitmap(mStar);
					holder.star1.setVisibility(View.VISIBLE);
					holder.star2.setVisibility(View.GONE);
					holder.star3.setVisibility(View.GONE);
				} else if (score == 2) {
					holder.star1.setImageBitmap(mStar);
					holder.star2.setImageBitmap(mStar);
					holder.star1.setVisibility(View.VISIBLE);
					holder.star2.setVisibility(View.VISIBLE);
					holder.star3.setVisibility(View.GONE);
				} else if (score == 3) {
					holder.star1.setImageBitmap(mStar);
					holder.star2.setImageBitmap(mStar);
					holder.star3.setImageBitmap(mStar);
					holder.star1.setVisibility(View.VISIBLE);
					holder.star2.setVisibility(View.VISIBLE);
					holder.star3.setVisibility(View.VISIBLE);
				}
				
				holder.edge.setVisibility(View.GONE);
				
			} else if (missionList.get(position).getType() == 2) {
				holder.rocketBody.setImageBitmap(mRocketBodyIcon);
				holder.rocketFlame.setImageBitmap(mRocketFlameIcon);
				holder.rocketLayout.setVisibility(View.VISIBLE);
				holder.icon.setImageBitmap(mRedIcon);
				holder.icon.getLayoutParams().width = DisplayUtils.dip2px(
						mActivity, 34);
				holder.icon.getLayoutParams().height = DisplayUtils.dip2px(
						mActivity, 34);

				holder.star1.setVisibility(View.GONE);
				holder.star2.setVisibility(View.GONE);
				holder.star3.setVisibility(View.GONE);

				// Records this row so that the activity can find its rocket after layout.
				mCurMissionView = convertView;
				
				holder.edge.setVisibility(View.VISIBLE);
			} else if (missionList.get(position).getType() == 3) {
				holder.rocketLayout.setVisibility(View.INVISIBLE);
				holder.icon.setImageBitmap(mGrayIcon);
				holder.icon.getLayoutParams().width = DisplayUtils.dip2px(
						mActivity, 34);
				holder.icon.getLayoutParams().height = DisplayUtils.dip2px(
						mActivity, 34);
				
				holder.star1.setVisibility(View.GONE);
				holder.star2.setVisibility(View.GONE);
				holder.star3.setVisibility(View.GONE);
				
				holder.edge.setVisibility(View.GONE);
			}

			// The number, the Chinese title and the English title are set for every row type.
			holder.index.setText(String.valueOf(missionList.get(position).getIndex()));
			holder.titleChs.setText(missionList.get(position).getTitleChs());
			holder.titleEng.setText(missionList.get(position).getTitleEng());

			return convertView;
		}

		/**
		 * Caches the child views of a row, so a reused row needs no repeated findViewById calls.
		 */
		static class ViewHolder {
			TextView titleChs = null;
			TextView titleEng = null;
			TextView index = null;
			ImageView icon = null;
			ImageView star1 = null;
			ImageView star2 = null;
			ImageView star3 = null;
			LinearLayout rocketLayout = null;
			ImageView rocketBody = null;
			ImageView rocketFlame = null;
			ImageView edge = null;
		}
	}
}
