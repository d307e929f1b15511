package com.youdao.bigbang.view.imageslider.Transformers;

import android.view.View;

/**
 * The leaving page slides off to the left over the next one, which waits behind it, growing from
 * three quarters of its size and fading in.
 */
public class DepthPageTransformer extends BaseTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    protected void onTransform(View view, float position) {
        if (position > 0 && position < 1) {
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            view.setAlpha(1 - position);
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else {
            view.setTranslationX(0);
            view.setAlpha(1);
            view.setScaleX(1);
            view.setScaleY(1);
        }
    }
}
