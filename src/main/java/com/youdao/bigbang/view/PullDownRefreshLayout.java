/*
 * Stacks a refresh bar above a list view and lets the user pull the bar into view by dragging down
 * while the list is at its top. Touches enter through dispatchTouchEvent, which feeds a
 * GestureDetector; its onScroll calls move, which shifts the bar and the list together. On release
 * the bar either animates to top 0, which starts the refresh and notifies the listener, or back to
 * -MAX_LENGTH. FlingRunnable runs these animations by replaying Scroller deltas through move.
 * mPadding keeps the bar's top so onLayout preserves the offset, and the host must call
 * onRefreshComplete to close the bar after a refresh.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.util.DateUtil;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.PreferenceUtil;

public class PullDownRefreshLayout extends FrameLayout implements
		GestureDetector.OnGestureListener {
	
	/**
	 * Finger distance is scaled by this before moving, so a 100 px drag moves the bar 80 px.
	 */
	private final static double SCALE = 0.8;
	private final static int REFRESH_DELAY = 300;
	private final static int CLOSE_DELAY = 300;
	private final static int STATE_REFRESH = 1;
	private final static int SCROLL_TO_CLOSE = 2;
	private final static int SCROLL_TO_REFRESH = 3;
	/**
	 * Bar top beyond which onScroll ignores drags; it is also the upper bound for the release
	 * prompt and the distance used by scrollToUpdate(true).
	 */
	private final static int PULL_TOP_SPAN_LIMIT = 50;

	/**
	 * Holds STATE_REFRESH, SCROLL_TO_CLOSE or SCROLL_TO_REFRESH, is 0 before any refresh, and
	 * becomes -1 when a close animation ends.
	 */
	private int mState;
	private MotionEvent downEvent;
	private float lastX, lastY;
	private ListView mListView;
	/**
	 * Target top of the running animation: 0 when opening and -MAX_LENGTH when closing; fling
	 * steps in move are clamped to it.
	 */
	private int mDestPadding;
	/**
	 * Last known top of the bar; onLayout places both children from it, so a relayout does not
	 * undo a pull.
	 */
	private int mPadding;
	private int mLastTop;
	private boolean listViewDoScroll = false;//listView是否内部滚动
	private boolean isFirstLoading = false;//第一次加载
	private boolean mLongPressing = false;
	private boolean mPendingRemoved = false;
	private boolean onXMove = false;//X轴滑动
	/**
	 * Bar height in pixels, read in init; the hidden bar sits at top -MAX_LENGTH.
	 */
	private int MAX_LENGTH = 0;

	private CheckForLongPress mPendingCheckForLongPress = new CheckForLongPress();
	private CheckForLongPressDelay mPendingCheckForLongPressDelay = new CheckForLongPressDelay();
	private OnRefreshListener mRefreshListener = null;
	private GestureDetector mDetector = null;
	private FlingRunnable mFlingThread = null;
	private Animation mAnimationRotate = null;
	private Animation mAnimationBeat = null;
	private LinearLayout mFirstChild = null;
	private ImageView mRefreshStarView = null;
	private TextView mRefreshStatusText = null;
	private Context mContext = null;

	public PullDownRefreshLayout(Context context) {
		super(context);
		mContext = context;
		// init disables long press on the detector, so the detector has to be created before init
		// runs.
		mDetector = new GestureDetector(context, this);
		mFlingThread = new FlingRunnable();
		init();
		addRefreshBar();
	}

	public PullDownRefreshLayout(Context context, AttributeSet att) {
		super(context, att);
		mContext = context;
		mDetector = new GestureDetector(context, this);
		mFlingThread = new FlingRunnable();
		init();
		addRefreshBar();
	}

	private void addRefreshBar() {
		mAnimationRotate = AnimationUtils.loadAnimation(this.getContext(),R.anim.refresh_star_rotate);
		mAnimationBeat = AnimationUtils.loadAnimation(this.getContext(),R.anim.refresh_star_beat);

		// Inflated without a parent and added first, so getChildAt(0) in onScroll is this bar.
		View firstChild = LayoutInflater.from(this.getContext()).inflate(R.layout.main_top_refresh_bar, null);
		this.addView(firstChild);
		mFirstChild = (LinearLayout) firstChild;
		mRefreshStarView = (ImageView) firstChild.findViewById(R.id.refresh_star);
		mRefreshStatusText = (TextView) firstChild.findViewById(R.id.refresh_status_text);
		// The status text starts with the time since the last sync, stored under a per-user key
		// and defaulting to now.
		long date = PreferenceUtil.getLong(User.getInstance().getUserid()+ "pref_last_async_time", System.currentTimeMillis());
		String timeSpan = DateUtil.getAsyncTimeSpan(date);
		if (!TextUtils.isEmpty(timeSpan)) {
			mRefreshStatusText.setText(timeSpan);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Every method that touches mListView needs a layout child with this id.
		mListView = (ListView) findViewById(R.id.lesson_list_view);
	}

	private void init() {
		MAX_LENGTH = getResources().getDimensionPixelSize(R.dimen.update_bar_height);
		setDrawingCacheEnabled(false);
		setClipChildren(false);
		mDetector.setIsLongpressEnabled(false);
		mPadding = -MAX_LENGTH;
		mLastTop = -MAX_LENGTH;
	}

	/**
	 * Shifts the bar and the list by -offsetY, where a positive offsetY means the finger moved up.
	 * It returns true when the move was consumed. Once a step is more horizontal than vertical,
	 * onXMove blocks all movement until the next up or cancel.
	 */
	private boolean move(float offsetY, float offsetX, boolean isFling) {
		if (Math.abs(offsetX) > Math.abs(offsetY) && !onXMove) {// 禁止X轴移动
			onXMove = true;
		}
		if (!onXMove) {
			// The bar is already closed and the move goes up, so there is nothing to shift.
			if (offsetY > 0 && mFirstChild.getTop() == (-MAX_LENGTH)) {
				mPadding = -MAX_LENGTH;
			} else {
				// Animation step: the offset is clamped so the top stops at mDestPadding (top 10,
				// dest 0, offsetY 15 gives offsetY 10 and top 0). Reaching 0 in SCROLL_TO_REFRESH
				// starts the refresh once, because onRefresh changes the state.
				if (isFling) {
					if (mFirstChild.getTop() - offsetY < mDestPadding) {
						offsetY = mFirstChild.getTop() - mDestPadding;
					}
					mFirstChild.offsetTopAndBottom((int) -offsetY);
					mListView.offsetTopAndBottom((int) -offsetY);
					mPadding = mFirstChild.getTop();
					if (mDestPadding == 0 && mFirstChild.getTop() == 0 && mState == SCROLL_TO_REFRESH) {
						onRefresh();
					} else if (mDestPadding == -MAX_LENGTH) {
					}
					invalidate();
					updateView();
					return true;
				}
				// While refreshing, drags with offsetY of zero or less skip this step; every other
				// drag shifts the bar.
				if (mState == STATE_REFRESH
						&& (mState != STATE_REFRESH || !(offsetY > 0))) {
				} else {
					mFirstChild.offsetTopAndBottom((int) -offsetY);
					mListView.offsetTopAndBottom((int) -offsetY);
					mPadding = mFirstChild.getTop();
				}
				// While refreshing, a downward drag moves a partly hidden bar, capped at top 0:
				// top -10 with offsetY -25 becomes offsetY -10.
				if (mState == STATE_REFRESH && offsetY < 0
						&& mFirstChild.getTop() <= 0) {
					if (mFirstChild.getTop() - offsetY > 0) {
						offsetY = mFirstChild.getTop();
					}
					mFirstChild.offsetTopAndBottom((int) -offsetY);
					mListView.offsetTopAndBottom((int) -offsetY);
					mPadding = mFirstChild.getTop();
				}
				// If the bar was pushed above -MAX_LENGTH it snaps back to exactly -MAX_LENGTH,
				// and false is returned so the list can take the gesture.
				if (offsetY > 0 && mFirstChild.getTop() <= (-MAX_LENGTH)) {
					mPadding = -MAX_LENGTH;
					int tmp = -MAX_LENGTH - mFirstChild.getTop();
					mFirstChild.offsetTopAndBottom(tmp);
					mListView.offsetTopAndBottom(tmp);
					mPadding = mFirstChild.getTop();
					updateView();
					invalidate();
				} else {
					updateView();
					invalidate();
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Only records the current bar top into mLastTop.
	 */
	private void updateView() {
		int mCurHight = mFirstChild.getTop();
		if (mState != STATE_REFRESH) {
			if (mFirstChild.getTop() < 0 && mLastTop >= 0
					&& mState != SCROLL_TO_CLOSE) {
			} else if (mFirstChild.getTop() > 0 && mLastTop <= 0) {
			}
		}
		mLastTop = mCurHight;
	}

	/**
	 * A bar pulled below top 0 animates open to refresh; any other position animates closed.
	 */
	private boolean release() {
		if (listViewDoScroll) {
			listViewDoScroll = false;
			return true;
		}
		if (mFirstChild.getTop() > 0) {
			scrollToUpdate(false);
		} else {
			scrollToClose();
		}
		invalidate();
		return false;
	}

	private void scrollToClose() {
		Logger.d(this, "scrollToClose");
		// A distance of MAX_LENGTH covers any top from -MAX_LENGTH to 0, and move's clamp stops
		// the bar exactly at -MAX_LENGTH.
		mDestPadding = -MAX_LENGTH;
		mFlingThread.startUsingDistance(MAX_LENGTH, CLOSE_DELAY);
	}

	/**
	 * Without speed the animation covers the bar's current top, so top 40 scrolls up by 40 to 0,
	 * and move then calls onRefresh.
	 */
	public void scrollToUpdate(boolean withSpeed) {
		Logger.d(this, "scrollToUpdate load: " + withSpeed);
		mState = SCROLL_TO_REFRESH;
		mDestPadding = 0;
		if (withSpeed) {
			mFlingThread.startUsingDistance(PULL_TOP_SPAN_LIMIT, REFRESH_DELAY); // 300
		} else {
			mFlingThread.startUsingDistance(mFirstChild.getTop(), REFRESH_DELAY); // 300
		}
	}

	/**
	 * Enters STATE_REFRESH, replaces the rotate animation with the beat animation, shows the
	 * syncing text, calls the listener and logs an analytics event.
	 */
	private void onRefresh() {
		mState = STATE_REFRESH;
		if (mRefreshStarView != null) {
			mRefreshStarView.clearAnimation();
		}
		if (mRefreshStatusText != null) {
			mRefreshStatusText.setText("正在同步进度...");
		}
		if (mRefreshStarView != null) {
			mRefreshStarView.startAnimation(mAnimationBeat);
		}
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
		UMGameAgent.onEvent(mContext, "PullRefresh");
	}

	/**
	 * SCROLL_TO_CLOSE lets touches leave the STATE_REFRESH pass-through, and FlingRunnable resets
	 * it to -1 when the close ends. An empty message keeps the current text.
	 */
	public void onRefreshComplete(String message) {
		mState = SCROLL_TO_CLOSE;
		if (mRefreshStatusText != null) {
			if (!TextUtils.isEmpty(message)) {
				mRefreshStatusText.setText(message);
			}
		}
		if (mRefreshStarView != null) {
			mRefreshStarView.clearAnimation();
		}
		updateCommon();
		scrollToClose();
	}

	public void setMore(boolean hasMore) {
		if (hasMore) {
			mListView.setFooterDividersEnabled(true);
		} else {
			mListView.setFooterDividersEnabled(false);
		}
	}
	
	/**
	 * Footer dividers are turned off when the list has rows besides its headers and footers.
	 */
	private void updateCommon() {
		int count = mListView.getCount();
		int comp = mListView.getHeaderViewsCount() + mListView.getFooterViewsCount();
		if (count != comp) {
			mListView.setFooterDividersEnabled(false);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (isFirstLoading)
			return false;
		float y = event.getY();
		float x = event.getX();
		int action = event.getAction();
		// 在长按情况下，当手势又重新down的时候，则listview的fling应该被移除
		if (mLongPressing && action != MotionEvent.ACTION_DOWN)
			return false;
		// The rotate animation starts unless the previous gesture ended in a long press;
		// mLongPressing is cleared again in the down case below.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!mLongPressing && mRefreshStarView != null) {
				mRefreshStarView.startAnimation(mAnimationRotate);
			}
			mLongPressing = true;
			long date = PreferenceUtil.getLong(User.getInstance().getUserid() + "pref_last_async_time", System.currentTimeMillis());
			String timeSpan = DateUtil.getAsyncTimeSpan(date);
			if (!TextUtils.isEmpty(timeSpan)) {
				mRefreshStatusText.setText(timeSpan);
			}
		}
		// True only when onScroll moved the bar for this event.
		boolean ret = mDetector.onTouchEvent(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (downEvent != null) {
				downEvent.recycle();
			}
			// A copy of the down event is kept so CheckForLongPressDelay can build its cancel
			// event; the old copy is recycled first.
			downEvent = MotionEvent.obtain(event);
			mLongPressing = false;
			// The long-press check fires 100 ms after the system timeout. The first move removes
			// it.
			postDelayed(mPendingCheckForLongPress,
					ViewConfiguration.getLongPressTimeout() + 100);
			mPendingRemoved = false;
			super.dispatchTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mPendingCheckForLongPress);
			removeCallbacks(mPendingCheckForLongPressDelay);
			boolean movetodispatch = false;
			if (mListView.getTop() <= event.getY()
					&& event.getY() <= mListView.getBottom()) {
				movetodispatch = true;
			}
			onXMove = false;
			// The up goes to the list when the bar is closed, the detector did not use the event
			// and the touch lies within the list's vertical bounds, or at any time during a
			// refresh; otherwise the bar is released.
			if ((!ret && mFirstChild.getTop() == (-MAX_LENGTH) && movetodispatch)
					|| mState == STATE_REFRESH) {
				super.dispatchTouchEvent(event);
			} else {
				release();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			onXMove = false;
			release();
			super.dispatchTouchEvent(event);
			break;

		case MotionEvent.ACTION_MOVE: {
			// Positive when the finger moves up or left since the last move.
			float offsetY = lastY - y;
			float offsetX = lastX - x;
			lastY = y;
			lastX = x;
			if (!mPendingRemoved) {
				removeCallbacks(mPendingCheckForLongPress);
				mPendingRemoved = true;
			}
			// A top between -MAX_LENGTH/2 and 0 shows the pull prompt; a top from 0 up to
			// PULL_TOP_SPAN_LIMIT shows the release prompt.
			if (mFirstChild.getTop() > (-MAX_LENGTH / 2)
					&& mFirstChild.getTop() < 0) {
				mRefreshStatusText.setText("下拉同步进度");
			} else if (mFirstChild.getTop() >= 0 && mFirstChild.getTop() < PULL_TOP_SPAN_LIMIT) {
				mRefreshStatusText.setText("松手同步进度");
			}
			// With the bar closed and the move not used, the list scrolls normally.
			if (!ret && mFirstChild.getTop() == (-MAX_LENGTH)) {
				try {
					return super.dispatchTouchEvent(event);
				} catch (Exception e) {
					e.printStackTrace();
					return true;
				}
			} else {
				// When the bar moved while being pulled down, the list receives this event turned
				// into a cancel, so it does not act on the same drag.
				if (ret && mListView.getTop() > 0 && offsetY < 0) {
					event.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(event);
				}
			}
		}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Animates the bar by posting itself each frame; each run passes the Scroller's change in y
	 * since the last run to move as a fling step.
	 */
	class FlingRunnable implements Runnable {
		private Scroller mScroller = null;
		private int mLastFlingY;

		public FlingRunnable() {
			mScroller = new Scroller(getContext());
		}

		private void startCommon() {
			removeCallbacks(this);
		}

		public void run() {
			final boolean more = this.mScroller.computeScrollOffset(); // 滑动动画还未到结束
			final int y = this.mScroller.getCurrY();
			int delta = y - this.mLastFlingY;

			if (more) {
				move(delta, 0, true);

				this.mLastFlingY = y;
				PullDownRefreshLayout.this.post(this);
			} else {
				PullDownRefreshLayout.this.removeCallbacks(this);
				// At the end of a close, the state resets to -1 so the next pull starts fresh.
				if (mState == SCROLL_TO_CLOSE) {
					mState = -1;
				}
			}
		}

		public void startUsingDistance(int distance, int delay) {
			Logger.d(this, "startUsingDistance distance: " + distance + "  duration: " + delay);
			if (distance == 0)
				distance--;
			// Drops a pending run so two animations never interleave; mLastFlingY restarts at 0
			// together with the scroller.
			startCommon();
			this.mLastFlingY = 0;
			this.mScroller.startScroll(0, 0, 0, distance, delay);
			PullDownRefreshLayout.this.post(this);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * The bar spans mPadding to mPadding+MAX_LENGTH and the list starts right under it at full
	 * height; with MAX_LENGTH 100, mPadding -100 and height 800 the bar is at -100..0 and the list
	 * at 0..800.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int dragTop = mPadding;
		int width = getMeasuredWidth();
		mFirstChild.layout(0, dragTop, width, dragTop + MAX_LENGTH);
		int dragTopReal = mPadding + getMeasuredHeight() + MAX_LENGTH;
		mListView.layout(0, dragTop + MAX_LENGTH, width, dragTopReal);
	}

	public void onLongPress(MotionEvent e) {
	}

	/**
	 * distanceY is positive when the finger moves up. The list counts as at its top when it is
	 * empty or its first row at position 0 has top 0.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (mFirstChild.getTop() <= PULL_TOP_SPAN_LIMIT) {
			final float offsetY = (float) (distanceY * SCALE); // move
			boolean listViewIsScrollTop = false;
			if (mListView.getCount() == 0) {
				listViewIsScrollTop = true;
			} else {
				final View child0 = mListView.getChildAt(0);
				if (mListView.getFirstVisiblePosition() == 0 && child0 != null
						&& child0.getTop() == 0) {
					listViewIsScrollTop = true;
				}
			}
			//listview在最顶部拖动或者控件未完全归位时才生效
			if ((offsetY < 0 && listViewIsScrollTop) || getChildAt(0).getTop() > (-MAX_LENGTH)) {
				return move(offsetY, distanceX, false);
			} else {
				return false;
			}
		}
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * The delayed cancel is scheduled only when the list has an item long-click listener.
	 */
	private class CheckForLongPress implements Runnable {
		public void run() {
			if (mListView.getOnItemLongClickListener() != null) {
				PullDownRefreshLayout.this.postDelayed(mPendingCheckForLongPressDelay, 100);
			}
		}
	}

	private class CheckForLongPressDelay implements Runnable {
		public void run() {
			// Makes dispatchTouchEvent drop every later event until the next down; the cancel goes
			// to super so it skips this class's handling.
			mLongPressing = true;
			// cancel the pending touch so the list no longer handles this gesture
			MotionEvent cancel = MotionEvent.obtain(downEvent.getDownTime(),
					(downEvent.getEventTime()
							+ ViewConfiguration.getLongPressTimeout()),
					MotionEvent.ACTION_CANCEL, downEvent.getX(), downEvent.getY(),
					downEvent.getMetaState());
			PullDownRefreshLayout.super.dispatchTouchEvent(cancel);
		}
	}

	public void setRefreshListener(OnRefreshListener RefreshListener) {
		this.mRefreshListener = RefreshListener;
	}
	
	/**
	 * onRefresh is called when the opening animation brings the bar to top 0.
	 */
	public static interface OnRefreshListener {
		public void onPreRefresh();
		public void onRefresh();
	}
}
