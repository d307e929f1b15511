package com.youdao.bigbang.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF resource at the size given to setShowDimension (the image's own size otherwise).
 * The framework decodes it twice: BitmapFactory gives the cover (the first frame), Movie the
 * animation. The decoder reports through parseOk: with auto play on (the default) a decoded GIF
 * starts playing at once, otherwise it shows its cover until playGif(). It plays in a loop unless
 * play loop is turned off, in which case it stops on the last frame. showCover() stops it and
 * shows the cover again. Where Movie cannot decode the image (it is not a GIF, or the platform
 * has no Movie decoder), the cover is shown while playing too.
 */
public class GifView extends View implements GifAction {

	/**
	 * What the view shows before the GIF plays. COVER, the first frame, is the only kind.
	 */
	public enum GifImageType {
		COVER
	}

	private Bitmap mCover = null;
	private Movie mMovie = null;
	private Rect mDrawRect = new Rect();
	private int mShowWidth = -1;
	private int mShowHeight = -1;
	private boolean mPlayLoop = true;
	private boolean mAutoPlay = true;
	private boolean mPaused = true;
	private long mPlayStart = 0;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws only on a software canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * COVER is the only type, and what this view always does: while it is not playing it shows
	 * the first frame.
	 */
	public void setGifImageType(GifImageType type) {
	}

	public void setShowDimension(int width, int height) {
		mShowWidth = width;
		mShowHeight = height;
		requestLayout();
	}

	public void setPlayLoop(boolean playLoop) {
		mPlayLoop = playLoop;
	}

	public void setAutoPlay(boolean autoPlay) {
		mAutoPlay = autoPlay;
	}

	public void setGifImage(int resId) {
		mCover = BitmapFactory.decodeResource(getResources(), resId);
		InputStream in = getResources().openRawResource(resId);
		mMovie = Movie.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		requestLayout();
		parseOk(mCover != null, -1);
	}

	/**
	 * The whole GIF is decoded at once, so this comes once per image with frameIndex -1.
	 */
	@Override
	public void parseOk(boolean result, int frameIndex) {
		if (result && mAutoPlay) {
			playGif();
		} else {
			showCover();
		}
	}

	/**
	 * Plays from the first frame.
	 */
	public void playGif() {
		mPaused = false;
		mPlayStart = SystemClock.uptimeMillis();
		invalidate();
	}

	/**
	 * Starts playing if the view is showing its cover; a GIF already playing goes on.
	 */
	public void showAnimation() {
		if (mPaused) {
			playGif();
		}
	}

	public void showCover() {
		mPaused = true;
		invalidate();
	}

	public boolean isPaused() {
		return mPaused;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = mShowWidth;
		int height = mShowHeight;
		if (width < 0 && mCover != null) {
			width = mCover.getWidth();
			height = mCover.getHeight();
		}
		if (width < 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (mPaused || mMovie == null) {
			if (mCover != null) {
				mDrawRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width,
						getPaddingTop() + height);
				canvas.drawBitmap(mCover, null, mDrawRect, null);
			}
			return;
		}
		int duration = mMovie.duration();
		long elapsed = SystemClock.uptimeMillis() - mPlayStart;
		long time = 0;
		if (duration > 0) {
			time = mPlayLoop ? elapsed % duration : Math.min(elapsed, duration);
		}
		mMovie.setTime((int) time);
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		canvas.scale((float) width / mMovie.width(), (float) height / mMovie.height());
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0 && (mPlayLoop || elapsed < duration)) {
			postInvalidateOnAnimation();
		}
	}
}
