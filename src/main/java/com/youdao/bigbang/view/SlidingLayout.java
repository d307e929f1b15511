package com.youdao.bigbang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Side menu: the first child is the menu, the second the content laid over it. Dragging the view
 * given to setScrollEvent slides the content right to uncover the menu, by at most the menu's
 * width; on release the content settles open if it is more than halfway, closed otherwise.
 */
public class SlidingLayout extends RelativeLayout {

	private static final long SETTLE_DURATION = 200;

	private float mDownX = 0;
	private float mStartTranslation = 0;

	public SlidingLayout(Context context) {
		super(context);
	}

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Drags on bindView (for example the content's top bar) move the content.
	 */
	public void setScrollEvent(View bindView) {
		bindView.setOnTouchListener(mDragListener);
	}

	private OnTouchListener mDragListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			View menu = getChildAt(0);
			View content = getChildAt(1);
			int menuWidth = menu.getWidth();
			// Raw coordinates, because the bound view moves with the content.
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				content.animate().cancel();
				mDownX = event.getRawX();
				mStartTranslation = content.getTranslationX();
				break;
			case MotionEvent.ACTION_MOVE:
				float translation = mStartTranslation + event.getRawX() - mDownX;
				content.setTranslationX(Math.max(0, Math.min(translation, menuWidth)));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float target = content.getTranslationX() > menuWidth / 2f ? menuWidth : 0;
				content.animate().translationX(target).setDuration(SETTLE_DURATION);
				break;
			default:
				break;
			}
			return true;
		}
	};
}
