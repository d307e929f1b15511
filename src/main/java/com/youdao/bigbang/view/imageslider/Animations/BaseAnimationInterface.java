/*
 * Declares four callbacks, each given a View, for the current item leaving and the next one
 * appearing.
 */
package com.youdao.bigbang.view.imageslider.Animations;

import android.view.View;

public interface BaseAnimationInterface {
    void onPrepareCurrentItemLeaveScreen(View view);

    void onCurrentItemDisappear(View view);

    void onPrepareNextItemShowInScreen(View view);

    void onNextItemAppear(View view);
}
