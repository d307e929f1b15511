package com.youdao.bigbang.view.imageslider;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.youdao.bigbang.view.imageslider.Indicators.PagerIndicator;
import com.youdao.bigbang.view.imageslider.SliderTypes.BaseSliderView;
import com.youdao.bigbang.view.imageslider.Transformers.BaseTransformer;
import com.youdao.bigbang.view.imageslider.Transformers.DepthPageTransformer;
import com.youdao.bigbang.view.imageslider.Transformers.FlipHorizontalTransformer;
import com.youdao.bigbang.view.imageslider.Tricks.ViewPagerEx;

import java.util.ArrayList;

/**
 * A pager of slides (BaseSliderView), each page built by its slide's getView(). It turns to the
 * next slide by itself every few seconds until stopAutoCycle(). Swiping can be turned off or
 * limited (setPageEnabled, setScrollLimit), the page change can use a preset transition, and a
 * custom indicator can show the position.
 */
public class SliderLayout extends RelativeLayout {

    public enum Transformer {
        DepthPage, FlipHorizontal
    }

    private static final long AUTO_CYCLE_DELAY = 4000;

    private ViewPagerEx mViewPager;
    private SliderAdapter mAdapter = new SliderAdapter();
    private PagerIndicator mIndicator = null;
    private ViewPagerEx.OnPageChangeListener mPageChangeListener = null;

    private Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            if (mAdapter.getCount() > 0) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mAdapter.getCount(), true);
            }
            postDelayed(this, AUTO_CYCLE_DELAY);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPagerEx(context);
        mViewPager.setAdapter(mAdapter);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        postDelayed(mCycleTask, AUTO_CYCLE_DELAY);
    }

    public void addSlider(BaseSliderView slider) {
        mAdapter.mSliders.add(slider);
        mAdapter.notifyDataSetChanged();
    }

    public void removeAllSliders() {
        mAdapter.mSliders.clear();
        mAdapter.notifyDataSetChanged();
    }

    public BaseSliderView getSlider(int position) {
        return mAdapter.mSliders.get(position);
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    /**
     * Turns to the page with the page transition. Turning by code past the scroll limit moves the
     * limit there, so the user may swipe back and forth over every page reached.
     */
    public void setCurrentItem(int position) {
        if (position > mViewPager.getScrollLimit()) {
            mViewPager.setScrollLimit(position);
        }
        mViewPager.setCurrentItem(position, true);
    }

    public void setPageEnabled(boolean pageEnabled) {
        mViewPager.setPageEnabled(pageEnabled);
    }

    /**
     * The user may swipe forward up to page scrollLimit and no further.
     */
    public void setScrollLimit(int scrollLimit) {
        mViewPager.setScrollLimit(scrollLimit);
    }

    public void setOffscreenPageLimit(int limit) {
        mViewPager.setOffscreenPageLimit(limit);
    }

    public void stopAutoCycle() {
        removeCallbacks(mCycleTask);
    }

    public void setPresetTransformer(Transformer transformer) {
        BaseTransformer pageTransformer;
        switch (transformer) {
        case FlipHorizontal:
            pageTransformer = new FlipHorizontalTransformer();
            break;
        case DepthPage:
        default:
            pageTransformer = new DepthPageTransformer();
            break;
        }
        mViewPager.setPageTransformer(true, pageTransformer);
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        mIndicator = indicator;
        mIndicator.setViewPager(mViewPager);
    }

    /**
     * Applies to the custom indicator; without one there is nothing to show or hide.
     */
    public void setIndicatorVisibility(PagerIndicator.IndicatorVisibility visibility) {
        if (mIndicator != null) {
            mIndicator.setVisibility(visibility == PagerIndicator.IndicatorVisibility.Visible
                    ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Every page change takes duration ms; a null interpolator keeps the default curve.
     */
    public void setSliderTransformDuration(int duration, Interpolator interpolator) {
        mViewPager.setScrollDuration(duration, interpolator);
    }

    /**
     * Replaces the listener set before.
     */
    public void setOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        if (mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = listener;
        mViewPager.addOnPageChangeListener(listener);
    }

    /**
     * Pages are built anew by the slides each time the pager creates them, and all rebuilt when
     * the slide list changes.
     */
    private static class SliderAdapter extends PagerAdapter {
        private ArrayList<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();

        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mSliders.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
