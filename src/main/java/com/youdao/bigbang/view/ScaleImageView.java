/*
 * Keeps an image matrix that is first scaled so a fixed drawable's width fills the screen,
 * anchored at the top-left. One-finger drags and two-finger pinches then rebuild it from a
 * baseline captured at gesture start. matrix is the working copy rebuilt on each move;
 * currentMaritx is the baseline it starts from. The context must be an Activity because screen
 * metrics come from its window.
 */
package com.youdao.bigbang.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.util.Logger;

public class ScaleImageView extends ImageView {

	// DisplayMetrics类提供了一种关于显示的通用信息，如显示大小，分辨率和字体。
	private DisplayMetrics dm = new DisplayMetrics();

	private Matrix currentMaritx = new Matrix();

	private PointF startPoint = new PointF();

	private Matrix matrix = new Matrix();

	// 模式：0是无状态，1是移动
	private int mode = 0;
	private static final int DRAG = 1;

	// 缩放
	private static final int ZOOM = 2;

	private float startDis = 0;
	private PointF midPoint;
	private Context mContext=null;

	public ScaleImageView(Context context) {
		super(context);
		init(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 获取屏幕的宽、高
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	private void init(Context context) {
		mContext=context;
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		// midPoint starts at the screen center and is replaced by the finger midpoint when a pinch
		// starts.
		midPoint = new PointF(dm.widthPixels / 2, dm.heightPixels / 2);
		adjustCenterTop();
	}
	
	
	/**
	 * Scales relative to the saved baseline, not cumulatively: two calls to setScale(2) give 2x,
	 * not 4x.
	 */
	public void setScale(float scale){
		Logger.d(this,"setScale: "+scale+" midPoint.x: "+midPoint.x+" midPoint.y: "+midPoint.y);
		matrix.set(currentMaritx);
		matrix.postScale(scale, scale, midPoint.x, midPoint.y);
		setImageMatrix(matrix);
	}

	
	/**
	 * 把图片缩放至跟屏幕同宽,并显示在顶部
	 */
	private void adjustCenterTop() {
		// 获取原始图片的宽与高
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.guide_page2_surround_icons);
		// Only the fixed resource's width is used. Example: screen 1080 px wide, bitmap 540 px
		// gives scale 2.0.
		float scale = 1.0f*dm.widthPixels / bitmap.getWidth();


		Logger.d(this,"adjustCenterTop dm.widthPixels: "+dm.widthPixels +" scale: "+scale+" bitmap.w: "+bitmap.getWidth()+" bitmap.h: "+bitmap.getHeight());
		matrix.set(getImageMatrix());
		matrix.postScale(scale, scale, 0, 0);
		setImageMatrix(matrix);
		currentMaritx.set(matrix);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so second-finger down and up events match their
		// cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			currentMaritx.set(this.getImageMatrix());
			startPoint.set(event.getX(), event.getY());
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;
			startDis = distance(event);
			// The 10 px threshold keeps a near-zero start distance out of the scale division.
			if (startDis > 10f) {
				// 设置中心点
				midPoint = mid(event);
				currentMaritx.set(this.getImageMatrix());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				float dx = event.getX() - startPoint.x;
				float dy = event.getY() - startPoint.y;
				matrix.set(currentMaritx);
				matrix.postTranslate(dx, dy);
			} else if (mode == ZOOM) {
				float endDis = distance(event);
				if (endDis > 10f) {
					// Example: fingers 100 px apart at start and 150 px now give 1.5x about
					// midPoint.
					float scale = endDis / startDis;
					matrix.set(currentMaritx);
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture; later moves leave the matrix as it is until the
			// next down.
			mode = 0;
			break;
		}

		// Applied on every event, including ones that did not change matrix.
		this.setImageMatrix(matrix);
		return true;
	}

	// 两点间距离
	private static float distance(MotionEvent event) {
		// Only pointers 0 and 1 are measured; any extra fingers are ignored.
		float dx = event.getX(1) - event.getX(0);
		float dy = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	// 两点的中点
	private static PointF mid(MotionEvent event) {
		float midx = event.getX(1) + event.getX(0);
		float midy = event.getY(1) + event.getY(0);
		return new PointF(midx / 2, midy / 2);
	}

}
