/*
 * Shows a titled confirmation dialog with Ok and Cancel and reports the choice to a
 * ConfirmListener. Either way, the listener gets back the Bundle given at creation, so the
 * receiver can tell which request was answered. newInstance puts the message, title and that
 * Bundle in the fragment arguments, which survive recreation. The listener is a plain field, set
 * through setListener or, when still null, taken from the parent fragment, which then has to
 * implement ConfirmListener or the cast throws ClassCastException.
 */
package com.welrerel.play.wordcloud.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment {
    ConfirmListener listener;
    /**
     * Stores the message under "c", the title under "l" and the request under "R". A null dataVal
     * reaches the listener as a null request.
     */
    public static ConfirmDialogFragment newInstance(final String confirmMessage, final String label, Bundle dataVal) {
        ConfirmDialogFragment frag = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("c", confirmMessage);
        args.putString("l", label);
        args.putBundle("R", dataVal);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog that the system recreates has lost its listener: the fragment that showed it
        // answers again.
        if (listener == null)
            listener = (ConfirmListener) getParentFragment();
        // Read once here and captured by both button handlers, so both report the same Bundle.
        final Bundle request = getArguments().getBundle("R");
        String confirmMessage = getArguments().getString("c");
        String label = getArguments().getString("l");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Add the buttons
        builder.setMessage(confirmMessage).setTitle(label)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        listener.onConfirm(request);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel notifies the listener before dismissing, while Ok dismisses
                        // first.
                        listener.onCancel(request);
                        dialog.dismiss();
                    }
                });
        // Turning off both back-press and outside-touch cancelling leaves the two buttons as the
        // only way for the user to close the dialog.
        builder.setCancelable(false);
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
