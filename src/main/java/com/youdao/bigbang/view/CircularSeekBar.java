/*
 * animateUpdateProgress runs a ValueAnimator whose updates write mProgress and call invalidate.
 * onDraw reads mProgress on every frame, so the arc follows the animation. The ring fits the
 * largest square that is centred inside the padding, and its stroke scales with that square.
 * mProgress changes only through the animator.
 */
package com.youdao.bigbang.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress (0 to 100): a grey ring with a green arc drawn clockwise from the top for the
 * progress. animateUpdateProgress moves the arc smoothly from where it is to the new value.
 */
public class CircularSeekBar extends View {

	private static final int MAX_PROGRESS = 100;
	private static final long ANIM_DURATION = 600;

	private float mProgress = 0;
	private Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private ValueAnimator mAnimator = null;

	public CircularSeekBar(Context context) {
		this(context, null);
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setColor(Color.rgb(0x5c, 0xb8, 0x5c));
	}

	/**
	 * Animates the arc to progress (0 to 100) in 600 ms; a running animation is replaced.
	 */
	public void animateUpdateProgress(int progress) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Starts from the progress currently shown, so a call during a running animation continues
		// from where the arc is instead of jumping back.
		mAnimator = ValueAnimator.ofFloat(mProgress, progress);
		mAnimator.setDuration(ANIM_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// The stroke is a twelfth of the square: a 120 px square gives a 10 px ring.
		float stroke = size / 12f;
		mRingPaint.setStrokeWidth(stroke);
		mProgressPaint.setStrokeWidth(stroke);
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
		// Inset by half the stroke, so the stroke stays inside the square rather than being cut
		// off at its edges.
		mOval.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
		canvas.drawArc(mOval, 0, 360, false, mRingPaint);
		// -90 degrees is the top of the circle. Progress 25 gives a sweep of 90 degrees, which
		// ends at the right-hand side.
		canvas.drawArc(mOval, -90, 360 * mProgress / MAX_PROGRESS, false, mProgressPaint);
	}
}
