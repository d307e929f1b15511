/*
 * Draws a ring in a background colour, then an arc from the top, clockwise, sized by progress
 * divided by maxProgress. The setters store progress and request a redraw, either directly or
 * posted from another thread. startProgressNotInUiThread runs a timed fill on a new thread and
 * then resets the ring to white.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.bigbang.util.DisplayUtils;

public class CircleProgressBar extends View {
	private int maxProgress = 100;
	/**
	 * A float, so the timed fill can move in fractional steps; it is measured in the same units as
	 * maxProgress.
	 */
	private float progress = 0;

	private int progressStrokeWidth = 6;

	private Paint mPinkPaint = new Paint();



	/**
	 * Both start as white, and only the three-argument setter changes them.
	 */
	private int mProgressBgColor = 0xffffffff;
	private int mProgressColor = 0xffffffff;
	
	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressStrokeWidth = DisplayUtils.dip2px(context, 3f);
		mPinkPaint.setColor(0xffedd0d0);
		mPinkPaint.setStyle(Paint.Style.STROKE);
		mPinkPaint.setStrokeWidth(progressStrokeWidth);
		mPinkPaint.setAntiAlias(true);
	}

	Paint paint = new Paint();

	RectF oval = new RectF();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// A non-square view draws in a square of its shorter side, anchored at the top-left.
		if (width != height) {
			int min = Math.min(width, height);
			width = min;
			height = min;
		}
		
		canvas.drawColor(Color.TRANSPARENT);
		paint.setAntiAlias(true);
		paint.setColor(mProgressBgColor);
		paint.setStrokeWidth(progressStrokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		
		// Insetting by half the stroke width keeps the stroke inside the view. A 9 px stroke gives
		// an inset of 4 px.
		oval.left = progressStrokeWidth / 2; // 左上角x
        oval.top = progressStrokeWidth / 2; // 左上角y
        oval.right = width - progressStrokeWidth / 2; // 右下角x
        oval.bottom = height - progressStrokeWidth / 2; // 右下角y
		canvas.drawArc(oval, -90, 360, false, paint);
		paint.setColor(mProgressColor);
		// The arc starts at -90 degrees, which is twelve o'clock. Progress 25 of 100 sweeps 90
		// degrees.
		canvas.drawArc(oval, -90, 360 * (progress / maxProgress), false, paint); // 根据进度画圆弧
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	/**
	 * invalidate must be called on the UI thread; the NotInUiThread variants use postInvalidate
	 * instead.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	
	public void setProgressNotInUiThread(float progress) {
		this.progress = progress;
		postInvalidate();
	}

	public void setProgressNotInUiThread(float progress, int bgColor, int circleColor) {
		this.progress = progress;
		mProgressBgColor = bgColor;
		mProgressColor = circleColor;
		postInvalidate();
	}

	public void startProgress(final int milliSec) {
	}

	public void startProgressNotInUiThread(final int milliSec) {
		// Returns early while progress is above zero. Otherwise there are milliSec*9/1000 ticks of
		// 100 ms each: 2000 ms gives 18 ticks of about 5.56, reaching 100 after about 1.8 s.
		if (progress > 0)
			return;
		new Thread() {
			public void run() {
				setProgressNotInUiThread(0, 0xffedd0d0, 0xffce8580);
				int stepNum = milliSec * 9 / 1000;
				double step = 100.0 / stepNum;
				float progress = 0;
				while (stepNum > 0) {
					stepNum--;
					progress += step;
					CircleProgressBar.this.setProgressNotInUiThread(progress);
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				setProgressNotInUiThread(0, 0xffffffff, 0xffffffff);
			}
		}.start();

	}
}
