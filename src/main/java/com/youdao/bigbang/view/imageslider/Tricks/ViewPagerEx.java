package com.youdao.bigbang.view.imageslider.Tricks;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * The slider's ViewPager. Swiping can be turned off (then only code turns the pages, and touches
 * go on to the parent), or limited so the user cannot swipe forward past the page index set by
 * setScrollLimit. The duration of a page change can be fixed.
 */
public class ViewPagerEx extends ViewPager {

    /**
     * The page listener the slider takes.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    private boolean mPageEnabled = true;
    private int mScrollLimit = Integer.MAX_VALUE;
    private float mDownX = 0;

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageEnabled(boolean pageEnabled) {
        mPageEnabled = pageEnabled;
    }

    public void setScrollLimit(int scrollLimit) {
        mScrollLimit = scrollLimit;
    }

    public int getScrollLimit() {
        return mScrollLimit;
    }

    /**
     * Every page change, by swipe or by code, takes duration ms. ViewPager keeps its Scroller in
     * a private field, so it is replaced there; a null interpolator keeps the Scroller's default.
     */
    public void setScrollDuration(int duration, Interpolator interpolator) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedDurationScroller(getContext(), interpolator, duration));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mPageEnabled && !isBlockedMove(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPageEnabled) {
            return false;
        }
        if (isBlockedMove(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * True for a move that drags toward the next page while the current page is at the limit.
     */
    private boolean isBlockedMove(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && getCurrentItem() >= mScrollLimit
                && ev.getX() < mDownX;
    }

    private static class FixedDurationScroller extends Scroller {
        private final int mDuration;

        FixedDurationScroller(Context context, Interpolator interpolator, int duration) {
            super(context, interpolator);
            mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
