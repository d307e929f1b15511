/*
 * Draws the view's bitmap drawable as a round thumbnail with a white ring and a grey shadow,
 * inside a 50 dp square. Each onDraw recycles the previous result, stretches the current bitmap to
 * the square, crops it into a ringed circle with circleBitmap, and draws it centered over a shadow
 * disc.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.youdao.bigbang.util.DisplayUtils;

public class InfoFlowPhotoView extends ImageView {
    /**
     * Ring thickness in pixels; init sets it to 3 dp.
     */
    private int STROKE_WIDTH = 6;
    private boolean mResize = true;
    /**
     * Side of the drawn square in pixels, 50 dp after init.
     */
    private int mWidth;
    private Context mContext = null;
    private Paint mPaint = new Paint();
    private Paint mShadowPaint = new Paint();
    private Paint mWhitePaint = new Paint();
    /**
     * Last circular bitmap drawn; owned by this view and recycled at the start of the next draw.
     */
    private Bitmap mShowBitmap = null;

    public InfoFlowPhotoView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public InfoFlowPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public InfoFlowPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();

    }

    public void init() {
        mWhitePaint.setColor(0xFFFFFFFF);
        mWhitePaint.setStyle(Paint.Style.STROKE);
        mWhitePaint.setStrokeWidth(STROKE_WIDTH);
        mWhitePaint.setAntiAlias(true);

        STROKE_WIDTH = DisplayUtils.dip2px(mContext, 3);
        mWidth = DisplayUtils.dip2px(mContext, 50);
    }

    /**
     * Null is ignored; a new bitmap asks the whole window for a new layout.
     */
    public void setImage(Bitmap bm) {
        if (bm != null) {
            setImageBitmap(bm);
            getRootView().requestLayout();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShowBitmap != null) {
            recycle(mShowBitmap);
        }

        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setShadowLayer(1.0f, 4.0f, 4.0f, 0xFFBCBDBD);

        mShadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Bitmap bitmap = null;
        Drawable drawable = getDrawable();
        if (drawable != null)
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Stretch first, then crop to a circle; with no drawable nothing is drawn.
        mShowBitmap = bitmap == null ? null : circleBitmap(scaleBitmap(bitmap));

        if (mShowBitmap != null) {
            Rect rect = new Rect(0, 0, mShowBitmap.getWidth(),
                    mShowBitmap.getHeight());
            // Clears the SRC_IN mode and color circleBitmap left on the shared paint, so the
            // finished bitmap is drawn plainly.
            mPaint.reset();
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.drawCircle(mWidth / 2, mWidth / 2,
                    mShowBitmap.getWidth() / 2 - 3, mShadowPaint);
            canvas.drawBitmap(mShowBitmap, rect, calculateDestRect(rect), mPaint);
        }
    }

    private Rect calculateDestRect(Rect bitmapRect) {
        int cx = mWidth / 2;
        int cy = mWidth / 2;
        return new Rect(cx - bitmapRect.width() / 2, cy - bitmapRect.height()
                / 2, cx + bitmapRect.width() / 2, cy + bitmapRect.height() / 2);
    }

    /**
     * Draws a white disc of diameter mWidth minus the stroke, then the bitmap with SRC_IN so only
     * pixels over the disc remain, then a white ring on its edge. The source overhangs: with
     * mWidth 150 and stroke 9 the target runs from -4 to 145 in a 141 px bitmap.
     */
    private Bitmap circleBitmap(Bitmap bitmap) {
        int width = mWidth - STROKE_WIDTH;
        int bWidth = bitmap.getWidth();
        Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect rectDest = new Rect((width - bWidth) / 2, (width - bWidth) / 2,
                (width + bWidth) / 2, (width + bWidth) / 2);

        mPaint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(width / 2, width / 2, width / 2, mPaint);

        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rectSrc, rectDest, mPaint);
        canvas.drawCircle(width / 2, width / 2, (width / 2) - STROKE_WIDTH / 2,
                mWhitePaint);
        return output;

    }

    /**
     * Scales each axis separately, stretching non-square images: 200x100 with mWidth 150 scales by
     * 0.75 and 1.5 to 150x150.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (mResize) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            float wScale = mWidth / (float) width;
            float hScale = mWidth / (float) height;
            Matrix matrix = new Matrix();
            matrix.postScale(wScale, hScale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                    true);
        }
        return bitmap;
    }

    private void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
