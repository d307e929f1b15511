package com.youdao.bigbang.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for a banner inside a vertical list: a drag that is mostly horizontal stays with the
 * pager (the list may not take it over), one that is mostly vertical is handed back to the list.
 */
public class NoneYSwipeViewPager extends ViewPager {

	private float mDownX = 0;
	private float mDownY = 0;

	public NoneYSwipeViewPager(Context context) {
		super(context);
	}

	public NoneYSwipeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
