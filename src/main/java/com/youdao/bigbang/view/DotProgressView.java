/*
 * Draws a horizontal row of equally spaced dots that shows progress through a number of missions.
 * Dots up to the passed count are filled blue and the rest grey, and one passed dot may be drawn
 * larger in orange. Callers set the counts through setMissionNum or stressMission; each stores the
 * values and invalidates, so onDraw repaints from those three fields. Nothing is drawn while the
 * total is zero.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.bigbang.util.DisplayUtils;

public class DotProgressView extends View {
	private final static int 	PASSED_COLOR		= 0xFF56B1FF;
	private final static int 	UNPASSED_COLOR		= 0xFFD5D5D5;
	private final static int 	STRESS_COLOR		= 0xFFE17E26;
	
	
	/**
	 * Set once in init from 6 dp, so the dot size does not follow the view's size.
	 */
	private int					mDotDiameter		= 0; //小圆点直径
	private int					mDotRadius			= 0; //小圆点半径
	private Paint				mPassedPaint		= null; //画笔
	private Paint 				mUnpassedPaint 		= null; //画笔
	private Paint				mStressPaint		= null; //画突出显示的画笔
	private int					mTotalNum			= 0; //点的总数量
	private int					mPassedNum			= 0; //点的已通过数量
	/**
	 * One-based index of the enlarged dot; -1 matches no index, so no dot is enlarged.
	 */
	private int					mStressMission		= -1; //突出显示的任务（这里的任务代表一个点）
	private Context				mContext			= null;

	public DotProgressView(Context context) {
		super(context);
		init(context);
	}

	public DotProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DotProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * 初始化DotProgressView参数
	 * @param totalNum		小圆点的总个数
	 * @param passedNum		已通过的任务数
	 */
	public void setMissionNum(int totalNum, int passedNum) {
		this.mTotalNum		= totalNum;
		this.mPassedNum		= passedNum;
		// Clears any emphasis left by an earlier stressMission call.
		this.mStressMission	= -1;		//恢复突出显示的任务位置
		invalidate();
	}
	
	/**
	 * 根据任务个数，通过的任务个数以及突出显示的任务编号初始化DotProgressView视图
	 * @param totalNum		小圆点的总数量
	 * @param passedNum		已经通过的任务数
	 * @param stressMission	突出显示的任务编号
	 */
	public void stressMission(int totalNum, int passedNum, int stressMission) {
		this.mTotalNum		= totalNum;
		this.mPassedNum		= passedNum;
		// The emphasis only shows when stressMission is between 1 and passedNum, because onDraw
		// checks it inside the passed branch.
		this.mStressMission	= stressMission;
		invalidate();
	}

	private void init(Context context) {
		mContext		= context;
		mPassedPaint	= new Paint();
		mPassedPaint.setColor(PASSED_COLOR);
		mPassedPaint.setAntiAlias(true); 					//设置画笔的锯齿效果
		mPassedPaint.setStrokeWidth(5); 					//设置画笔的宽度
		mPassedPaint.setStyle(Paint.Style.FILL); 			//设置画笔的样式
		mUnpassedPaint	= new Paint();
		mUnpassedPaint.setColor(UNPASSED_COLOR); 			//未通过部分
		mUnpassedPaint.setAntiAlias(true); 					//设置画笔的锯齿效果
		mUnpassedPaint.setStrokeWidth(5); 					//设置画笔的宽度
		mUnpassedPaint.setStyle(Paint.Style.FILL); 			//设置画笔的样式
		mStressPaint	= new Paint();
		mStressPaint.setColor(STRESS_COLOR);				//突出显示的小圆点位置
		mStressPaint.setAntiAlias(true);
		mStressPaint.setStrokeWidth(5);
		mStressPaint.setStyle(Paint.Style.FILL);
		
		mDotDiameter	= DisplayUtils.dip2px(context, 6.0F);
		mDotRadius		= mDotDiameter / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.mTotalNum != 0) {
			int width	= this.getWidth();
			int height	= this.getHeight();
			int centerX	= 0;
			int centerY	= height / 2;
			// Splits the space left over by the dots into mTotalNum + 1 equal gaps: one before
			// each dot and one after the last. For example, width 300 with 5 dots of 12 px gives
			// (300 - 60) / 6 = 40.
			int margin	= (width - mTotalNum * mDotDiameter) / (mTotalNum + 1);
			for (int i=1; i<=mTotalNum; i++) {
				if (i == 1) {
					// The first centre sits one gap plus a radius from the left edge; with the
					// numbers above it is 40 + 6 = 46.
					centerX	= centerX + margin + mDotDiameter / 2;
					if (i <= mPassedNum) {
						if (i == mStressMission) {
							canvas.drawCircle(centerX, centerY, mDotRadius + 3, mStressPaint); //突出显示该小圆点
						} else {
							canvas.drawCircle(centerX, centerY, mDotRadius, mPassedPaint);
						}
					} else {
						canvas.drawCircle(centerX, centerY, mDotRadius, mUnpassedPaint);
					}
				} else {
					// Each later centre steps by one diameter plus one gap, giving 46, 98, 150,
					// 202, 254 and leaving 40 px after the last dot.
					centerX	= centerX + mDotDiameter + margin;
					if (i <= mPassedNum) {
						if (i == mStressMission) {
							canvas.drawCircle(centerX, centerY, mDotRadius + 3, mStressPaint); //突出显示该小圆点
						} else {
							canvas.drawCircle(centerX, centerY, mDotRadius, mPassedPaint);
						}
					} else {
						canvas.drawCircle(centerX, centerY, mDotRadius, mUnpassedPaint);
					}
				}
			}
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
