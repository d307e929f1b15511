/* Replacement for the maker's animation module, which no registry serves: the framework's View
 * properties do the work. */
package com.youdao.animation.nineoldandroids.view;

import android.view.View;

public class ViewHelper {

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setPivotX(View view, float pivotX) {
        view.setPivotX(pivotX);
    }

    public static void setPivotY(View view, float pivotY) {
        view.setPivotY(pivotY);
    }

    public static void setRotationY(View view, float rotationY) {
        view.setRotationY(rotationY);
    }
}
