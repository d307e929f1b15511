package com.youdao.bigbang.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Waiting overlay: a spinner over a dimmed background. Owners add it on top of the window and
 * call show() and dismiss(); while shown it takes every touch, so the screen below cannot be used.
 */
public class RefreshView extends FrameLayout {

	public RefreshView(Context context) {
		super(context);
		setBackgroundColor(0x66000000);
		setClickable(true);
		addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void show() {
		setVisibility(VISIBLE);
		bringToFront();
	}

	public void dismiss() {
		setVisibility(GONE);
	}
}
