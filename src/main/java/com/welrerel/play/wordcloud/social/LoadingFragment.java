/*
 * Runs the startup work behind a spinning loading screen, then hands control back to the host
 * through LoadingCallbacks. onCreate checks Google Play Services once and starts a background
 * task. That task reads the login state from the session, registers for GCM when the state asks
 * for it, and loads sounds and the dictionary. Back on the main thread it either starts a sync or
 * asks for login. The callbacks must be set before the task runs, because its first step reads
 * them.
 */
package com.welrerel.play.wordcloud.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LoadingFragment extends BaseFragment 
{
	ImageView spinner;
	Animation spinAnimation;
	public interface LoadingCallbacks
	{
		public UserSession getUserSession();
		public void startSync();
		public void onLoginRequested();
	}
	LoadingCallbacks callbacks;
	/**
	 * True only when Play Services reported SUCCESS; the background task reads it to decide
	 * whether a GCM id can be fetched.
	 */
	boolean servicesReady;
	
	public void setCallbacks(LoadingCallbacks callbacks) 
	{
		this.callbacks = callbacks;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		servicesReady = checkPlayServices(getActivity());
		new LoadingTask().execute();
	}
	
	/**
	 * Returns true only on SUCCESS. On a recoverable error it shows the system error dialog,
	 * unless the user already cancelled that dialog once; cancelling stores
	 * PLAY_SERVICES_NO_PROMPT so the dialog is not shown again. On any other error, or once that
	 * flag is set, the session's GCM id is set to "0" instead.
	 */
	private static boolean checkPlayServices(final Activity activity) 
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		final PreferenceStore prefs = ((AuricApp)activity.getApplication()).getPreferences();
		if (resultCode != ConnectionResult.SUCCESS) 
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode) && !prefs.getBoolean("PLAY_SERVICES_NO_PROMPT")) 
			{
	            GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
	                        9000, new DialogInterface.OnCancelListener()
	            {
					@Override
					public void onCancel(DialogInterface dialog)
					{
						prefs.putBoolean("PLAY_SERVICES_NO_PROMPT", true);
					}
				}).show();
	        } 
			else 
	        {
				((AuricApp)activity.getApplication()).getSession().setGcmId("0");
	        }
	        return false;
        }
        return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.dialog_loading, container, false);
		spinner = ((ImageView) rootView.findViewById(R.id.sun));
		
		return rootView;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Any toast still on screen is dismissed whenever the loading screen resumes.
		SuperActivityToast.cancelAllSuperActivityToasts();
		// The animation is loaded once and reused; clearing it first restarts the spin from the
		// beginning on each resume.
		if(spinAnimation == null)
			spinAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		spinner.clearAnimation();
		spinner.startAnimation(spinAnimation);
	}

	private class LoadingTask extends AsyncTask<Void, Void, Boolean>
	{
		private final String threadName = "Loading Thread";
		private int state = -1;
		UserSession session;
		
		@Override
		protected Boolean doInBackground(Void... params)
		{
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
			Boolean result = true;
			
			session = callbacks.getUserSession();
			state = session.getLoginState();
			
			// state 0 means nothing more is needed before playing
			while(state != 0)
			{
				switch(state)
				{
					case 1:
						Log.i(threadName, "User registration is needed");
						return false;
					case 2:
						Log.i(threadName, "User authentication is needed");
						return false;
					case 3:
						Log.i(threadName, "GCM Registration is needed");
						String gcmId;
						// Without Play Services no registration id is fetched, and "-1" is stored
						// instead.
						if(servicesReady)
							gcmId = SocialApiClient.getGcmRegistrationId(getActivity().getApplicationContext());
						else
							gcmId = "-1";

						// A null or empty id is replaced by "-1", so the session gets a value
						// either way and the state is reread.
						if(gcmId != null && gcmId.length() != 0)
						{
							Log.e(threadName, gcmId);
							session.setGcmId(gcmId);
							state = session.getLoginState();
						}
						else
						{
							Log.e(threadName, "Invalid GCM ID");
							session.setGcmId("-1");
							state = session.getLoginState();
						}
						break;
					default:
						break;
				}
			}

			// Even with the state at 0, the session may still want an id; one fetch is tried here,
			// and a null or empty result leaves the session unchanged.
			if(session.needsGcmId())
			{
				String gcmId = SocialApiClient.getGcmRegistrationId(getActivity().getApplicationContext());
				if(gcmId != null && gcmId.length() != 0)
					session.setGcmIdAndMarkDirty(gcmId);
			}
			
			// A missing dictionary only produces a toast and a log line; result stays true, so the
			// sync still starts afterwards.
			SoundManager.loadSounds(getActivity().getApplicationContext());
			SoundManager.loadDictionary(getActivity());
			if(SoundManager.dictionary == null)
			{
				// A toast needs a looper, so it is shown from the main thread.
				final Activity activity = getActivity();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity,
								"There is a problem loading the dictionary. Please contact us for help.", Toast.LENGTH_LONG)
							.show();
					}
				});
				Log.i(threadName, "Error loading dicionary.");
			}
				
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
			// The state is read again on the main thread to pick the next step: 1 and 2 request
			// login, 3 finishes the activity, and any other value does nothing.
			state = session.getLoginState();
			
			if(result == false)
			{
				switch(state)
				{
					case 1:
						callbacks.onLoginRequested();
						break;
					case 2:
						callbacks.onLoginRequested();
						break;
					case 3:
						getActivity().finish();
						break;
					default:
						break;
				}
			}
			else
				callbacks.startSync();
		}
	}
}
