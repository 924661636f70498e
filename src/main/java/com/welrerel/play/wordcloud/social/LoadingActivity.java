/*
 * Runs the startup flow: a license screen until it has been agreed to, then a loading fragment
 * that syncs with the server, with login and register fragments swapped into the same holder. A
 * Facebook session, tracked through UiLifecycleHelper, can log the user in with details derived
 * from their Facebook account. Server replies come back through the response-listener methods,
 * where the status field picks the next step. On a good sync the stored games are replaced and the
 * home activity is started. The paused and pendingError flags hold back a network-error dialog
 * until the activity is resumed.
 */
package com.welrerel.play.wordcloud.social;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.github.johnpersano.supertoasts.SuperToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadingActivity extends FragmentActivity implements SocialApiClient.ResponseListener, ConfirmListener,
		LoadingFragment.LoadingCallbacks,
		LoginFragment.LoginListener,
		RegisterFragment.RegisterListener{

	
	
	/**
	 * Created in onCreate and given every lifecycle call below, so Facebook session changes reach
	 * statusCallback.
	 */
	private UiLifecycleHelper fbHelper;
	/**
	 * Set in onPause and cleared in onResume, so onRequestFailed knows whether it may show a
	 * dialog.
	 */
	boolean paused;
	/**
	 * Records a failure that arrived while paused; onResume replays it.
	 */
	boolean pendingError;

	LoadingFragment mainFragment;
	private LoginFragment loginFragment;
	private RegisterFragment signupFragment;
	
	private SocialApiClient apiClient;
	private GameStore gameStore;
	
	/**
	 * Passes each Facebook session change to onSessionStateChanged.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	onSessionStateChanged(session, state, exception);
        }
    };
	
    /**
     * A null or empty array gives an empty list, and entries that are not objects are skipped, so
     * [{..}, 5, {..}] gives two games. Each object is read with fromJsonCore.
     */
    public static ArrayList<WordCloudGame> parseQueueInfos(JSONArray ref){
		
		ArrayList<WordCloudGame> ret = new ArrayList<WordCloudGame>();
		
		if(ref != null) {
			int gamesCount = ref.length();
			if(gamesCount != 0){				
				JSONObject gameData;
				for(int i = 0; i < gamesCount; i++){
					gameData = ref.optJSONObject(i);
					if(gameData != null){
						ret.add(WordCloudGame.fromJsonCore(gameData));
					}
				}			
			}
		}
				
		return ret;
	}
	
	private void onSessionStateChanged(final Session session, SessionState state, Exception exception){
		
		// The session is reloaded before its login state is read, so the check below sees stored
		// values.
		UserSession userSession = getUserSession();
		userSession.loadSession();
		int loginState = userSession.getLoginState();
		
		
		// Details are only fetched for an open session while the login state is neither 3 nor 0.
		if(state.isOpened() && loginState != 3 && loginState != 0){		
			// Fetch the Facebook user's details and log in with them
			Request.newMeRequest(session, new Request.GraphUserCallback() {
							
				@Override
				public void onCompleted(GraphUser user, Response response) {
					// A failed request (no network, an expired token) gives no user.
					if (user == null)
						return;
					//user is detected at this point
					String name = user.getFirstName();
					Object email = user.getProperty("email");
					String emailText = email == null ? null : email.toString();
					// The password comes from the Facebook id, e.g. id 42 gives "fb@42".
					String password = "fb@" + user.getId();
					// A blank first name falls back to the username.
					name = name.trim().length() == 0 ? user.getUsername().toString() : name;
					
					if ((emailText == null) || emailText.equals("null")) {
						emailText = user.getUsername() + "@facebook.com";
	    			}
	    			
	    			// A session that opens before the login screen exists leaves the login to that
	    			// screen's Facebook button.
	    			if (loginFragment != null)
	    				loginFragment.submitLogin(emailText, password, name, 0);
	    			
	    			PreferenceStore store = ((AuricApp)getApplication()).getPreferences();
	    			store.putString("FB_USER", user.getUsername());
	    			store.putString("FB_USER_ID", user.getId());
	    			
	    			if(!store.getBoolean("LOGGED_IN_FB")){
	    				store.putBoolean("LOGGED_IN_FB", true);
	    			}
				}
			}).executeAsync();
			
		} else if(state.isClosed()) {
		}
	}
	
	/**
	 * Same as parseQueueInfos, but each object is read with fromJsonFull.
	 */
	public static ArrayList<WordCloudGame> parseGameInfos(JSONArray ref){
		
		ArrayList<WordCloudGame> ret = new ArrayList<WordCloudGame>();
		
		if(ref != null) {
			int gamesCount = ref.length();
			if(gamesCount != 0){				
				JSONObject gameData;
				for(int i = 0; i < gamesCount; i++){
					gameData = ref.optJSONObject(i);
					if(gameData != null){
						ret.add(WordCloudGame.fromJsonFull(gameData));
					}
				}			
			}
		}
				
		return ret;
	}
	
    /**
     * The fragment getters each build their fragment once and wire its listener, so later calls
     * reuse the same instance.
     */
    private RegisterFragment getSignupFragment(){
    	
    	if(signupFragment == null){
    		signupFragment = new RegisterFragment();
    		signupFragment.setListener(this);
    	}
    	
    	return signupFragment;
    }
    
    private LoginFragment getLoginFragment(){
    	
    	if(loginFragment == null){
    		loginFragment = new LoginFragment();
    		loginFragment.setListener(this);
    	}
    	
    	return loginFragment;
    }
    
    private LoadingFragment getMainFragment(){
    	
    	if(mainFragment == null){
    		mainFragment = new LoadingFragment();
    		mainFragment.setCallbacks(this);
    	}
    	
    	return mainFragment;
    }
    
    private SocialApiClient getApiClient(){
    	
    	if(apiClient == null){
    		// This activity receives every response from the client.
    		apiClient = new SocialApiClient(((AuricApp)getApplication()).getRequestQueue(), this);
    	}
    	
    	return apiClient;
    }
    
    private GameStore getGameStore(){
    	if(gameStore == null){
    		gameStore = new GameStore(((AuricApp)getApplication()).getDatabase());
    	}
    	
    	return gameStore;
    }
    
	@Override
	public UserSession getUserSession() {
		return ((AuricApp)getApplication()).getSession();
	}

	/**
	 * ACTION 1 retries the sync. ACTION 2 opens the app's store page and closes this screen.
	 */
	@Override
	public void onConfirm(Bundle passbackData) {
		switch (passbackData.getInt("ACTION")) {
		case 1:
			startSync();
			break;
		case 2:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.welrerel.play.wordcloud.social")));
			finish();
			break;
		default:
			break;
		}
		
	}

	/**
	 * While paused, only the flag is set. onResume calls back in with a null error and zeros,
	 * which this method does not read. The dialog carries ACTION 1, so confirming it retries the
	 * sync.
	 */
	@Override
	public void onRequestFailed(VolleyError error, int requestId, int endpoint) {
		if(paused){
			pendingError = true;
		} else {
			Bundle passbackData = new Bundle();
			passbackData.putInt("ACTION", 1);
			ConfirmDialog dialog = ConfirmDialog.newInstance(
					"Network error! Please check your internet connection and try again.",
					passbackData);
			dialog.setListener(this);
			dialog.show(getSupportFragmentManager(), "no io");
			pendingError = false;
		}
		
	}

	@Override
	public void onServerResponse(SocialApiClient.ServerResponse response, int requestId) {
		
	}

	@Override
	public void onJsonResponse(JSONObject body, int requestId, int endpoint) {
		
		((AuricApp)getApplication()).getRequestQueue().getCache().clear();
		
		// A body without a status is treated as 12 and shows the network-error dialog.
		int status = body.optInt("status", 12);
		
		switch (status) {
		// Drops the session key, closes the Facebook session and clears its token, then shows the
		// login screen.
		case 11:
			UserSession player = getUserSession();
			player.setSessionKey(null);
			Session session = Session.getActiveSession();
	        if (session != null && !session.isClosed()) {
	            session.closeAndClearTokenInformation();
	        }
			showFragment(getLoginFragment());
			break;
		case 12:
			Bundle passbackData = new Bundle();
			passbackData.putInt("ACTION", 1);
			ConfirmDialog dialog = ConfirmDialog.newInstance(
					"Network error! Please check your internet connection and try again.",
					passbackData);
			dialog.setListener(this);
			dialog.show(getSupportFragmentManager(), "no io");
			break;
		// Asks for an update; confirming with ACTION 2 opens the store page.
		case 3:
			Bundle updateRequest = new Bundle();
			updateRequest.putInt("ACTION", 2);
			OkDialogFragment updateDialog = OkDialogFragment.newInstance(
					"A new version is available for download. Please update to continue playing.",
					updateRequest);
			updateDialog.setListener(this);
			updateDialog.show(getSupportFragmentManager(), "NV");
			break;
		case 107:
			
			PreferenceStore prefs = ((AuricApp)getApplication()).getPreferences();
			if(prefs.getBoolean("DIRTY_GCM")){
				prefs.putBoolean("DIRTY_GCM", false);
			}
			
			// Any version other than 3 shows the update dialog instead of storing games.
			int version = body.optInt("v");
			if(version != 3){
				//Show new version notification!
				Bundle versionRequest = new Bundle();
				versionRequest.putInt("ACTION", 2);
				OkDialogFragment versionDialog = OkDialogFragment.newInstance(
						"A new version is available for download. Please update to continue playing.",
						versionRequest);
				versionDialog.setListener(this);
				versionDialog.show(getSupportFragmentManager(), "NV");
			} else {
				
				JSONArray queInfo = body.optJSONArray("queInfo");
				JSONArray inviteInfo = body.optJSONArray("invites");
				JSONArray gamesInfo = body.optJSONArray("gamesInfo");
				JSONArray finishedInfo = body.optJSONArray("fgamesInfo");
				
				
				// Queued games and invites are read with the core parser; running and finished
				// games are read with the full parser.
				ArrayList<WordCloudGame> queuedGames = parseQueueInfos(queInfo);
				ArrayList<WordCloudGame> pendingGames = parseQueueInfos(inviteInfo);
				ArrayList<WordCloudGame> runningGames = parseGameInfos(gamesInfo);
				ArrayList<WordCloudGame> closedGames = parseGameInfos(finishedInfo);
				
				// Replace the stored games with the server's state in one transaction
				GameStore db = getGameStore();
				db.db.beginTransaction();
				db.deleteAllGames();
				db.deleteAllQueuedGames();
				db.deleteAllInvitations();
				
				for (WordCloudGame info : queuedGames) {
					db.saveQueuedGame(info);
				}
				
				for(WordCloudGame info : closedGames){
					db.saveFinishedGame(info);
				}
				
				for(WordCloudGame info : pendingGames){
					db.saveInvitation(info, 0);
				}
				
				for(WordCloudGame info : runningGames){
					db.saveGame(info);
				}
				
				// Marks the deletes and saves as successful so that endTransaction commits them
				// together.
				db.db.setTransactionSuccessful();
				db.db.endTransaction();
				
				
				startActivity(new Intent(this, ActivityHome.class));
				// The home activity is started now, and this activity finishes 20 ms later on the
				// main thread.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
						
					}
				}, 20L);
			}
			
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onRegisterRequested() {
		showFragment(getSignupFragment());		
	}
	
	@Override
	public void onLoginRequested(){
		showFragment(getLoginFragment());
	}

	/**
	 * Every action ends in finish, so cancelling any dialog closes this screen.
	 */
	@Override
	public void onCancel(Bundle passbackData) {
		switch (passbackData.getInt("ACTION")) {
		case 1:
			finish();
			break;
		case 2:
			finish();
		default:
			break;
		}
		finish();
	}

	/**
	 * The transaction is not added to the back stack, so Back leaves the activity rather than
	 * returning to the previous fragment.
	 */
	void showFragment(Fragment fragment){
		
		// Replace the holder's content with animated transitions
		getSupportFragmentManager()
			.beginTransaction()
			.setCustomAnimations(R.anim.drop_down, R.anim.pull_up, R.anim.drop_down, R.anim.pull_up)
			.replace(R.id.holder, fragment)
			.commit();
	}

	@Override
	public void startSync() {
		getApiClient().syncAll(getUserSession(), 8);		
	}

	@Override
	public void onLoggedIn() {
		showFragment(getMainFragment());
		
	}

	/**
	 * After registration, a two-second toast is shown and the app goes straight to the home
	 * activity without a sync.
	 */
	@Override
	public void onRegistered() {
		
		SuperToast toast = new SuperToast(getApplicationContext());
		toast.setText("Registration successful!");
		toast.setTextColor(Color.WHITE);
		toast.setDuration(2000);
		toast.setBackground(SuperToast.Background.GREEN);
		toast.show();
		
		startActivity(new Intent(this, ActivityHome.class));
		finish();		
	}

	
	/**
	 * Saves the agreement so that onCreate skips the license screen on later launches.
	 */
	public void onLicenseAgreed(){
		((AuricApp)getApplication()).getPreferences().putBoolean("LICENSE_AGREED", true);
		showFragment(getMainFragment());
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Facebook helper handle the login result, which then reaches statusCallback.
        fbHelper.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        
        fbHelper = new UiLifecycleHelper(this, statusCallback);        
        fbHelper.onCreate(savedInstanceState);
        
        // The first fragment is added, not replaced, because the holder starts empty.
        if(((AuricApp)getApplication()).getPreferences().getBoolean("LICENSE_AGREED")){
        	showFragment(getMainFragment());
        } else {
        	getSupportFragmentManager().beginTransaction().add(R.id.holder, new LicenseFragment()).commit();
        }
        
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	fbHelper.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        fbHelper.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the replay below, so onRequestFailed shows the dialog instead of setting
        // the flag again.
        paused = false;
        fbHelper.onResume();
        
        if(pendingError){
        	onRequestFailed(null, 0, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fbHelper.onSaveInstanceState(outState);
    }

}
