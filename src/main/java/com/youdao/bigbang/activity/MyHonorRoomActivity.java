/*
 * Shows one lesson's levels as a grid of badges, with a horizontal bar for switching lessons. A
 * level counts as complete when it is unlocked and its passed mission count equals its total;
 * complete levels show their badge image and open that level's mission list when tapped, and the
 * rest show a default icon and a toast. initView loads every lesson's levels once into
 * mLevelsByLessonList, in the same order as the lesson list given to the navigation bar. The
 * navigation listener, checkShowShare and onItemClick then look up levels by that position,
 * tracked in mCurSelectedLessonIdx. Taps on the grid are detected by a movement threshold in a
 * touch listener, not by an item click listener.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonId;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.interfaces.LevelListener;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.ShareSDKManager;
import com.youdao.bigbang.util.StatsUtils;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.view.HorizontalNaviBar;
import com.youdao.logstats.Stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MyHonorRoomActivity extends Activity implements
		View.OnClickListener  {

	/**
	 * Shared loader singleton; the grid adapter's getView uses it for badge images, together with
	 * the options built in initCache.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;

	private GridViewAdapter mGridViewAdapter = null;
	/**
	 * One level list per lesson, at the same position as that lesson in the navigation bar's list,
	 * so a lesson index selects its levels directly.
	 */
	private List<List<LessonItemInfo>> mLevelsByLessonList = new ArrayList<List<LessonItemInfo>>();
	
	private LinearLayout mNullLayout = null;
	private GridView mGridView = null;
	private HorizontalNaviBar mNaviBar = null;
	private ImageView mShareBtn = null;
	/**
	 * Used when the starting intent carries no non-empty "lesson_id" extra; picks which lesson is
	 * selected and shown first.
	 */
	private String mLessonlId = "1-0-0-0-0-0";//进入荣誉间的关卡id
	/**
	 * onItemClick reads this to know which lesson's level list a grid position refers to, so it
	 * must change whenever the grid's adapter changes.
	 */
	private int mCurSelectedLessonIdx = 0;
	
	private Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_honor_room);

		String lessonId = getIntent().getStringExtra("lesson_id");
		if(!TextUtils.isEmpty(lessonId)) {
			mLessonlId = lessonId;
		}
		mContext = this;
		// Must run before initView, because the adapter created there passes options to the image
		// loader in getView.
		initCache();
		initView();
		
		
		// 友盟统计
		Stats.doEventStatistics(Stats.StatsType.action, "YDAchieveViewController");
		UMGameAgent.onEvent(MyHonorRoomActivity.this, "YDAchieveViewController");

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initCache() {
		// The default icon is shown while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk, and SimpleBitmapDisplayer shows them without animation,
		// leaving the one-time fade to AnimateFirstDisplayListener.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.honor_default_icon) // resource
																	// or
																	// drawable
				.showImageForEmptyUri(R.drawable.honor_default_icon) // resource
																		// or
																		// drawable
				.showImageOnFail(R.drawable.honor_default_icon) // resource or
																// drawable
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	private void initView() {

		mNullLayout = (LinearLayout) findViewById(R.id.honor_room_null_layout);
		mShareBtn = (ImageView) findViewById(R.id.share_btn);
		mShareBtn.setOnClickListener(this);

		LessonCenter lc = new LessonCenter();
		List<LessonItemInfo> lessons = lc.getLessonList(mContext);
		// Fills the grid's first adapter; the loop below loads the same lesson's levels again into
		// mLevelsByLessonList.
		List<LessonItemInfo> curLevels = lc.getLevelsWithProgressByLessonId(
				mContext, mLessonlId);

		// Ends at the position of the lesson whose id matches mLessonlId. If none matches it
		// equals the lesson count; for example, three lessons and no match give 3, which the check
		// before checkShowShare rejects.
		int lessonIdx = 0;
		for (LessonItemInfo item : lessons) {
			if (mLessonlId.equals(item.getId())) {
				break;
			}
			lessonIdx++;
		}

		for (LessonItemInfo lesson : lessons) {
			List<LessonItemInfo> levels = lc.getLevelsWithProgressByLessonId(
					mContext, lesson.getId());
			mLevelsByLessonList.add(levels);
		}

		mNaviBar = (HorizontalNaviBar) findViewById(R.id.honor_room_navi);
		mNaviBar.setLevelSelectListener(mLevelSelectListener);
		// The bar receives all lessons and the starting index; later selections arrive through
		// mLevelSelectListener.onLessonSelected.
		mNaviBar.notifyDataHaveChanged(lessons, lessonIdx);
		mCurSelectedLessonIdx = lessonIdx;

		mGridView = (GridView) findViewById(R.id.honor_room_grid_view);
		mGridViewAdapter = new GridViewAdapter(mContext, curLevels);
		mGridView.setAdapter(mGridViewAdapter);
		// A touch listener rather than an item click listener decides what counts as a tap.
		mGridView.setOnTouchListener(onItemTouchListener);

		findViewById(R.id.honor_room_close_btn).setOnClickListener(this);


		
		// Skips the share check when the starting lesson was not found in the lesson list.
		if (lessonIdx < mLevelsByLessonList.size()) {
			checkShowShare(lessonIdx);
		}
		

	}
	
	/**
	 * Shows the share button if any level in the lesson at index is complete, for example an
	 * unlocked level at 3 of 3 missions; otherwise it hides the button with INVISIBLE, which keeps
	 * its layout space. The index must be valid for mLevelsByLessonList.
	 */
	private void checkShowShare(int index) {
		boolean showBtn = false;
		
		List<LessonItemInfo> list = mLevelsByLessonList.get(index);
		for (LessonItemInfo item : list) {
			if (!item.isLocked() && item.getPassedMissionNum() == item.getTotalMissionNum()) {
				showBtn = true;
				break;
			}
		}
		
		if (showBtn) {
			mShareBtn.setVisibility(View.VISIBLE);
		}else {
			mShareBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	// Treats a touch that barely moves between down and up as a click on the grid item under it.
	 public  View.OnTouchListener onItemTouchListener = new View.OnTouchListener() {
		 
		 // The press coordinates are kept from ACTION_DOWN so that ACTION_UP can measure how far
		 // the finger moved.
		 private float mDownXPos = 0.0f;
		 private float mDownYPos = 0.0f;
		 private float mUpXPos = 0.0f;
		 private float mUpYPos = 0.0f;
		 
		 @Override
		public boolean onTouch(View view, MotionEvent event) {
			 float curXPos = event.getX();
			 float curYPos = event.getY();
			 // Each event computes its own position, so on release pos is the item under the lift
			 // point; it is -1 over empty space, which onItemClick rejects.
			 int pos = mGridView.pointToPosition((int)curXPos, (int)curYPos);
		        switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		        	 Logger.d(mContext, "ACTION_DOWN  mGridView pos: " + pos
		     				+ " getChildCount: " + mGridView.getChildCount());
		        	 mDownXPos = event.getX();
		        	 mDownYPos = event.getY();
		        	 // GridView children hold only the visible items, so the child index is the
		        	 // adapter position minus the first visible position.
		        	 if (mGridView.getChildCount() > (pos - mGridView.getFirstVisiblePosition()) && pos > -1) {
		        		 View child = (View) mGridView.getChildAt(pos - mGridView.getFirstVisiblePosition());
		        		 if (child != null) {
		        			 ImageView iconView = (ImageView) child.findViewById(R.id.honor_view_icon);
		        		 }
		        	 }
		             break;  
		        case MotionEvent.ACTION_UP:
		        	  Logger.d(mContext, "ACTION_UP");
		        	mUpXPos = event.getX();
		        	mUpYPos = event.getY();
		        	// Both axes must stay within 10 pixels. For example, a press at (100,200)
		        	// released at (106,195) counts as a tap, but a release at (115,200) does not.
		        	if ( Math.abs(mUpXPos - mDownXPos) <= 10 && Math.abs(mUpYPos - mDownYPos) <= 10) {
		        		onItemClick(pos);
		        	}
		        default: 
		        	break;
		        }
			// Returning false leaves the event to the GridView, so scrolling still works.
			return false;
		}
	 
	 
	 };
	
	private LevelListener mLevelSelectListener = new LevelListener() {

		@Override
		public void onLessonSelected(int index) {
			
			Logger.d(mContext, "onLessonSelected index: " + index);

			// The empty-state layout is shown when there are no lessons at all or the selected
			// lesson has no levels.
			if (mLevelsByLessonList == null
					|| mLevelsByLessonList.size() == 0) {

				mNullLayout.setVisibility(View.VISIBLE);

			} else {

				if (mLevelsByLessonList.get(index) == null
						|| mLevelsByLessonList.get(index).size() == 0) {
					mNullLayout.setVisibility(View.VISIBLE);
				} else {
					mNullLayout.setVisibility(View.GONE);
				}
			}
			// A fresh adapter is built on each switch. An index beyond the list leaves the grid,
			// the share button and mCurSelectedLessonIdx unchanged.
			if (mGridView != null && index < mLevelsByLessonList.size()) {
				Logger.d(mContext, "mGridView != null");
				mGridViewAdapter = new GridViewAdapter(mContext,
						mLevelsByLessonList.get(index));
				mGridView.setAdapter(mGridViewAdapter);
				mGridView.setOnTouchListener(onItemTouchListener);
				mCurSelectedLessonIdx = index;
				
				checkShowShare(index);
			}
			
			Stats.doEventStatistics(Stats.StatsType.click, "achieveClassClick");
			UMGameAgent.onEvent(MyHonorRoomActivity.this, "achieveClassClick");
			
		}

		@Override
		public void onLevelSelected() {
		}

		@Override
		public void onLevelAnimationFinish(String levelId) {
		}

	};

	public class GridViewAdapter extends BaseAdapter {

		class ViewHolder {

			TextView text = null;
			ImageView icon = null;
		}

		/**
		 * displayedImages is static, so the fade-in happens once per image URI across every
		 * adapter instance, not once per adapter.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		/**
		 * The constructor copies the given levels into this list, so later changes to the caller's
		 * list do not alter the grid.
		 */
		private List<LessonItemInfo> mList = new ArrayList<LessonItemInfo>();
		private LayoutInflater mInflater = null;
		private Context mActivity = null;
		private String mBaseFilePath = null;
		/**
		 * These values are only defaults; the constructor replaces both with color resources.
		 */
		private int textGray = 0xff8A8A8A;
		private int textGreen = 0xff7ECC3C;
		
		

		public GridViewAdapter(Context context, List<LessonItemInfo> data) {
			mList.clear();
			mList.addAll(data);
			mActivity = context;
			mInflater = LayoutInflater.from(context);
			// Prefix for badge image URIs on external storage; getView appends the level's short
			// dash-separated id and ".png".
			mBaseFilePath = "file://" + FileUtils.toSDCardPath("BBEnglish/json/");
			
			textGray = context.getResources().getColor(R.color.index_gray);
			textGreen = context.getResources().getColor(R.color.text_light_green);
			
			
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int i) {
			return mList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup vg) {
			ViewHolder holder = null;
			// Recycled views keep their ViewHolder in the tag, so lookups by id happen only when a
			// row is first inflated.
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.honor_room_grid_item, null);
				holder.icon = (ImageView) view
						.findViewById(R.id.honor_view_icon);
				holder.text = (TextView) view
						.findViewById(R.id.honor_view_text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (i < mList.size()) {
				holder.text.setText(mList.get(i).getTitleChs());

				LessonItemInfo info = mList.get(i);
				// Uses the same completion rule as checkShowShare and onItemClick, so only items
				// that open a mission list get the badge image and green text.
				if (!info.isLocked() && info.getPassedMissionNum() == info.getTotalMissionNum()) {

					LessonId id = new LessonId().parse(info.getId());
					imageLoader.displayImage(mBaseFilePath + id.genShortLevelIdWithDashline() + ".png", holder.icon, options, animateFirstListener);
					
					holder.text.setTextColor(textGreen);

				} else {
					// Setting the default icon here also clears a badge left on a recycled view by
					// an earlier position.
					holder.icon.setImageResource(R.drawable.honor_default_icon);
					
					holder.text.setTextColor(textGray);
				}
			}

			// four icons per row
			int gridIconWidth = (vg.getWidth() - DisplayUtils.dip2px(mActivity, 60)) / 4;
			// Icons are made square, with a size derived from the grid's width. For example, if
			// the grid is 1080 px wide and DisplayUtils.dip2px returns 180 for 60, each icon is
			// (1080-180)/4 = 225 px.
			ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
			params.height = gridIconWidth;
			params.width = gridIconWidth;
			holder.icon.setLayoutParams(params);

			return view;
		}

	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. Each URI is
	 * remembered in a synchronized static list, so later displays of the same image appear at
	 * once.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.honor_room_close_btn:
				
				Stats.doEventStatistics(Stats.StatsType.click, "achieveQuiteBtn");
				UMGameAgent.onEvent(mContext, "achieveQuiteBtn");
				
				finish();
			break;
			
			case R.id.share_btn:
				Logger.d(this, "click share_btn");
				// Shares a web page whose title, summary, image URL and link all come from string
				// resources.
				ShareSDKManager.getInstance(this).shareWebPage(
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.share_brief),
						getResources().getString(R.string.share_app_img_url),
						getResources().getString(R.string.share_website));
			break;
			
		default:
			break;
		
		}

	}
	
	/**
	 * The click statistics are sent before the checks, so even taps that open nothing are counted.
	 */
	private void onItemClick(int pos) {

		Logger.d(mContext, "onItemClick pos: " + pos);
		
		Stats.doEventStatistics(Stats.StatsType.click, "achieveClick");
		UMGameAgent.onEvent(MyHonorRoomActivity.this, "achieveClick");
		
		// Guards against a selection index and a grid position that do not fit the stored level
		// lists, including pos -1 from pointToPosition.
		if (mCurSelectedLessonIdx < 0
				|| mCurSelectedLessonIdx >= mLevelsByLessonList.size()) {
			return;
		}
		
		List<LessonItemInfo> list = mLevelsByLessonList.get(mCurSelectedLessonIdx);
		if (list == null || pos < 0 || pos >= list.size()) {
			return;
		}
		
        LessonItemInfo info = list.get(pos);
        
		// A complete level records a course-card statistic with its id and opens its mission list;
		// any other level only shows a toast.
		if (!info.isLocked() && info.getPassedMissionNum() == info.getTotalMissionNum()) {

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("name", info.getId());
			hashMap.put("status", "1");
			StatsUtils.getInstance().statString(this, "CourseCardClicks,", hashMap);
			
			ActivityUtils.startMissionListActivity(this, info.getId());
		}else {
			Toaster.toast(this, "还未获取该勋章");
		}

	}

}
