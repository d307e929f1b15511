/*
 * Draws a horizontal level meter of 3 px columns. Even columns are bars of stacked cells and odd
 * columns are transparent gaps. Bars left of the current volume fraction are blue and the rest
 * grey. setVolume maps each raw value onto the lowest-to-highest range seen so far, and pause
 * empties the meter.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VolumeView extends View {
	private static final int DEFAULT_WIDTH = 3;
	private static final int DEFAULT_CELL_SPACEHTIGHT= 1;
	private static final int DEFAULT_CELL_HEIGHT = 3;
	private static final int SHADOW_HEIGHT = 0*1;
	private static final int START_COLOR =0xff9ec4e4;
	private static final int END_COLOR = 0xff4186c4;
	private static final int A_DIFF = Color.alpha(END_COLOR) - Color.alpha(START_COLOR);
	private static final int R_DIFF = Color.red(END_COLOR) - Color.red(START_COLOR);
	private static final int G_DIFF = Color.green(END_COLOR) - Color.green(START_COLOR);
	private static final int B_DIFF = Color.blue(END_COLOR) - Color.blue(START_COLOR);
	private static final int INTERVAL_GREY = 0xffc9c9c9;
	private static final int COVER = 0x4b000000;
	private double mVolume = 0;
	private double mMinVolume = 0;
	private double mMaxVolume = 0.1f;
	private Paint mPaint = new Paint();
	private Paint tranPaint = new Paint();
	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VolumeView(Context context) {
		this(context, null);
	}

	@Override
	public void onDraw(Canvas canvas) {
		final int height = getHeight();
		final int width = getWidth();
		// Example: width 300 gives 100 columns, of which 50 are bars.
		final int total =  width / DEFAULT_WIDTH;
		tranPaint.setColor(Color.TRANSPARENT);
		for (int i = 0 ; i < total; i++) {
			if (i % 2 == 0) {
					
				//渲染实线
				if (i  * DEFAULT_WIDTH + DEFAULT_WIDTH < width * mVolume) {
					mPaint.setColor(Color.rgb(0,
							111, 188));
				} else {
					mPaint.setColor(INTERVAL_GREY);
				}
				
				float left = i  * DEFAULT_WIDTH;
				float top = 0 ;
				float right = (i+1)  * DEFAULT_WIDTH;
				float bottom = height;
				drawCellRect(canvas,(i)*DEFAULT_WIDTH,0,(i+1)*DEFAULT_WIDTH,height,mPaint);
				
				
				//渲染列的上下阴影
				mPaint.setColor(COVER);
				// SHADOW_HEIGHT is 0, so both shadow strips have zero height.
				canvas.drawRect(left, top, right, top+SHADOW_HEIGHT, mPaint);
				
				mPaint.setColor(Color.WHITE);
				canvas.drawRect(left, bottom-SHADOW_HEIGHT, right, bottom, mPaint);
				
			} else {
				//渲染单列空白
				mPaint.setColor(Color.TRANSPARENT);
				canvas.drawRect(i * DEFAULT_WIDTH, 0, (i + 1) * DEFAULT_WIDTH, height, mPaint);
			}
			
		}
	}
	
	public void setVolume(double volume) {
		// The range only widens. Starting from min 0 and max 0.1, an input of 0.05 maps to 0.5. An
		// input of 0.4 raises the max and maps to 1.0, and a later 0.2 maps to 0.5. The 1e-10
		// check keeps a zero-width range out of the division.
		if (volume < mMinVolume) {
			mMinVolume = volume;
		}
		if (volume > mMaxVolume) {
			mMaxVolume = volume;
		}
		if (mMaxVolume - mMinVolume > 0.0000000001) {
			mVolume = (volume - mMinVolume) / (mMaxVolume - mMinVolume);
		} else {
			mVolume = 1.0;
		}
		postInvalidate();
	}

	public void pause() {
		mVolume = 0.0;
		postInvalidate();
	}
	
	
	/**
	 * 把一列矩形分格渲染，格与格之间留透明间隔
	 * @param canvas
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param paint
	 */
	public void drawCellRect(Canvas canvas,float left,float top,float right,float bottom, Paint paint){
		// Cell positions come from the constants alone, not from top or bottom. Eight 3 px cells
		// sit at y = 0, 4, 8 … 28, so each bar spans 31 px whatever the view height. The odd slots
		// are painted transparent, leaving what lies beneath.
		for(int i=0;i<15;i++){
			if(i%2==0){
				//渲染单格颜色
				int tmptop = (i/2)*DEFAULT_CELL_HEIGHT + (i/2)*DEFAULT_CELL_SPACEHTIGHT;
				canvas.drawRect(left, tmptop, right, 
						tmptop + DEFAULT_CELL_HEIGHT, paint);
			}else{
				

				int tmptop = ((i+1)/2)*DEFAULT_CELL_HEIGHT + (i/2)*DEFAULT_CELL_SPACEHTIGHT;
				canvas.drawRect(left, tmptop, right, 
						tmptop + DEFAULT_CELL_HEIGHT, tranPaint);
				
				
			}
		}
		
	}
}
