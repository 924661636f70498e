/*
 * Pairs a message with a ToastClickListener: getMessage returns the message as given, and
 * onToastClick passes the clicked view unchanged to the wrapped listener.
 */
package com.github.johnpersano.supertoasts.actions;

import android.view.View;

/**
 * Holds a message and forwards clicks to another {@link ToastClickListener}.
 */
public class ToastActionItem implements ToastClickListener {

	private String message;
	private ToastClickListener clickListener;

	public ToastActionItem(String message, ToastClickListener clickListener) {
		this.message = message;
		this.clickListener = clickListener;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void onToastClick(View view){
		clickListener.onToastClick(view);
	}
}
