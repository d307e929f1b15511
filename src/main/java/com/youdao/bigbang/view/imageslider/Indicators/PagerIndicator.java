package com.youdao.bigbang.view.imageslider.Indicators;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.youdao.bigbang.view.imageslider.Tricks.ViewPagerEx;

/**
 * A row of dots, one per slide, the current slide's dot darker. The slider binds it to its pager
 * (setCustomIndicator), which gives the number of dots; the owner passes the page events on to it.
 */
public class PagerIndicator extends LinearLayout implements ViewPagerEx.OnPageChangeListener {

    public enum IndicatorVisibility {
        Visible, Invisible
    }

    private static final int DOT_SIZE_DP = 6;
    private static final int DOT_MARGIN_DP = 3;
    private static final int COLOR_SELECTED = 0xFF666666;
    private static final int COLOR_NORMAL = 0xFFCCCCCC;

    private ViewPagerEx mPager = null;

    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            redraw();
        }
    };

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * The pager must have its adapter set already; the dots follow its slide count.
     */
    public void setViewPager(ViewPagerEx pager) {
        mPager = pager;
        mPager.getAdapter().registerDataSetObserver(mDataSetObserver);
        redraw();
    }

    private void redraw() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (DOT_SIZE_DP * density + 0.5f);
        int margin = (int) (DOT_MARGIN_DP * density + 0.5f);
        for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            addView(dot, lp);
        }
        onPageSelected(mPager.getCurrentItem());
    }

    /**
     * The dots change on selection only, not while a page is dragged.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground())
                    .setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
