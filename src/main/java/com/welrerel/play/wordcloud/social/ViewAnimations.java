/*
 * Builds nineoldandroids property animators for views: a looping squash-and-bounce set, plus slide
 * and fade animators that each last 500 ms. Callers start the returned animators. The bounce
 * restarts itself until it is cancelled.
 */
package com.welrerel.play.wordcloud.social;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class ViewAnimations {

	public static AnimatorSet createBounceAnimation(final View v) {
		DecelerateInterpolator decelerator = new DecelerateInterpolator();
		AccelerateInterpolator accelerator = new AccelerateInterpolator();
		AccelerateDecelerateInterpolator accelerateDecelerate = new AccelerateDecelerateInterpolator();
		
		ObjectAnimator rise = ObjectAnimator.ofFloat(v, "translationY", 0f, -50f).setDuration(300L);
		ObjectAnimator fall = ObjectAnimator.ofFloat(v, "translationY", -50f, 0f).setDuration(300L);
		
		// The squash targets have no start value, so they animate from the view's current scale,
		// down to 85% height and up to 115% width.
		ObjectAnimator squashY = ObjectAnimator.ofFloat(v, "scaleY", 0.85f).setDuration(200L);
		ObjectAnimator squashX = ObjectAnimator.ofFloat(v, "scaleX", 1.15f).setDuration(200L);
		
		ObjectAnimator restoreY = ObjectAnimator.ofFloat(v, "scaleY", 1.0f).setDuration(250L);
		ObjectAnimator restoreX = ObjectAnimator.ofFloat(v, "scaleX", 1.0f).setDuration(250L);
		
		restoreX.setInterpolator(accelerator);
		
		restoreY.setInterpolator(accelerator);
		squashY.setInterpolator(accelerateDecelerate);
		squashX.setInterpolator(accelerateDecelerate);
		
		fall.setInterpolator(accelerator);
		rise.setInterpolator(decelerator);

		final AnimatorSet set = new AnimatorSet();
		// Each cycle runs fall, then squashX with squashY, then rise with restoreX and restoreY,
		// taking 300 + 200 + 300 = 800 ms. Fall starts at -50, so the view jumps up on the first
		// frame.
		set.play(fall).before(rise);
		set.play(squashX).after(fall);
		set.play(squashX).with(squashY);
		set.play(rise).after(squashX);
		set.play(rise).with(restoreX);
		set.play(restoreX).with(restoreY);
		
		// Loops the set until it is cancelled
		set.addListener(new Animator.AnimatorListener() {

			// Cleared on start and set on cancel. The end restarts the set only while it is clear.
			private boolean cancelled = false;
			
			@Override
			public void onAnimationStart(Animator animation) {
				cancelled = false;
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			// A cancelled Animator also receives onAnimationEnd, so without the flag a cancel
			// would restart the loop.
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					set.start();
				}
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
		return set;
	}
	
	public static ObjectAnimator slideOutRight(View v) {
		// Moves the view right by its own width, starting from its current translation. The width
		// is read now, so before layout it is 0 and the slide has no visible effect.
		return ObjectAnimator.ofFloat(v, "translationX", v.getWidth())
			.setDuration(500L);
	}
	
	public static ObjectAnimator slideInFromLeft(View v) {
		// Brings translationX back to 0 from wherever it is, for example after slideOutRight.
		ObjectAnimator slide = ObjectAnimator.ofFloat(v, "translationX", 0)
			.setDuration(500L);
		slide.setInterpolator(new AccelerateInterpolator());
		return slide;
	}
	
	public static ObjectAnimator fadeOut(View v) {
		// Both fades give explicit start values, so alpha snaps to 1 here, or to 0 in fadeIn,
		// before animating.
		return ObjectAnimator.ofFloat(v, "alpha", 1, 0)
				.setDuration(500L);
	}
	
	public static ObjectAnimator fadeIn(View v) {
		return ObjectAnimator.ofFloat(v, "alpha", 0, 1)
				.setDuration(500L);
	}
}
