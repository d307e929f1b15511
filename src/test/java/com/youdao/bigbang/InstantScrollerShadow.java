package com.youdao.bigbang;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * A Scroller that reaches its end at the first step. Robolectric's clock stands still while a task runs, so a
 * scroll animation that re-posts itself until its Scroller finishes (the pull-down layout's fling) would never end.
 */
@Implements(Scroller.class)
public class InstantScrollerShadow {
    @RealObject
    private Scroller real;

    @Implementation
    protected boolean computeScrollOffset() {
        if (real.isFinished()) {
            return false;
        }
        real.abortAnimation();
        return true;
    }
}
