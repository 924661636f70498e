package com.welrerel.play.wordcloud.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Ok/Cancel dialog. It hands the caller's request bundle back unchanged so the listener can tell
 * which request is being answered.
 */
public class ConfirmDialog extends DialogFragment {

	/**
	 * Set through setListener and not kept in the arguments. A dialog that the system recreates
	 * takes the fragment or activity that showed it, where that is a ConfirmListener.
	 */
	ConfirmListener listener;
	
	// Static factory method so we can pass in a message
	public static ConfirmDialog newInstance(String message, Bundle request) {
		ConfirmDialog f = new ConfirmDialog();

		// Supply the message and the request bundle as arguments.
		Bundle args = new Bundle();
		args.putString("c", message);
		args.putBundle("R", request);
		f.setArguments(args);
		
		return f;
	}

	// Create custom dialog for display
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (listener == null && getParentFragment() instanceof ConfirmListener)
			listener = (ConfirmListener) getParentFragment();
		if (listener == null && getActivity() instanceof ConfirmListener)
			listener = (ConfirmListener) getActivity();
		String message = getArguments().getString("c");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				   // The same "R" bundle goes to onConfirm on Ok and to onCancel on Cancel.
				   listener.onConfirm(getArguments().getBundle("R"));
				   dismiss();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onCancel(getArguments().getBundle("R"));
					dismiss();
				}
			});
		
		// Back and outside touches are disabled, so only the two buttons close the dialog.
		builder.setCancelable(false);
		Dialog dialog = builder.create(); 
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}
}
