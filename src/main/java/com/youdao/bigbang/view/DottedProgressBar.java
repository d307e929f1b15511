/*
 * startProgress posts mStep, which moves to the next dot, redraws and posts itself again every 300
 * ms. onDetachedFromWindow removes it to end the loop. onDraw lights the dot at mActiveDot. That
 * index starts at -1, so no dot is lit before the first step.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate progress as a row of dots: after startProgress() one dot after another lights up,
 * round and round, until the view leaves the window.
 */
public class DottedProgressBar extends View {

	private static final int DOT_COUNT = 5;
	private static final long STEP_DELAY = 300;
	private static final int DOT_RADIUS_DP = 4;

	private int mActiveDot = -1;
	private float mRadius;
	private Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Runnable mStep = new Runnable() {
		@Override
		public void run() {
			// Wraps from the last dot (4) back to 0.
			mActiveDot = (mActiveDot + 1) % DOT_COUNT;
			invalidate();
			postDelayed(this, STEP_DELAY);
		}
	};

	public DottedProgressBar(Context context) {
		this(context, null);
	}

	public DottedProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = DOT_RADIUS_DP * getResources().getDisplayMetrics().density;
	}

	public void startProgress() {
		// Removing any pending step first keeps repeated calls from running two loops, which would
		// make the dots advance twice as fast.
		removeCallbacks(mStep);
		post(mStep);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mStep);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Five dots with four gaps of one dot width make nine diameters. With a 4 dp radius at
		// density 2 (8 px), the width is 144 px plus padding.
		int width = (int) (mRadius * 2 * (DOT_COUNT * 2 - 1)) + getPaddingLeft() + getPaddingRight();
		int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The dots sit in the middle, one dot width apart.
		float step = mRadius * 4;
		// step is one dot width plus one gap. The first centre is two steps left of the middle, so
		// the row is centred.
		float x = getWidth() / 2f - step * (DOT_COUNT - 1) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < DOT_COUNT; i++) {
			mDotPaint.setColor(i == mActiveDot ? Color.WHITE : 0x66FFFFFF);
			canvas.drawCircle(x + step * i, y, mRadius, mDotPaint);
		}
	}
}
