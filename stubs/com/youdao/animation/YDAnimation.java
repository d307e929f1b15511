/* Replacement for the maker's animation module, which no registry serves: plays a framework Animator
 * on a view. */
package com.youdao.animation;

import android.animation.Animator;
import android.view.View;

public class YDAnimation {

    /**
     * @param animator an animator with no target yet, e.g. an AnimatorSet of property animators
     */
    public static AnimationComposer builder(Animator animator) {
        return new AnimationComposer(animator);
    }

    public static class AnimationComposer {
        private final Animator mAnimator;
        private long mDuration = -1;

        private AnimationComposer(Animator animator) {
            mAnimator = animator;
        }

        public AnimationComposer duration(long duration) {
            mDuration = duration;
            return this;
        }

        /**
         * Plays a copy, so one animator can serve several views.
         */
        public Animator playOn(View target) {
            Animator animator = mAnimator.clone();
            if (mDuration >= 0) {
                animator.setDuration(mDuration);
            }
            animator.setTarget(target);
            animator.start();
            return animator;
        }
    }
}
