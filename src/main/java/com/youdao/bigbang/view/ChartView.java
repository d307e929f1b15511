/*
 * Draws a line chart. The grid has Y labels on the right edge and shaded alternate columns, with a
 * diagonal reference line, X ticks with labels, a polyline through the data, one dot per value and
 * an optional title. onMeasure lays the plot area out from the measured size as six X steps and
 * five Y steps. setData supplies the label and value strings, which onDraw reads on every pass.
 * Values become Y pixels by a linear scale fixed by the first two Y labels.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.util.DisplayUtils;

public class ChartView extends View
{
    /**
     * These defaults are replaced by onMeasure before the first draw.
     */
    public int XPoint = 50;
    public int YPoint = 260;
    public int XScale = 55;
    public int YScale = 40;
    public int XLength = 380;
    public int YLength = 240;
    public  String[] XLabel;
    public  String[] YLabel;
    /**
     * Values are numeric strings. One that will not parse as an int maps to -999 in YCoord.
     */
    public  String[] Data;
    public  String Title;
    /**
     * Pixel offsets of the label text from the X and Y axes. The screen-width thresholds in
     * initView shrink them on narrow screens.
     */
    public int XLabelSpan = 35;
    public int YLabelSpan = 20;

    private int radius = 10;
    private Paint mDataLinePaint = null;
    private Paint mDataDotPaint = null;
    private Paint mCurDataDotPaint = null;
    private Paint mBaseLinePaint = null;
    private Paint mBlockPaint = null;
    private Paint mTextPaint = null;

    private Context mContext;

    public ChartView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ChartView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    private void initView() {
        mDataLinePaint = new Paint();
        mDataLinePaint.setColor(0xFF3796DF);
        mDataLinePaint.setAntiAlias(true);
        mDataLinePaint.setStrokeWidth(3);
        mDataLinePaint.setStyle(Paint.Style.STROKE);

        mDataDotPaint = new Paint();
        mDataDotPaint.setColor(0xFFFC6F70);
        mDataDotPaint.setAntiAlias(true);

        mCurDataDotPaint = new Paint();
        mCurDataDotPaint.setColor(0xFF5DC058);
        mCurDataDotPaint.setAntiAlias(true);

        mBlockPaint = new Paint();
        mBlockPaint.setColor(0xFFEAEBEB);
        mBlockPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setColor(0xFF8A8A8A);
        mTextPaint.setAntiAlias(true);
        // Text size and label offsets step down by screen width: below 400, 400 to 499, and 500
        // and above.
        if(Env.agent().screenWidth()<400){
            XLabelSpan = 20;
            YLabelSpan = 10;
            mTextPaint.setTextSize(12);
        }else if(Env.agent().screenWidth()<500 && Env.agent().screenWidth()>=400){
            XLabelSpan = 25;
        	YLabelSpan = 15;
        	mTextPaint.setTextSize(15);
        }else{
        	mTextPaint.setTextSize(19);
        }

        mBaseLinePaint = new Paint();
        mBaseLinePaint.setColor(0xFFB7DDF2);
        mBaseLinePaint.setAntiAlias(true);
        mBaseLinePaint.setStrokeWidth(3);
        mBaseLinePaint.setStyle(Paint.Style.STROKE);

    }

    public void setData(String XLabels[], String YLabels[], String AllData[], String strTitle){
        XLabel = XLabels;
        YLabel = YLabels;
        Data = AllData;
        Title = strTitle;
    }

    protected void onDraw(Canvas canvas){
        //绘图
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(0xFFE0E0E0);

        Paint paint1 = new Paint();
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setAntiAlias(true);
        paint1.setColor(Color.DKGRAY);
        paint.setTextSize(12);

        //Y轴
        canvas.drawLine(XPoint, YPoint - YLength, XPoint, YPoint, paint);
        canvas.drawLine(XPoint + XLength, YPoint - YLength, XPoint + XLength, YPoint, paint);
        // The ticks sit on the right edge. A missing or null label throws inside the try and is
        // skipped, so fewer labels than ticks just leaves gaps.
        for(int i = 0; YScale * i <= YLength; i++) {
            canvas.drawLine(XPoint + XLength - 5, YPoint - YScale *i, XPoint + XLength, YPoint - YScale *i, paint); //刻度
            try{
                canvas.drawText(YLabel[i], XPoint + XLength + YLabelSpan, YPoint - YScale *i +5, mTextPaint);
            }catch (Exception e){
            }
        }
        for(int i = 0; XScale * i <= XLength; i++){
            if (i>0) {
                // Only odd columns are shaded. With XLength 600 and XScale 100, the blocks cover x
                // 100 to 200, 300 to 400 and 500 to 600, counted from XPoint.
                if ((i&1)==1) {
                    if (XScale * i<XLength) {
                        canvas.drawRect(XPoint + XScale * i,YPoint - YLength, XPoint + XScale * i+XScale, YPoint, mBlockPaint);
                    }

                }
            }
        }
        //斜线
        canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint - YLength, mBaseLinePaint);
        //X轴
        canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, paint);
        for(int i = 0; XScale * i <= XLength; i++) {
            canvas.drawLine(XPoint + XScale * i, YPoint , XPoint + XScale * i, YPoint - 5, paint); //刻度

            try {
                canvas.drawText(XLabel[i],XPoint + XScale * i-10, YPoint + XLabelSpan, mTextPaint);
            }catch(Exception e) {}
            try {


                //折线
                if (i > 0) {
                    // A segment joins value i-1 to value i, and it is skipped when either value
                    // cannot be parsed.
                    if (YCoord(Data[i - 1])!=-999 && YCoord(Data[i])!=-999) {
                        canvas.drawLine(XPoint + (i - 1) * XScale, YCoord(Data[i - 1]), XPoint + XScale * (i), YCoord(Data[i]), mDataLinePaint);
                    }
                }
            }catch(Exception e) {}
        }
        //数据点
        for(int i = 0; Data != null && XScale * i <= XLength; i++){
            // The last drawn point, at the final X step or at the last value, gets the highlight
            // paint, and the loop stops there.
            if (XScale * i==XLength || i==Data.length-1) {
                canvas.drawCircle(XPoint + XScale * i,YCoord(Data[i]), radius, mCurDataDotPaint);
                break;
            }
            canvas.drawCircle(XPoint + XScale * i,YCoord(Data[i]), radius, mDataDotPaint);
        }
        //绘制标题
        paint.setTextSize(16);
        if (Title != null) {
            canvas.drawText(Title, 150, 50, paint);
        }
    }

    // 由数值求出在y轴上的位置
    private int YCoord(String y0) {
        int y1=-999;
        try{
            int value=Integer.parseInt(y0);
            int label1 = Integer.parseInt(YLabel[0]);
            int label2 = Integer.parseInt(YLabel[1]);
            y1 = YPoint - (value-label1)*YScale / (label2-label1);
        }catch(Exception e) {
        }

        return y1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For a 400x300 measure with a 40 px unit, XLength is 280, YLength 220, YPoint 240, XPoint
        // 40, XScale 46 and YScale 44.
        int unit = DisplayUtils.dip2px(mContext, 20);
        int minWidth = unit * 3;
        int minHeight = unit * 2;
        XLength = getMeasuredWidth() - minWidth;
        YLength = getMeasuredHeight() - minHeight;
        YPoint = YLength + unit / 2;
        XPoint = unit;
        XScale = XLength / 6;
        YScale = YLength / 5;
        radius = DisplayUtils.dip2px(mContext, 8);
        this.setVisibility(VISIBLE);
    }
}
