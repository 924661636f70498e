package com.github.johnpersano.supertoasts.actions;

import android.os.Parcelable;
import android.view.View;

import com.github.johnpersano.supertoasts.util.OnClickWrapper;

/**
 * <code>ToastAction</code> pairs a message with a {@link android.view.View.OnClickListener}
 * and forwards clicks to that listener, so a toast's button can take it as its click wrapper.
 */
public class ToastAction extends OnClickWrapper implements View.OnClickListener {
    
	private final String message;
	private final View.OnClickListener clickListener;
	
	/**
	 * Returns a new <code>ToastAction</code> instance.
	 * 
	 * @param message
	 *          String to display inside of the Toast
	 * @param clickListener
	 *          {@link android.view.View.OnClickListener} that receives the clicks
	 */
	public ToastAction(String message, View.OnClickListener clickListener) {
		
		super(message, null);
		this.message = message;
		this.clickListener = clickListener;
	}
	
	/**
	 * @return String
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Clicks go straight to the listener given at construction. The message plays no part in
	 * handling them.
	 */
	@Override
	public void onClick(View v) {
		clickListener.onClick(v);
	}

	/**
	 * The toast's button click, which goes to the same listener.
	 */
	@Override
	public void onClick(View v, Parcelable token) {
		onClick(v);
	}
}
