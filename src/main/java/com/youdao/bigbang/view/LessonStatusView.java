/*
 * Draws a circular progress ring: a filled background disc, a full-circle track, and a foreground
 * arc that sweeps clockwise from the top in proportion to progress/maxProgress. Setters store
 * colours and progress and request a redraw, with invalidate for UI-thread callers and
 * postInvalidate for others. startProgressNotInUiThread runs a background thread that steps
 * progress from 0 toward 100 over roughly the given time and then resets, using an AtomicBoolean
 * so that only one such run is active at once.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import com.youdao.bigbang.util.DisplayUtils;

public class LessonStatusView extends View{

    private RectF oval;
    private Paint paint;//paint画圆
    /**
     * Progress is a share of this: 50 of 100 draws half the ring.
     */
    private int maxProgress = 100;
    private float progress = 0.00f;
    /**
     * These defaults are replaced in init by 4dp and 8dp.
     */
    private int progressStrokeWidth = 6;//圆圈的粗细
    private int progressMargin = 10;//圆圈对应边的padding，单位：像素
    private Paint mPinkPaint = new Paint();
    /**
     * Fully transparent, so no disc shows until a reset method sets a colour.
     */
    private int mCircleBgColor = 0x0;
    private int mProgressFrontColor = 0xFF67CD11;
    private int mProgressBgColor    = 0x58EBEBEB;
    /**
     * Set while a background progress thread runs; compareAndSet lets only one start.
     */
    private final AtomicBoolean mAnimating = new AtomicBoolean(false);

    private Context mContext = null;
    public LessonStatusView(Context context) {
        super(context);
        init(context);
    }
    public LessonStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public LessonStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        oval = new RectF();
        paint = new Paint();
        progressStrokeWidth = DisplayUtils.dip2px(context,4);
        progressMargin      = DisplayUtils.dip2px(context,8);

        mPinkPaint.setColor(0xFFEDD0D0);
        mPinkPaint.setStyle(Paint.Style.STROKE);
        mPinkPaint.setStrokeWidth(progressStrokeWidth);
        mPinkPaint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth(); //获取当前控件的宽
        int height = getHeight(); // 获取当前控件的高
        // The circle uses the smaller side; its centre x is half that side, so a wide view draws
        // it at the left edge: 200x100 gives centre (50,50) and radius 50.
        int measureWidth = Math.min(width, height); // 获取这两个值较小的，用于测量
        paint.setAntiAlias(true);  //消除锯齿
        //画背景圆
        paint.setStyle(Paint.Style.FILL); //设置实心
        paint.setColor(mCircleBgColor);
        canvas.drawCircle(measureWidth/2, height/2, measureWidth/2, paint); //画出圆形

        paint.setStyle(Paint.Style.STROKE); //设置空心

        //画进度圆的背景
        paint.setColor(mProgressBgColor);
        paint.setStrokeWidth(progressStrokeWidth);
        // The arc rectangle is the circle's bounds inset by the margin on every side; the stroke
        // is centred on this rectangle.
        oval.left   = progressMargin;
        oval.top    = (height - measureWidth)/2 + progressMargin;
        oval.right  = measureWidth - progressMargin;
        oval.bottom = (height + measureWidth)/2 - progressMargin;//圆圈的外接矩形

        canvas.drawArc(oval, 90, 360, false, paint);


        //画进度圆
        paint.setColor(mProgressFrontColor);
        // Angle 270 is the top, since angles run clockwise from three o'clock; each percent adds
        // 3.6 degrees, so 25 of 100 draws from the top to the right side.
        canvas.drawArc(oval, 270, 360 * (progress / maxProgress), false, paint);  //根据进度画圆弧
    }

    public void resetBgColorAndProgress(int circleBgColor, int progress) {
        mCircleBgColor      = circleBgColor;
        this.progress       = progress;
        invalidate();
    }

    public void resetBgColorAndProgress(int circleBgColor, int progressBgColor, int progress) {
        mCircleBgColor      = circleBgColor;
        mProgressBgColor    = progressBgColor;
        this.progress       = progress;
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Uses invalidate, so call it on the UI thread; the float overload uses postInvalidate and
     * works from any thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressNotInUiThread( float progress ) {//用于在线程中改变进度
        this.progress = progress;
        postInvalidate();
    }

    public void setProgressNotInUiThread( float progress, int progressBgColor,int progressColor ) {//用于在线程中改变进度
        this.progress = progress;
        mProgressBgColor  = progressBgColor;
        mProgressFrontColor = progressColor;
        postInvalidate();
    }


    public void setProgress( float progress ) {
        this.progress = progress;
        postInvalidate();
    }

    public void startProgressNotInUiThread( final int milliSec ) {//用于在线程中改变进度
        // Does nothing if progress is already above zero or another run is active.
        if(progress > 0) {
            return;
        }
        if(!mAnimating.compareAndSet(false, true)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                setProgressNotInUiThread(0.0f,0x58EBEBEB,0xFF67CD11);
                // Nine 100 ms steps per second of milliSec: for 2000 ms, n is 18 and each step
                // adds about 5.56, so the ring fills in about 1.8 s; below 112 ms, n is 0 and the
                // loop does not run.
                int n = milliSec*9/1000;
                double value = 100.0 / n;
                float progress = 0;
                while(n > 0) {
                    n--;
                    progress = (float) (progress + value);
                    setProgressNotInUiThread(progress);
                    try {
                        sleep((long) 100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Resets progress and the default colours, then clears the flag so a new run can
                // start.
                setProgressNotInUiThread(0.0f,0x58EBEBEB,0xFF67CD11);
                mAnimating.set(false);
            }
        }.start();
    }
}
