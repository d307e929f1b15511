package com.youdao.bigbang.view.imageslider.Transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the slide transitions. A page less than one page away from the current one is first
 * moved back over it, so subclasses animate the pages in place (one that wants a page to slide
 * sets its translationX itself). Pages a whole page or more away stay in their own place, off
 * screen, where they cannot catch touches meant for the current page.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        view.setTranslationX(Math.abs(position) < 1 ? -view.getWidth() * position : 0);
        onTransform(view, position);
    }

    /**
     * position is the page's place relative to the current one: 0 current, -1 one page left,
     * 1 one page right, fractions while scrolling.
     */
    protected abstract void onTransform(View view, float position);
}
