package com.welrerel.play.wordcloud.social;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Builds a looping squash-and-bounce on the view, and stores helpers for slide and fade moves.
 * Each helper takes a 500 ms duration.
 */
public class ViewAnimations {

	public static com.nineoldandroids.animation.AnimatorSet createBounceAnimation(final View v) {
		DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
		AccelerateInterpolator sAccelerator = new AccelerateInterpolator();
		AccelerateDecelerateInterpolator sAccelerateDecelerate = new AccelerateDecelerateInterpolator();
		
		// The view rises 50 px over 300 ms and falls back over 300 ms, so one hop takes 600 ms.
		com.nineoldandroids.animation.ObjectAnimator w1 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "translationY", new float[] {0f, -50f}).setDuration(300L);
		com.nineoldandroids.animation.ObjectAnimator w2 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "translationY", new float[] {-50f, 0f}).setDuration(300L);
		
		// Squash: height goes to 85% and width to 115% over 200 ms, then both return to 100% over
		// 250 ms.
		com.nineoldandroids.animation.ObjectAnimator h3 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "scaleY", new float[] {0.85f}).setDuration(200L);
		com.nineoldandroids.animation.ObjectAnimator w3 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "scaleX", new float[] {1.15f}).setDuration(200L);
		
		com.nineoldandroids.animation.ObjectAnimator h4 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "scaleY", new float[] {1.0f}).setDuration(250L);
		com.nineoldandroids.animation.ObjectAnimator w4 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "scaleX", new float[] {1.0f}).setDuration(250L);
		
		w4.setInterpolator(sAccelerator);
		
		h4.setInterpolator(sAccelerator);
		h3.setInterpolator(sAccelerateDecelerate);
		w3.setInterpolator(sAccelerateDecelerate);
		
		w2.setInterpolator(sAccelerator);
		w1.setInterpolator(sDecelerator);

		final com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
		set.play(w2).before(w1);
		set.play(w3).after(w2);
		set.play(w3).with(h3);
		set.play(w1).after(w3);
		set.play(w1).with(w4);
		set.play(w4).with(h4);
		
		// Loops the set until it is cancelled
		set.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

			// Cleared in a and set in d. c restarts the set only while it is clear.
			private boolean cancelled = false;
			
			@Override
			public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
				cancelled = false;
			}
			@Override
			public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
			}
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
				if (!cancelled) {
					set.start();
				}
			}
			@Override
			public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
				cancelled = true;
			}
		});
		return set;
	}
	
	public static com.nineoldandroids.animation.ObjectAnimator slideOutRight(View v) {
		// getWidth() is 0 before layout, so at that point the target is 0 and the view does not
		// move.
		return com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "translationX", new float[] {v.getWidth()})
			.setDuration(500L);
	}
	
	public static com.nineoldandroids.animation.ObjectAnimator slideInFromLeft(View v) {
		com.nineoldandroids.animation.ObjectAnimator out = com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "translationX", new float[] {0})
			.setDuration(500L);
		out.setInterpolator(new AccelerateInterpolator());
		return out;
	}
	
	public static com.nineoldandroids.animation.ObjectAnimator fadeOut(View v) {
		// Both endpoints are given, so the fade always starts from alpha 1.
		return com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "alpha", new float[] {1, 0})
				.setDuration(500L);
	}
	
	public static com.nineoldandroids.animation.ObjectAnimator fadeIn(View v) {
		return com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "alpha", new float[] {0, 1})
				.setDuration(500L);
	}
}
