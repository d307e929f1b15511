/*
 * Auto-rotating picture carousel made of a view pager, a circle indicator and a fragment pager
 * adapter. Both the items and the turn handler are given to the adapter. The handler advances one
 * page with wrap-around, then reschedules itself every PAGE_TURN_TIME ms. setStopTurning starts or
 * stops that loop. The context must be an AppCompatActivity because the adapter needs its support
 * fragment manager.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.youdao.bigbang.R;
import com.youdao.bigbang.adapter.PictureSlidePagerAdapter;
import com.youdao.bigbang.annotation.Injector;
import com.youdao.bigbang.template.PicSlideItem;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.view.pageIndicator.CirclePageIndicator;
import com.youdao.sdk.nativeads.YouDaoStreamAdPlacer;

import java.util.ArrayList;

public class PicSlideView extends RelativeLayout {

	/**
	 * Static and mutable, so it is shared by every instance; a new value applies from the next
	 * scheduled turn.
	 */
	public static long PAGE_TURN_TIME = 5000;
	/**
	 * The what code of every page-turn message, used both to send and to cancel.
	 */
	public static final int HOME_TURN_PAGE = 872;

	private LayoutInflater inflater = null;
	private Context mContext = null;
	private NoneYSwipeViewPager mPager = null;
	private PictureSlidePagerAdapter mPagerAdapter = null;

	/**
	 * Starts empty, so the adapter begins with no pages until setData is called.
	 */
	private ArrayList<PicSlideItem> picSlideItems = new ArrayList<>();
	private CirclePageIndicator circlePageIndicator = null;

	private boolean stopTurning = false;
	private YouDaoStreamAdPlacer mStreamAdPlacer;

	public PicSlideView(final Context context,
			YouDaoStreamAdPlacer mStreamAdPlacer) {
		super(context);
		mContext = context;
		this.mStreamAdPlacer = mStreamAdPlacer;
		init();
	}

	private void init() {
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pic_slide_view, this, true);
		Injector.inject(this, this);
		mPager = (NoneYSwipeViewPager) findViewById(R.id.pager);
		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The cast throws if the context is not an AppCompatActivity.
		mPagerAdapter = new PictureSlidePagerAdapter(
				((AppCompatActivity) mContext).getSupportFragmentManager(),
				mStreamAdPlacer);
		mPagerAdapter.setData(picSlideItems, turnPageHandler);
		mPager.setAdapter(mPagerAdapter);
		circlePageIndicator.setViewPager(mPager);
	}

	/**
	 * Setting the adapter again makes the pager reload its pages; it does not start or stop
	 * turning.
	 */
	public void setData(final ArrayList<PicSlideItem> picSlideItems) {
		mPagerAdapter.setData(picSlideItems, turnPageHandler);
		mPager.setAdapter(mPagerAdapter);
		mPagerAdapter.notifyDataSetChanged();
	}

	public void refineRatio() {
		int w = mPager.getWidth();
		// Height is width / 2.7 truncated, e.g. 1080 gives 400. A width of 0 before layout gives a
		// height of 0.
		int h = (int) (w / 2.7);
		Logger.d(this, "ratio calculate w: " + w + "  h: " + h);
		ViewGroup.LayoutParams layoutParams = mPager.getLayoutParams();
		layoutParams.height = h;
		layoutParams.width = w;
	}

	public void setStopTurning(boolean stopTurning) {
		this.stopTurning = stopTurning;
		// Pending messages are removed before sending, so repeated calls leave exactly one
		// scheduled turn and never speed up rotation.
		if (stopTurning) {
			turnPageHandler.removeMessages(HOME_TURN_PAGE);
		} else {
			turnPageHandler.removeMessages(HOME_TURN_PAGE);
			turnPageHandler.sendEmptyMessageDelayed(HOME_TURN_PAGE,
					PAGE_TURN_TIME);
		}
	}

	public static void setPageTurnTime(long pageTurnTime) {
		PAGE_TURN_TIME = pageTurnTime;
	}

	public NoneYSwipeViewPager getmPager() {
		return mPager;
	}

	public PictureSlidePagerAdapter getmPagerAdapter() {
		return mPagerAdapter;
	}

	/**
	 * Created without an explicit Looper, so it runs on the looper of the thread that built this
	 * view.
	 */
	private Handler turnPageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HOME_TURN_PAGE:
				// A message already queued when turning is stopped is dropped and not rescheduled.
				if (stopTurning) {
					removeMessages(HOME_TURN_PAGE);
					break;
				}
				int count = mPagerAdapter.getCount();
				// With 0 or 1 pages the loop ends here until setStopTurning(false) restarts it.
				// Example: count 3 and current 2 gives (2 + 1) % 3 = 0.
				if (count > 1) {
					try {
						int n = (mPager.getCurrentItem() + 1) % count;
						mPager.setCurrentItem(n);
						// Rescheduled only after a turn succeeds; an exception ends the loop.
						sendEmptyMessageDelayed(HOME_TURN_PAGE, PAGE_TURN_TIME);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
}
