/*
 * Runs the settings screen: the account label, an avatar gallery, toggles for sound effects and
 * alert sounds, and help and licence buttons. onCreateView binds the views and the gallery
 * adapter, and onResume then fills them from the app's PreferenceStore and attaches every click
 * and selection listener, so the views must exist before each resume. The avatar choice is held in
 * selectedDpId and reported to the SettingsListener only on back press, and only when it differs
 * from the stored id. Each toggle click writes the inverted preference and refreshes its label and
 * icon.
 */
package com.welrerel.play.wordcloud.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SettingsFragment extends BaseFragment {

    /**
     * Host callbacks; setListener must be called before the help button or back press reach them,
     * since both call the listener directly.
     */
    public interface SettingsListener{
    	public void onHelpRequested();
    	public void onAvatarSelected(int avatarId);
    }
    
    TextView emailText;
    TextView soundStatusText;
    TextView notificationStatusText;
    Gallery dpGallery;
    GalleryAdapter dpAdapter;
    ImageButton soundsButton;
    ImageButton notificationButton;
    ImageButton helpButton;
    ImageButton licenseButton;
    /**
     * Avatar id currently chosen in the gallery; starts equal to savedDpId on each resume.
     */
    int selectedDpId;
    /**
     * Avatar id read from the DP_ID preference on resume, used to tell whether the choice changed.
     */
    int savedDpId;
    SettingsListener listener;
    
    public void setListener(SettingsListener listener){
    	this.listener = listener;
    }
    
    
    /**
     * Maps gallery positions to AvatarCatalog.avatarIds in array order, so position i shows
     * avatarIds[i] and the item id is just the position.
     */
    private class GalleryAdapter extends BaseAdapter{
		Context context;
		public GalleryAdapter(Context context){
			// Keeps the application context rather than the activity passed in.
			this.context = context.getApplicationContext();
		}
		
		public Drawable getDrawable(int position) {
			return AvatarCatalog.getAvatarDrawable(AvatarCatalog.avatarIds[position], context);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv;
			// Reuses a recycled view when the gallery supplies one; only newly created views get
			// the transparent background.
			if(convertView == null){
				iv = new ImageView(context);
				iv.setBackgroundColor(Color.TRANSPARENT);
			}else{
				iv = (ImageView) convertView;
			}
			iv.setImageDrawable(getDrawable(position));
			return iv;
		}
		
    }
    
    /**
     * Changes only the label and icon; the NOTIFICATION_DISABLED preference is written by the
     * click handler.
     */
    private void updateNotificationState(boolean state){
    	if(state){
    		notificationStatusText.setText("Alert Sound Enabled");
    		notificationButton.setImageResource(R.drawable.ic_notification_on);
    	}else{
    		notificationStatusText.setText("Alert Sound Disabled");
    		notificationButton.setImageResource(R.drawable.ic_notification_off);
    	}
    }
    
    /**
     * Besides the label and icon, sets the static SoundManager.soundEnabled flag.
     */
    private void updateSoundState(boolean state){
    	if(state){
    		soundStatusText.setText("Sounds FX Enabled");
    		soundsButton.setImageResource(R.drawable.ic_sound_on);
    		SoundManager.soundEnabled = true;
    	}else{
    		soundStatusText.setText("Sounds FX Disabled");
    		soundsButton.setImageResource(R.drawable.ic_sound_off);
    		SoundManager.soundEnabled = false;
    	}
    }
    
    
    /**
     * Reads the raw resource line by line and ends each line with '\n'; for example "a\r\nb"
     * becomes "a\nb\n". Returns null if reading fails.
     */
    public static String readRawText(Context con, int rawResId) {
		InputStream is = con.getResources().openRawResource(rawResId);
		InputStreamReader in = new InputStreamReader(is);
		String line;
		StringBuilder text = new StringBuilder();
		// Closing the reader closes the resource stream too.
		try (BufferedReader buf = new BufferedReader(in)) {
			while ((line = buf.readLine()) != null)
				text.append(line).append('\n');
		} catch (IOException e) {
			return null;
		}
		return text.toString();
	}
    
    /**
     * Builds a cancelable dialog that shows the attribution text; the OK button only dismisses it.
     */
    private void showLicenses() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.view_license, null);
		TextView t = (TextView) view.findViewById(R.id.tv_license);
		t.setText(readRawText(getActivity(), R.raw.attribution));
		builder.setTitle("Open-source licences")
				.setView(view)
				.setCancelable(true)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		soundsButton = (ImageButton)rootView.findViewById(R.id.bt_settings_sounds);
		notificationButton = (ImageButton)rootView.findViewById(R.id.bt_settings_notfications);
		licenseButton = (ImageButton)rootView.findViewById(R.id.bt_settings_license);
		helpButton = (ImageButton)rootView.findViewById(R.id.bt_settings_help);
		emailText = (TextView)rootView.findViewById(R.id.tv_email);
		soundStatusText = (TextView)rootView.findViewById(R.id.tv_settings_sounds_status);
		notificationStatusText = (TextView)rootView.findViewById(R.id.tv_settings_notification_status);
		dpGallery = (Gallery)rootView.findViewById(R.id.gl_DP);
		dpAdapter = new GalleryAdapter(getActivity());
		dpGallery.setAdapter(dpAdapter);
		return rootView;
	}

	
	@Override
	public boolean onBackPressed(){
		// For example, with saved id 3 and selected id 3 the listener is not called; with selected
		// id 5 it receives 5.
		if(savedDpId != selectedDpId){
			listener.onAvatarSelected(selectedDpId);
		}
		return super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Captured as final so the listeners below can read and write the same store after
		// onResume returns.
		final PreferenceStore savedData = ((AuricApp)getActivity().getApplication()).getPreferences();
		if(savedData.getBoolean("LOGGED_IN_FB")){
			emailText.setText(savedData.getString("SCREEN_NAME")+" (via Facebook)");
		}else{
			emailText.setText(savedData.getString("EMAIL"));
		}
		savedDpId = savedData.getInt("DP_ID");
		selectedDpId = savedDpId;
		// Moves the gallery to the stored avatar's index with animation.
		int index = AvatarCatalog.indexOfAvatarId(savedDpId);
		dpGallery.setSelection(index, true);
		// The stored flag means disabled, so it is inverted to give the enabled state.
		updateNotificationState(!savedData.getBoolean("NOTIFICATION_DISABLED"));
		// the SOUND preference is true while sound effects are switched off
		updateSoundState(!savedData.getBoolean("SOUND"));
		dpGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Turns the gallery position back into an avatar id through the same array the
				// adapter uses.
				selectedDpId = AvatarCatalog.avatarIds[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Reverts to the avatar stored in preferences, which is read again here, not to
				// selectedDpId.
				dpGallery.setSelection(AvatarCatalog.indexOfAvatarId(savedData.getInt("DP_ID")), false);
			}
			
		});
		
		// Listeners are set on every resume; each setOnClickListener call replaces the previous
		// one.
		licenseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLicenses();
			}
		});
		
		soundsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// SOUND true means effects are off, so a click in that state turns them on and
				// stores false, and the reverse otherwise.
				if(savedData.getBoolean("SOUND")){
					updateSoundState(true);
					savedData.putBoolean("SOUND", false);
					return;
				}else{
					updateSoundState(false);
					savedData.putBoolean("SOUND", true);
					return;
				}
			}
		});
		
		notificationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same toggle pattern as sound: a stored true means alerts are off, so the click
				// re-enables them.
				if(savedData.getBoolean("NOTIFICATION_DISABLED")){
					savedData.putBoolean("NOTIFICATION_DISABLED", false);
					updateNotificationState(true);
					return;
				}else{
					updateNotificationState(false);
					savedData.putBoolean("NOTIFICATION_DISABLED", true);
					return;
				}
			}
		});
		
		helpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onHelpRequested();
			}
		});
	}
}
