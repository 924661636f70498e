/*
 * Shows a full-width gallery of every avatar in AvatarCatalog order, in a dialog that cannot be
 * cancelled. Pressing OK reports the id at the selected gallery position to the listener and
 * dismisses the dialog. The listener lives only in a field set by newInstance.
 */
package com.welrerel.play.wordcloud.social;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

public class AvatarPickerDialog extends DialogFragment {

	AvatarSelectListener listener;
	
	// Static factory method so we can pass in the listener
	public static AvatarPickerDialog newInstance(int d, AvatarSelectListener l) {
		AvatarPickerDialog f = new AvatarPickerDialog();

		Bundle args = new Bundle();
		args.putInt("CD", d);
		f.setArguments(args);
		// The listener is not stored in the arguments. A dialog recreated by the system has a null
		// listener until setListener is called again.
		f.setListener(l);

		return f;
	}

	// Create custom dialog for display
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final Dialog dialog = new Dialog(getActivity(), R.style.NoFrame);
		dialog.setContentView(R.layout.dialog_avtar_picker);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// Neither a touch outside nor the back key closes the dialog. Only an explicit dismiss, as
		// in the OK handler, closes it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		AvatarAdapter adapter = new AvatarAdapter(getActivity());
				
		Button okButton = (Button) dialog.findViewById(R.id.bt_dialogDP_OK);

		final Gallery gallery = (Gallery) dialog.findViewById(R.id.gl_DP);
		gallery.setAdapter(adapter);
		
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The adapter counts and orders its items by avatarIds, so the gallery position
				// maps straight to the chosen id. For example, position 17 gives id 0.
				listener.onAvatarSelected(AvatarCatalog.avatarIds[gallery.getSelectedItemPosition()]);
				dismiss();
			}
		});

		return dialog;
	}

	public void setListener(AvatarSelectListener listener) {
		this.listener = listener;
	}

	private class AvatarAdapter extends BaseAdapter {

		Context context;
		
		public AvatarAdapter(Context context) {
			// Only the application context is kept, so the adapter and the shared drawable cache
			// never hold on to the activity.
			this.context = context.getApplicationContext();
		}
		
		public Drawable getDrawable(int index) {
			// The avatar id, not the position, is used as the index into avatarResIds. For
			// example, position 6 holds id 24 and shows avatarResIds[24].
			return AvatarCatalog.getAvatarDrawable(AvatarCatalog.avatarIds[index], context);
		}
		@Override
		public int getCount() {
			return AvatarCatalog.avatarIds.length;
		}

		@Override
		public Object getItem(int position) {
			return getDrawable(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ImageView view;
			if (convertView == null) {
				view = new ImageView(context);
				// Set only when a new view is created, and reused views keep it.
				view.setBackgroundColor(Color.TRANSPARENT);
			} else {
				view = (ImageView) convertView;
			}
			view.setImageDrawable(getDrawable(index));
			return view;
		}
	}
	
	public static interface AvatarSelectListener {
		public void onAvatarSelected(int avatarId);
	}
}
