/*
 * Draws five dots on a quarter-circle arc inside the largest square that fits in the view, centred
 * along the longer side. setArcStyle picks which corner of that square the arc is centred on and
 * redraws. onDraw recomputes the square, the radius and the dot positions from the current size on
 * every pass. Any style other than 1 to 4 draws nothing.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.bigbang.util.DisplayUtils;

public class ArcDotProgressView extends View{
    /**
     * The dots sit at 25, 35, 45, 55 and 65 degrees, so they are spread evenly around the middle
     * of the quarter arc.
     */
    private static final int DOT_NUMBER = 5;
    private static final int UNPASSED_COLOR = 0xFFeeeeee;
    private int mDotRadius = 0;

    private Context mContext = null;
    private Paint mUnpassedPaint = null;
    private int mArcStyle = 1;

    private int mWidth = 0;
    private int mHeight = 0;
    private int mRadius = 0;

    public ArcDotProgressView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }
    public ArcDotProgressView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        init(context);
    }

    public ArcDotProgressView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        mContext = context;
        init(context);
    }

    private void init(Context context){
        mUnpassedPaint = new Paint();
        mUnpassedPaint.setColor(UNPASSED_COLOR);
        mUnpassedPaint.setAntiAlias(true);

        mUnpassedPaint.setStrokeWidth(5);
        mUnpassedPaint.setStyle(Paint.Style.FILL);

        // The dot diameter is 8dp, so the radius is half of it, rounded down to whole pixels.
        mDotRadius = DisplayUtils.dip2px(context, 8f) / 2;
    }

    // 弧形的类型: 1, 2, 3, 4，其他值不绘制
    public void setArcStyle(int arcStyle) {
        mArcStyle = arcStyle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        mWidth = getWidth();
        mHeight = getHeight();

        int tmpX = 0;
        int tmpY = 0;

        mRadius = mWidth;
        // (tmpX, tmpY) becomes the bottom-left corner of the centred square, and its side is
        // mRadius; for a 300x200 view it is (50, 200) with radius 200.
        if(mHeight < mWidth) {
            mRadius = mHeight;

            tmpX = (mWidth - mHeight)/2;
            tmpY = mHeight;
        } else {
            tmpX = 0;
            tmpY = (mHeight + mWidth)/2;
        }

        int x, y;
        int i;
        // Style 1 centres the arc on the square's top-right corner, so the dots run down and to
        // the left of it.
        if(mArcStyle == 1) {
            for (i = 0; i < DOT_NUMBER; i++) {
                x = (int) (tmpX + mRadius - (Math.sin(Math.toRadians(10 * i + 25)) * mRadius));
                y = (int) (tmpY - mRadius + (Math.cos(Math.toRadians(10 * i + 25)) * mRadius));
                canvas.drawCircle(x, y, mDotRadius, mUnpassedPaint);
            }
        } else if(mArcStyle == 2){
            for (i = 0; i < DOT_NUMBER; i++) {
                // Style 2 centres the arc on the bottom-left corner; with radius 100, the middle
                // dot at 45 degrees lands about 70 px right of and 70 px above it.
                x = (int) (tmpX + (Math.cos(Math.toRadians(10 * i + 25)) * mRadius));
                y = (int) (tmpY - (Math.sin(Math.toRadians(10 * i + 25)) * mRadius));

                canvas.drawCircle(x, y, mDotRadius, mUnpassedPaint);
            }
        } else if(mArcStyle == 3) {
            for (i = 0; i < DOT_NUMBER; i++) {
                // Style 3 centres the arc on the bottom-right corner, so the dots run up and to
                // the left.
                x = (int) (tmpX + mRadius - (Math.cos(Math.toRadians(10 * i + 25)) * mRadius));
                y = (int) (tmpY - (Math.sin(Math.toRadians(10 * i + 25)) * mRadius));
                canvas.drawCircle(x, y, mDotRadius, mUnpassedPaint);
            }
        } else if(mArcStyle == 4) {
            for (i = 0; i < DOT_NUMBER; i++) {
                // Style 4 centres the arc on the top-left corner, so the dots run down and to the
                // right.
                x = (int) (tmpX + (Math.sin(Math.toRadians(10 * i + 25)) * mRadius));
                y = (int) (tmpY - mRadius + (Math.cos(Math.toRadians(10 * i + 25)) * mRadius));
                canvas.drawCircle(x, y, mDotRadius, mUnpassedPaint);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
