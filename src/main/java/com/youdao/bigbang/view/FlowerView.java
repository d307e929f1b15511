/*
 * Animates 30 falling particles: snowflakes that drift sideways, or rain that slants left. Callers
 * run LoadImage to pick the image set, SetView to fix the bounds, then addRandomSnow to seed every
 * particle. Each onDraw moves every particle one step and draws it. The view does not invalidate
 * itself, so steps happen only as redraws are requested.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.bigbang.data.FlowerData;

import java.util.Random;

public class FlowerView extends View {
	private static final Random random = new Random();

	// 最多同时存在的雪花数
	private final int MAX_FLOWER_COUNT = 30;
	// 雪花图片数
	private final int MAX_SNOW_NUM = 6;
	// 雨滴图片数
	private final int MAX_RAIN_NUM = 3;
	// 雨滴倾斜角度
	private final float RAIN_SLOPE = 2.5f;

	private int view_height = 0;
	private int view_width = 0;

	private int MAX_SNOW_SPEED = 20;
	private int MAX_RAIN_SPEED = 20;

	private Paint mPaint = new Paint();
	private Bitmap[] bitmapArray = new Bitmap[MAX_SNOW_NUM];
	private FlowerData[] flowers = new FlowerData[MAX_FLOWER_COUNT];
	private Context mContext = null;
	private boolean isReward = true;

	public FlowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public FlowerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Bitmaps are looked up by resource name: dot_1 to dot_6 for snow, or fail_dot_1 to fail_dot_3
	 * for rain, which fills only the first three slots.
	 */
	public void LoadImage(boolean isReward) {
		this.isReward = isReward;
		Resources r = getContext().getResources();
		if(isReward){
		// 加载雪花
			for (int i = 1; i <= MAX_SNOW_NUM; i++) {
				bitmapArray[i - 1] = BitmapFactory.decodeResource(r, r
						.getIdentifier("dot_" + i, "drawable",
								mContext.getPackageName()));
			}
		}
		else{
		// 加载雨滴
			for (int i = 1; i <= MAX_RAIN_NUM; i++) {
				bitmapArray[i - 1] = BitmapFactory.decodeResource(r, r
						.getIdentifier("fail_dot_" + i, "drawable",
								mContext.getPackageName()));
			}
		}
	}

	public void SetView(int h, int w) {
		// adjust view bounds
		view_height = h - 100;
		view_width = w - 50;
	}

	public void addRandomSnow() {
		for (int i = 0; i < MAX_FLOWER_COUNT; i++) {
			// Snow starts at the top with speed 1 to 19. Rain starts anywhere up to twice the
			// width, at a random height, with speed 20 to 39, so it can slant into view from the
			// right.
			if(isReward)
				flowers[i] = new FlowerData(random.nextInt(view_width), 0,
										1 + random.nextInt(MAX_SNOW_SPEED - 1));
			else
				flowers[i] = new FlowerData(random.nextInt(view_width * 2), random.nextInt(view_height), MAX_RAIN_SPEED + random.nextInt(MAX_RAIN_SPEED));
		}
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (flowers.length != 0 && flowers[0] !=null) {
			for (int i = 0; i < MAX_FLOWER_COUNT; i++) {
				if(isReward && (flowers[i].x >= view_width || flowers[i].y >= view_height)){
					flowers[i].y = 0;
					flowers[i].x = random.nextInt(view_width);
				} else if(!isReward && (flowers[i].x <= 0 || flowers[i].y >= view_height)){
					flowers[i].y = 0;
					flowers[i].x = random.nextInt(view_width * 2);
				}

				int speed = 0;
				int pos = 0;
				if(isReward){
					flowers[i].y = flowers[i].y + flowers[i].speed;
					// 随机的横向漂移，不超过自身的下落速度
					speed = MAX_SNOW_SPEED / 2 - random.nextInt(MAX_SNOW_SPEED);
					pos = random.nextInt(MAX_SNOW_NUM - 1);
					flowers[i].x = flowers[i].x + (flowers[i].speed < speed ? flowers[i].speed : speed);
				} else {
					pos = random.nextInt(MAX_RAIN_NUM - 1);
					flowers[i].y = flowers[i].y + flowers[i].speed;
					// Moves left by speed / 2.5, truncated. For example, x 100 and speed 27 give
					// 100 - 10.8 = 89.2, stored as 89.
					flowers[i].x = (int) (flowers[i].x - flowers[i].speed / RAIN_SLOPE);
				}
				canvas.drawBitmap(bitmapArray[pos], flowers[i].x,
						flowers[i].y, mPaint);

			}
		}
	}

}
