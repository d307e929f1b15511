/*
 * Filters the ListView's own touch handling. With touch disabled every event is refused; with only
 * scrolling disabled, move events are refused while down and up still reach the list, so taps keep
 * working without scrolling.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * desc   :  增强的ListView
 */
public class EnhancedListView extends ListView {
	
	private boolean isScrollable = true;			//是否可以滚动
	private boolean isTouchable = true;				//是否可以触摸
	
	public EnhancedListView(Context context) {
		super(context);
	}

	public EnhancedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnhancedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void enableScroll() {
		this.isScrollable = true;
	}

	public void disableScroll() {
		this.isScrollable = false;
	}
	
	public void enableTouch() {
		this.isTouchable = true;
	}
	
	public void disableTouch() {
		this.isTouchable = false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isHandled = false;
		if (isTouchable) {
			// getAction keeps pointer bits, so cancel and multi-touch pointer events fall to
			// default and are reported as not handled.
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isHandled = super.onTouchEvent(ev);
					break;
				case MotionEvent.ACTION_UP:
					isHandled = super.onTouchEvent(ev);
					break;
				case MotionEvent.ACTION_MOVE:
					if (isScrollable) {
						isHandled = super.onTouchEvent(ev);
					}
					break;
				default:
					break;
			}
		}
		return isHandled;
	}

}
