package com.youdao.bigbang.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

/**
 * Named view animations. getAnimator gives a new animator with no target; the player sets the
 * view and the duration.
 */
public enum Animations {

	/** Fades in while growing past full size and settling back. */
	BounceIn {
		@Override
		public Animator getAnimator() {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(
					ObjectAnimator.ofFloat(null, "alpha", 0f, 1f, 1f, 1f),
					ObjectAnimator.ofFloat(null, "scaleX", 0.3f, 1.05f, 0.9f, 1f),
					ObjectAnimator.ofFloat(null, "scaleY", 0.3f, 1.05f, 0.9f, 1f));
			return set;
		}
	};

	public abstract Animator getAnimator();
}
