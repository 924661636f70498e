/*
 * Shows an untitled message with a single Ok button and, when that button is pressed, hands the
 * Bundle stored in its arguments to the listener's onConfirm. Unlike ConfirmDialogFragment, it has
 * no Cancel button and never falls back to the parent fragment. So setListener has to be called
 * before the button can be pressed.
 */
package com.welrerel.play.wordcloud.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class OkDialogFragment extends DialogFragment {
    ConfirmListener listener;

    public static OkDialogFragment newInstance(final String confirmMessage, Bundle request) {
        OkDialogFragment frag = new OkDialogFragment();
        Bundle args = new Bundle();
        args.putString("c", confirmMessage);
        args.putBundle("R", request);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String confirmMessage = getArguments().getString("c");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Add the buttons
        builder.setMessage(confirmMessage)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        listener.onConfirm(getArguments().getBundle("R"));
                        // Dismissing through the fragment runs only after the listener has
                        // returned.
                        dismiss();
                    }
                });

        // Back-press and outside-touch cancelling are both off, so Ok is the only way out.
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
