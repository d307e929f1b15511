/*
 * Draws a vertical fill: a background rectangle over the whole view, then a foreground rectangle
 * from the top down to progress percent of the height. Progress is set directly or animated by a
 * worker thread that steps it about every 100 ms. Only the most recently started worker keeps
 * updating, and stop ends the loop early.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RectProgressBar extends View {

	private int BACKGROUND_COLOR = 0xffffffff;
	private int FOREGROUND_COLOR = 0xff57b3ff;

	/**
	 * 矩形框
	 */
	private RectF mBgRect  = new RectF();
	private RectF mForeRect  = new RectF();
	
	private Paint mForePaint = new Paint();
	private Paint mBgPaint = new Paint();
	
	private int maxProgress = 100;
	private float progress = 0.0f;
	/**
	 * These start at 0, which is transparent, and onDraw applies them over the constructor's paint
	 * colors. Until a color-taking setter runs, both layers draw transparent.
	 */
	private int mProgressBgColor;
	private int mProgressColor;
	private Thread mCurUIThread = null;
	private boolean mInturrupt = false;
	
	private long mCurThreadId = 0 ;
	public RectProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		mBgPaint.setColor(BACKGROUND_COLOR);
		mBgPaint.setStyle(Paint.Style.FILL);
		mBgPaint.setAntiAlias(true);
		
		mForePaint.setColor(FOREGROUND_COLOR);
		mForePaint.setStyle(Paint.Style.FILL);
		mForePaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int width = getWidth();
		final int height = getHeight();

		mBgPaint.setColor(mProgressBgColor);
		mBgRect.left = 0;
		mBgRect.top = 0;
		mBgRect.right = width;
		mBgRect.bottom = height;
		canvas.drawRect(mBgRect, mBgPaint);
		
		mForePaint.setColor(mProgressColor);

		mForeRect.left = 0;
		mForeRect.top = 0;
		mForeRect.right = width;
		// Progress is read as a percentage: height 200 with progress 25 fills the top 50 px.
		mForeRect.bottom = height * progress / 100;
		canvas.drawRect(mForeRect, mForePaint);
	}

	
	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	/**
	 * invalidate needs the UI thread; the NotInUiThread variants use postInvalidate, which works
	 * from any thread.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setProgressNotInUiThread(float progress) {
		this.progress = progress;
		postInvalidate();
	}
	
	public void setProgressNotInUiThread(float progress, int bgColor, int foreColor) {
		this.progress = progress;
		mProgressBgColor = bgColor;
		mProgressColor = foreColor;
		postInvalidate();
	}

	public void setProgressAndForeColor(float progress, int foreColor) {
		this.progress = progress;
		mProgressColor = foreColor;
		postInvalidate();
	}
	
	/**
	 * The flag ends the worker loop, and the interrupt wakes a pending sleep. The worker still
	 * sets 100 after leaving its loop.
	 */
	public void stop() {
		mInturrupt = true;
		if (null != mCurUIThread) {
			mCurUIThread.interrupt();
			
		} 
		mCurUIThread = null;
	}


	/**
	 * Takes milliSec*9/1000 steps of 100/num each, with a 100 ms sleep after each step. Example:
	 * 2000 ms gives 18 steps of about 5.56, roughly 1.8 s of sleep. Under 112 ms, num is 0 and the
	 * bar jumps straight to 100.
	 */
	public void startProgressNotInUiThread(final int milliSec,final int bgColor,final int foreColor) {
		mInturrupt = false;
		if (null != mCurUIThread && !mCurUIThread.isInterrupted()) {
			mCurUIThread.interrupt();
		}
		
		mCurUIThread=new Thread(){
			@Override
			public void run() {
				setProgressNotInUiThread(0,bgColor,foreColor);
				int num=milliSec*9/1000;
				final double step=100.0/num;
				float curProgress=0;
				while (num > 0 && !mInturrupt) {

					// 已有更新的线程启动，当前线程退出
					if (this.getId() != mCurThreadId) {
						return;
					}
					--num;
					curProgress +=step;
					setProgressNotInUiThread(curProgress,bgColor,foreColor);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				setProgressNotInUiThread(100);
			}
		};
		this.mCurThreadId = mCurUIThread.getId();
		mCurUIThread.start();
		
	}

}
