/*
 * Rotates each page about its vertical center by 180 degrees times its position, hiding it once it
 * turns past edge-on.
 */
package com.youdao.bigbang.view.imageslider.Transformers;

import android.view.View;

import com.youdao.animation.nineoldandroids.view.ViewHelper;

public class FlipHorizontalTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {

        final float rotation = 180f * position;

        // Example: position 0.6 gives 108 degrees, over 90, so alpha 0 hides the mirrored back.
        ViewHelper.setAlpha(view, rotation > 90f || rotation < -90f ? 0f : 1f);
        ViewHelper.setPivotY(view, view.getHeight() * .5f);
        ViewHelper.setPivotX(view, view.getWidth() * .5f);
        ViewHelper.setRotationY(view, rotation);


    }
}
