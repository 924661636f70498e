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

	public static com.a.a.c createBounceAnimation(final View v) {
		DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
		AccelerateInterpolator sAccelerator = new AccelerateInterpolator();
		AccelerateDecelerateInterpolator sAccelerateDecelerate = new AccelerateDecelerateInterpolator();
		
		// The view rises 50 px over 300 ms and falls back over 300 ms, so one hop takes 600 ms.
		com.a.a.i w1 = com.a.a.i.a(v, "translationY", new float[] {0f, -50f}).a(300L);
		com.a.a.i w2 = com.a.a.i.a(v, "translationY", new float[] {-50f, 0f}).a(300L);
		
		// Squash: height goes to 85% and width to 115% over 200 ms, then both return to 100% over
		// 250 ms.
		com.a.a.i h3 = com.a.a.i.a(v, "scaleY", new float[] {0.85f}).a(200L);
		com.a.a.i w3 = com.a.a.i.a(v, "scaleX", new float[] {1.15f}).a(200L);
		
		com.a.a.i h4 = com.a.a.i.a(v, "scaleY", new float[] {1.0f}).a(250L);
		com.a.a.i w4 = com.a.a.i.a(v, "scaleX", new float[] {1.0f}).a(250L);
		
		w4.a(sAccelerator);
		
		h4.a(sAccelerator);
		h3.a(sAccelerateDecelerate);
		w3.a(sAccelerateDecelerate);
		
		w2.a(sAccelerator);
		w1.a(sDecelerator);

		final com.a.a.c set = new com.a.a.c();
		set.a(w2).b(w1);
		set.a(w3).c(w2);
		set.a(w3).a(h3);
		set.a(w1).c(w3);
		set.a(w1).a(w4);
		set.a(w4).a(h4);
		
		// Loops the set until it is cancelled
		set.a(new com.a.a.a.a_2() {

			// Cleared in a and set in d. c restarts the set only while it is clear.
			private boolean cancelled = false;
			
			@Override
			public void a(com.a.a.a animation) {
				cancelled = false;
			}
			@Override
			public void b(com.a.a.a animation) {
			}
			@Override
			public void c(com.a.a.a animation) {
				if (!cancelled) {
					set.a();
				}
			}
			@Override
			public void d(com.a.a.a animation) {
				cancelled = true;
			}
		});
		return set;
	}
	
	public static com.a.a.i slideOutRight(View v) {
		// getWidth() is 0 before layout, so at that point the target is 0 and the view does not
		// move.
		return com.a.a.i.a(v, "translationX", new float[] {v.getWidth()})
			.a(500L);
	}
	
	public static com.a.a.i slideInFromLeft(View v) {
		com.a.a.i out = com.a.a.i.a(v, "translationX", new float[] {0})
			.a(500L);
		out.a(new AccelerateInterpolator());
		return out;
	}
	
	public static com.a.a.i fadeOut(View v) {
		// Both endpoints are given, so the fade always starts from alpha 1.
		return com.a.a.i.a(v, "alpha", new float[] {1, 0})
				.a(500L);
	}
	
	public static com.a.a.i fadeIn(View v) {
		return com.a.a.i.a(v, "alpha", new float[] {0, 1})
				.a(500L);
	}
}
