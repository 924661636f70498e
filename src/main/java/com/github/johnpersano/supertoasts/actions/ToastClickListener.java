package com.github.johnpersano.supertoasts.actions;

import android.view.View;

/**
 * Receives click events on a toast view.
 */
public interface ToastClickListener {

	/**
	 * Called when the {@link android.view.View} is clicked.
	 * 
	 * @param view
	 *          The {@link android.view.View} that was clicked.
	 */
	public void onToastClick(View view);
}
