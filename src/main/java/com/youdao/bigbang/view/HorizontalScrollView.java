/*
 * onLayout places child i at i times the view's width, and changing scrollX brings a page into
 * view. onInterceptTouchEvent takes the gesture once a horizontal move passes the touch slop.
 * onTouchEvent then drags scrollX within bounds, and on release picks a page for snapToPage.
 * snapToPage starts the Scroller, and computeScroll moves the view a step on each frame. mCurPage
 * holds the target page and is kept in step with the point view.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, each child as wide and tall as this view. A horizontal drag moves the pages
 * and on release snaps to the nearest one (or the next one after a fling); the point view, if set,
 * marks the page shown.
 */
public class HorizontalScrollView extends ViewGroup {

	/** Fling speed in pixels per second above which the release turns a page. */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker = null;
	private int mTouchSlop;
	private float mLastMotionX = 0;
	private boolean mDragging = false;
	private int mCurPage = 0;
	private PopupIndexView mPointView = null;

	public HorizontalScrollView(Context context) {
		this(context, null);
	}

	public HorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPointView(PopupIndexView pointView) {
		mPointView = pointView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured to exactly this view's size, whatever its own layout params say.
		int pageWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int pageHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(pageWidth, pageHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// After a size change the page offsets move, so the scroll is re-aligned to the current
		// page.
		if (changed) {
			scrollTo(mCurPage * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		// The Scroller reports true while it is animating. postInvalidate asks for another frame,
		// and the draw of that frame calls computeScroll again.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch during a snap catches the pages at once.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance counts, so vertical moves go to the children.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			// Up, cancel and other actions end the interception.
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap where it is, so the drag continues from the position shown.
			mScroller.abortAnimation();
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Clamps the scroll between the first and last page: three pages 400 px wide allow 0
			// to 800.
			int maxScroll = (getChildCount() - 1) * getWidth();
			int scrollX = getScrollX() + (int) (mLastMotionX - x);
			scrollTo(Math.max(0, Math.min(scrollX, maxScroll)), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity is the finger moving right, which shows the previous page.
			if (velocityX > SNAP_VELOCITY && mCurPage > 0) {
				snapToPage(mCurPage - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurPage < getChildCount() - 1) {
				snapToPage(mCurPage + 1);
			} else {
				// Rounds to the nearest page: at width 400 and scrollX 650, (650 + 200) / 400
				// gives page 2.
				snapToPage((getScrollX() + getWidth() / 2) / getWidth());
			}
			// fall through: the drag is over
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		int dx = page * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance in pixels: 250 px takes 250 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		// mCurPage and the point view change when the snap starts, not when it ends.
		if (page != mCurPage) {
			mCurPage = page;
			if (mPointView != null) {
				mPointView.updateIndex(page);
			}
		}
	}
}
