package com.welrerel.play.wordcloud.social;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Builds a looping squash-and-bounce on the view, and stores helpers for slide and fade moves.
 * Each helper takes a 500 ms duration.
 */
public class ViewAnimations {

	public static AnimatorSet createBounceAnimation(final View v) {
		DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
		AccelerateInterpolator sAccelerator = new AccelerateInterpolator();
		AccelerateDecelerateInterpolator sAccelerateDecelerate = new AccelerateDecelerateInterpolator();
		
		// The view rises 50 px over 300 ms and falls back over 300 ms, so one hop takes 600 ms.
		ObjectAnimator w1 = ObjectAnimator.ofFloat(v, "translationY", new float[] {0f, -50f}).setDuration(300L);
		ObjectAnimator w2 = ObjectAnimator.ofFloat(v, "translationY", new float[] {-50f, 0f}).setDuration(300L);
		
		// Squash: height goes to 85% and width to 115% over 200 ms, then both return to 100% over
		// 250 ms.
		ObjectAnimator h3 = ObjectAnimator.ofFloat(v, "scaleY", new float[] {0.85f}).setDuration(200L);
		ObjectAnimator w3 = ObjectAnimator.ofFloat(v, "scaleX", new float[] {1.15f}).setDuration(200L);
		
		ObjectAnimator h4 = ObjectAnimator.ofFloat(v, "scaleY", new float[] {1.0f}).setDuration(250L);
		ObjectAnimator w4 = ObjectAnimator.ofFloat(v, "scaleX", new float[] {1.0f}).setDuration(250L);
		
		w4.setInterpolator(sAccelerator);
		
		h4.setInterpolator(sAccelerator);
		h3.setInterpolator(sAccelerateDecelerate);
		w3.setInterpolator(sAccelerateDecelerate);
		
		w2.setInterpolator(sAccelerator);
		w1.setInterpolator(sDecelerator);

		final AnimatorSet set = new AnimatorSet();
		set.play(w2).before(w1);
		set.play(w3).after(w2);
		set.play(w3).with(h3);
		set.play(w1).after(w3);
		set.play(w1).with(w4);
		set.play(w4).with(h4);
		
		// Loops the set until it is cancelled
		set.addListener(new Animator.AnimatorListener() {

			// Cleared in a and set in d. c restarts the set only while it is clear.
			private boolean cancelled = false;
			
			@Override
			public void onAnimationStart(Animator animation) {
				cancelled = false;
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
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
		// getWidth() is 0 before layout, so at that point the target is 0 and the view does not
		// move.
		return ObjectAnimator.ofFloat(v, "translationX", new float[] {v.getWidth()})
			.setDuration(500L);
	}
	
	public static ObjectAnimator slideInFromLeft(View v) {
		ObjectAnimator out = ObjectAnimator.ofFloat(v, "translationX", new float[] {0})
			.setDuration(500L);
		out.setInterpolator(new AccelerateInterpolator());
		return out;
	}
	
	public static ObjectAnimator fadeOut(View v) {
		// Both endpoints are given, so the fade always starts from alpha 1.
		return ObjectAnimator.ofFloat(v, "alpha", new float[] {1, 0})
				.setDuration(500L);
	}
	
	public static ObjectAnimator fadeIn(View v) {
		return ObjectAnimator.ofFloat(v, "alpha", new float[] {0, 1})
				.setDuration(500L);
	}
}
