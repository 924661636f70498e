/*
 * Hosts every screen of the game in one fragment holder and acts as the listener for all of them,
 * turning their callbacks into fragment swaps, header animations, analytics hits, Facebook calls
 * and server requests. Server work is queued: sendRequest stores a PendingRequest under a growing
 * id, and flushRequests sends each unsent entry while sessionReady holds, or starts requestLogin
 * when it does not. Replies come back through onJsonResponse, onServerResponse and
 * onRequestFailed, which pick a handler by action. The handlers update GameStore and the fragment
 * in the holder, then drop the entry or clear its sent flag so the next flush retries it. Facebook
 * features store a code in pendingAction before ensureFacebookSession, and onSessionStateChanged
 * replays that code once the session opens. Lifecycle methods resend stored scores on start,
 * listen for local game broadcasts between resume and pause, and run UI steps that were deferred
 * while the activity was in the background.
 */
package com.welrerel.play.wordcloud.social;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nineoldandroids.view.ViewHelper;
import com.chartboost.sdk.Chartboost;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.actions.ToastAction;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Each listener interface is implemented here so the hosted fragments call back into this
 * activity; most screens are created once by a getter and reused afterward.
 */
public class ActivityHome extends FragmentActivity implements SocialApiClient.ResponseListener,
		AvatarPickerDialog.AvatarSelectListener, OpponentSearchFragment.SearchListener, GameHomeFragment.GameListener,
		GameListFragment.GameListListener, GameResultFragment.ResultListener, PostGameStatsFragment.PostGameListener,
		GameFragment.GameListener, SettingsFragment.SettingsListener, StatsFragment.GameStatsSource {

	/**
	 * Static, so ids keep growing for the life of the process and a recreated activity does not
	 * hand out an id that an older request already used.
	 */
	public static int requestSeq = 0;
	/**
	 * Score waiting to go to Facebook. It is static so postScore can read it again when the
	 * session callback replays action 5 after a login or permission prompt; postScore resets it to
	 * 0 only after a successful post.
	 */
	public static int pendingScore = 0;

	private SocialApiClient apiClient;
	/**
	 * Maps request id to its request. An entry stays until its handler removes it; clearing sent
	 * instead leaves it for the next flushRequests. HashMap order is not insertion order, so
	 * queued requests may go out in any order.
	 */
	private Map<Integer, PendingRequest> pendingRequests = new HashMap<Integer, PendingRequest>();
	/**
	 * Starts true so the first requests go out on the session already stored; only requestLogin
	 * sets it false, and only a status-100 login reply sets it back.
	 */
	private boolean sessionReady = true;
	private boolean authInProgress = false;
	/**
	 * Time of the last back press on the game list; a second press within 5000 ms of it closes the
	 * activity.
	 */
	private long lastBackPress = 0L;

	public volatile boolean running = true;

	private GameFragment gameFragment;
	private AchievementsFragment achievementsFragment;
	private GameHomeFragment gameHomeFragment;
	private GameListFragment gameListFragment;
	private OpponentSearchFragment searchFragment;
	private PostGameStatsFragment postGameFragment;
	private StatsFragment statsFragment;
	private SettingsFragment settingsFragment;
	private GameStore gameStore;
	EasyTracker analyticsTracker;

	private TextView scoreView, timerView;
	private ImageView textWordcloudView, rightCloudView, backView, settingsView;
	private FrameLayout rightCloudHolder;

	/**
	 * Set when instance state is saved while GameFragment is in the holder, and cleared in onStart
	 * and onResume; onRoundSaved reads it to avoid a normal commit after the state was saved.
	 */
	boolean gameWasVisible = false;
	/**
	 * When true, onPostResume pops one back stack entry and clears the flag.
	 */
	boolean popPending = false;
	/**
	 * Set when the invite toast cannot be shown at once or the friend picker returns without OK;
	 * onPostResume shows the toast then and clears the flag.
	 */
	boolean showInviteToast = false;

	// Facebook action to resume once the session is open (0 = none)
	int pendingAction = 0;

	HelpThreeFragment helpFragment;

	/**
	 * Given to every Session.openActiveSession call, so each state change of the Facebook session
	 * lands in onSessionStateChanged.
	 */
	Session.StatusCallback sessionCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChanged(session, state, exception);
		}
	};

	/**
	 * Set by the ad listener when the interstitial closes or sends the user out of the app;
	 * onPostResume then shows game home for the result screen's game and clears it.
	 */
	boolean returnToGameHome = false;
	private GameResultFragment resultFragment;
	private InterstitialAd interstitial;

	/**
	 * Reloaded from GameStore in onResume and on invite broadcasts, and handed out by
	 * getPendingChallenges; it is null until the first onResume.
	 */
	private List<WordCloudGame> invitations;

	/**
	 * Reloads the single interstitial after it closes, fails to load or sends the user away, with
	 * a retry delay that grows from one reload to the next; its fields hold that delay across
	 * calls.
	 */
	private AdListener adListener = new AdListener() {

		final String tag = "ADMOB";

		final Handler handler = new Handler();
		final long step = 10000;
		final long maxDelay = 30000;
		// The first retry waits 1 ms; the value lives as long as the listener, so it carries over
		// between closes and failures and is not reset after a successful load.
		long retryDelay = 1;

		@Override
		public void onAdClosed() {
			Log.e(tag, "Ad Closed");
			super.onAdClosed();
			// When the delegate's clicked flag is set, game home is shown at once and the flag is
			// cleared; otherwise the switch waits for onPostResume through returnToGameHome.
			if (chartboostDelegate.clicked) {
				showFragment(getGameHomeFragment(resultFragment.game), false);
				chartboostDelegate.clicked = false;
			} else {
				returnToGameHome = true;
			}
			loadAdWithBackoff();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			Log.e(tag, "Ad Faild to Load");
			super.onAdFailedToLoad(errorCode);
			loadAdWithBackoff();
		}

		@Override
		public void onAdLeftApplication() {
			Log.e(tag, "on Ad Left application");
			super.onAdLeftApplication();
			returnToGameHome = true;
			// Posts the reload to the UI thread; loadAdWithBackoff then schedules on the Handler
			// created with the activity.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadAdWithBackoff();
				}
			});
		}

		@Override
		public void onAdLoaded() {
			Log.e(tag, "Ad Loaded");
			super.onAdLoaded();
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
		}

		// Does nothing while an ad is already loaded; otherwise it schedules loadAd after
		// retryDelay and then grows the delay, so one call schedules at most one load.
		private void loadAdWithBackoff() {
			if (!interstitial.isLoaded()) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						// Skips the load when the activity is finishing, so no request is made for
						// a closing screen.
						if (!isFinishing()) {
							interstitial.loadAd(buildAdRequest());
						}
					}
				}, retryDelay);
				// Trace: 1 ms at first, then 10001, 20001 and 30001; 20001 is still below 30000 so
				// one more step is added, and from 30001 on the step is 0, so later retries all
				// wait 30001 ms.
				retryDelay += (retryDelay >= maxDelay) ? 0 : step;
			}
		}
	};
	/**
	 * Registered as the Chartboost delegate in onCreate; the ad listener reads its clicked flag
	 * when an interstitial closes.
	 */
	protected ChartboostMediationDelegate chartboostDelegate = new ChartboostMediationDelegate();
	private Chartboost chartboost;

	// A server request waiting to be sent; sent marks it as in flight
	public class PendingRequest {
		/**
		 * Selects the client method in flushRequests; the reply carries the request id, which
		 * finds this entry again.
		 */
		protected int action;
		protected Map<String, String> params;
		/**
		 * Set by flushRequests just before the call; handlers clear it to have the next flush
		 * resend. syncScores counts an entry as present whether sent or not.
		 */
		protected boolean sent;

		public PendingRequest(int action, Map<String, String> params) {
			this.action = action;
			this.params = params;
			sent = false;
		}
	}

	/**
	 * Resends every score still in the persistent queue. Scores leave the queue only after the
	 * server accepts them, so a score survives restarts until it is accepted. A score that this
	 * activity already holds as a pending request (same game and round) is not added again.
	 */
	private void syncScores() {
		// Example: a queued score with gID 7 and round 2 is skipped while an action-6 entry with
		// gID 7 and round 2 is in the map; a score for round 3 of the same game is still sent.
		// Each queued score needs both keys, since equals is called on their values.
		scores: for (Map<String, String> score : getGameStore().getScores()) {
			for (PendingRequest request : pendingRequests.values())
				if (request.action == 6 && score.get("gID").equals(request.params.get("gID"))
						&& score.get("round").equals(request.params.get("round")))
					continue scores;
			// sendRequest flushes at once, so with no ready session this starts a login and the
			// score goes out after it succeeds.
			sendRequest(6, score);
		}
	}

	@Override
	public void searchFacebook() {
		// Set before the session check so a login started here replays the search from
		// onSessionStateChanged; reset to 0 when the session is already open.
		pendingAction = 4;
		if (ensureFacebookSession()) {
			pendingAction = 0;
			Set<String> fields = new HashSet<String>();
			// Asks only for the installed field of each friend, joined by commas into the
			// request's fields parameter.
			fields.addAll(Arrays.asList(new String[] { "installed" }));
			Request request = Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {

				@Override
				public void onCompleted(List<GraphUser> friends, Response response) {
					// A null or empty list is reported as a connection error, whether the request
					// failed or simply returned no friends.
					if (friends == null || friends.isEmpty()) {
						showError("Connection error! Please check your internet connection.");
					} else {
						// The reply is asynchronous, so friends are passed on only if the search
						// screen is still in the holder.
						if (getSupportFragmentManager().findFragmentById(R.id.holder) instanceof OpponentSearchFragment)
							searchFragment.onFriendsLoaded(friends, response);
					}
				}
			});
			Bundle parameters = request.getParameters();
			parameters.putString("fields", TextUtils.join(",", fields));
			request.setParameters(parameters);
			request.executeAsync();
		}
	}

	private void inviteFacebookFriend() {
		// Reads the friend list held by the application object; only the first friend in it is
		// invited.
		trackEvent("Friend Match", "Invite", "Facebook", null);
		AuricApp app = (AuricApp) getApplication();
		List<GraphUser> friends = app.friends;
		if (friends == null || friends.isEmpty()) {
			Log.e("onFriendInvited", "Selection is null");
			// If showing the toast throws here, showInviteToast defers it to onPostResume.
			try {
				showInviteFriendsToast();
			} catch (Exception e) {
				showInviteToast = true;
			}

		} else {
			// Three seeds from the game list fragment go along as seed1 to seed3; gameListFragment
			// is set in onCreate, so it is present here.
			int[] seeds = gameListFragment.pickSeeds(3);
			Map<String, String> params = new HashMap<String, String>();
			GraphUser friend = friends.get(0);
			String fbID = friend.getId();
			String name = friend.getFirstName() + " " + friend.getLastName();
			params.put("config", "4");
			params.put("fbID", fbID);
			params.put("seed1", String.valueOf(seeds[0]));
			params.put("seed2", String.valueOf(seeds[1]));
			params.put("seed3", String.valueOf(seeds[2]));
			// Action 10 goes out through requestFriendSocial; its reply is handled by
			// handleGameResponse, where status 105 or 106 stores the new game.
			sendRequest(10, params);
			new AchievementManager(app.getPreferences(), 4).checkChallenge(fbID, name);
			Log.e("onFriendInvited", "Selection is not null");
		}
	}

	@Override
	public void showFacebookInviteDialog() {
		// With no open session the dialog is not shown now; pendingAction 1 lets
		// onSessionStateChanged open it once the login completes.
		if (ensureFacebookSession()) {
			pendingAction = 0;
			Bundle params = new Bundle();
			params.putString("message", "I challenge you to a fast paced game of Word Cloud! Are you up for it?");

			WebDialog requestsDialog = ((WebDialog.Builder) new WebDialog.Builder(this, Session.getActiveSession(),
					"apprequests", params).setOnCompleteListener(new WebDialog.OnCompleteListener() {

				@Override
				public void onComplete(Bundle values, FacebookException error) {
					// A user cancel only shows a message; any other error offers a Retry toast
					// that opens this dialog again.
					if (error != null) {
						if (error instanceof FacebookOperationCanceledException) {
							showError("Request cancelled");
						} else {
							View.OnClickListener retryListener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showFacebookInviteDialog();
								}
							};
							showActionToast("Unable to reach Facebook server.", "Retry",
									SuperToast.Icon.Dark.REFRESH, true, retryListener);
							trackEvent("Friend Match", "Invite", "Facebook", null);
						}
					} else {
						// The dialog returns a request id only when a request was sent, so a
						// missing id is reported as cancelled.
						final String requestId = values.getString("request");
						if (requestId != null) {
							showError("Request sent");
						} else {
							showError("Request cancelled");
						}
					}
				}
			})).build();

			// The flags are set before show so the dialog opens full screen.
			requestsDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestsDialog.show();
		} else {
			pendingAction = 1;
		}

	}

	@Override
	public void openFriendPicker() {
		Intent i = new Intent(this, PickFriendsActivity.class);
		PickFriendsActivity.putPickerExtras(i, null, false, true);
		// Request code 1 comes back in onActivityResult, which invites the picked friend on
		// RESULT_OK.
		startActivityForResult(i, 1);
	}

	/**
	 * The toast's button opens the requests dialog; without an open session pendingAction 2 brings
	 * the toast back after login, and the user taps again.
	 */
	private void showInviteFriendsToast() {
		Log.e("showToastToInviteFriends", "Selection is null");
		showActionToast("Seems like your friends haven't discovered Word Cloud yet. Lets tell them!", "Invite!",
				R.drawable.fb_square_logo, true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle params = new Bundle();

						params.putString("message", "Hey! I challenge you to a fast paced game of Word Cloud! Are you up for it?");
						if (ensureFacebookSession()) {
							pendingAction = 0;
							WebDialog requestsDialog = ((WebDialog.Builder) new WebDialog.Builder(ActivityHome.this,
									Session.getActiveSession(), "apprequests", params)
									.setOnCompleteListener(new WebDialog.OnCompleteListener() {

								@Override
								public void onComplete(Bundle values, FacebookException error) {
									if (error != null) {
										if (error instanceof FacebookOperationCanceledException) {
										}
									}
									// The back stack is popped on every completion, whether the
									// request was sent, cancelled or failed.
									ActivityHome.this.getSupportFragmentManager().popBackStack();
								}
							})).build();

							requestsDialog.setTitle("Invite Friends");
							requestsDialog.getWindow().setFlags(
									WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							requestsDialog.show();
						} else {
							pendingAction = 2;
						}
					}
				});
	}

	/**
	 * Returns true only for an open active session. Otherwise it starts opening one with the login
	 * UI allowed and returns false; the outcome arrives later in sessionCallback, which is why
	 * callers set pendingAction first.
	 */
	private boolean ensureFacebookSession() {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			Session.openActiveSession(this, true, sessionCallback);
			return false;
		}
		return true;
	}

	/**
	 * Created on first use with the application's request queue and this activity as the listener
	 * for every reply.
	 */
	private SocialApiClient getApiClient() {
		if (this.apiClient == null)
			this.apiClient = new SocialApiClient(((AuricApp)getApplication()).getRequestQueue(), this);
		return this.apiClient;
	}

	/**
	 * Created once and reused; the listener is set on each call so the instance reports to this
	 * activity.
	 */
	private OpponentSearchFragment getSearchFragment() {
		if (searchFragment == null) {
			searchFragment = new OpponentSearchFragment();
		}
		searchFragment.setListener(this);
		return searchFragment;
	}

	private SettingsFragment getSettingsFragment() {
		if (settingsFragment == null) {
			settingsFragment = new SettingsFragment();
		}
		settingsFragment.setListener(this);
		return settingsFragment;
	}

	private AchievementsFragment getAchievementsFragment() {
		if (achievementsFragment == null) {
			achievementsFragment = new AchievementsFragment();
		}
		return achievementsFragment;
	}

	private GameListFragment getGameListFragment() {
		if (gameListFragment == null) {
			gameListFragment = new GameListFragment();
		}
		gameListFragment.setListener(this);
		return gameListFragment;
	}

	private HelpThreeFragment getHelpFragment() {

		if (helpFragment == null) {
			helpFragment = new HelpThreeFragment();
		}
		return helpFragment;
	}

	/**
	 * Status 22 marks the Facebook id as not linked and 111 as linked; any other status leaves the
	 * flag as it was. The entry is dropped in all cases, and onResume sends the link again while
	 * the flag stays false.
	 */
	private void updateFbLinkState(int status, int requestCode) {
		PreferenceStore prefs = ((AuricApp) getApplication()).getPreferences();
		pendingRequests.remove(requestCode);
		switch (status) {
		case 22:
			prefs.putBoolean("FB_ID_LINKED", false);
			break;
		case 111:
			prefs.putBoolean("FB_ID_LINKED", true);
			break;
		default:
			break;
		}
	}

	/**
	 * Status 12, which also stands for a reply without a status, shows an error and re-enables the
	 * search controls. Other statuses reach the search screen only while it is visible; the entry
	 * is removed either way.
	 */
	private void handleSearchResponse(int status, int requestCode, JSONObject response) {
		switch (status) {
		case 12:
			showError("Connection error! Please check your internet connection and try again.");
			getSearchFragment().setControlsEnabled(true);
			pendingRequests.remove(requestCode);
			break;
		default:
			pendingRequests.remove(requestCode);
			OpponentSearchFragment fragment = getSearchFragment();
			if (fragment.isVisible())
				fragment.onSearchResult(response, status);
		}
	}

	/**
	 * On an opened state the profile is fetched while LOGGED_IN_FB is unset, then the code in
	 * pendingAction is replayed. The replayed method decides whether pendingAction is cleared;
	 * openFriendPicker leaves it as it is. On a closed state the login flag and the pending action
	 * are cleared.
	 */
	private void onSessionStateChanged(final Session session, SessionState state, Exception exception) {
		final PreferenceStore prefs = ((AuricApp) getApplication()).getPreferences();
		if (state.isOpened()) {
			if (!prefs.getBoolean("LOGGED_IN_FB")) {
				Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						// A null user stores nothing, so LOGGED_IN_FB stays false and the next
						// opened state fetches again.
						if (user == null) {
							return;
						}
						prefs.putString("FB_USER", user.getUsername());
						prefs.putString("FB_USER_ID", user.getId());
						prefs.putBoolean("LOGGED_IN_FB", true);
						// The link request, action 14, is sent only while the account is not
						// linked; its reply goes to updateFbLinkState.
						if (!prefs.getBoolean("FB_ID_LINKED")) {
							Map<String, String> params = new HashMap<String, String>(1);
							params.put("fbID", user.getId());
							sendRequest(14, params);
						}
					}
				});
				request.executeAsync();
			}
			Log.i("Home", "Logged in...");
			switch (pendingAction) {
			case 1:
				showFacebookInviteDialog();
				break;
			case 2:
				showInviteFriendsToast();
				break;
			case 3:
				openFriendPicker();
				break;
			case 4:
				searchFacebook();
				break;
			case 5:
				postScore(ActivityHome.pendingScore);
				break;
			default:
				break;

			}
		} else if (state.isClosed()) {
			// Clearing pendingAction drops whatever was waiting for this session; the toast's
			// button starts a new login.
			prefs.putBoolean("LOGGED_IN_FB", false);
			pendingAction = 0;
			showActionToast("Facebook connection lost.", "Connect", 0, false, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ensureFacebookSession();
				}
			});

		}
	}

	private void showActionToast(final String message, final String action, final int icon,
			final boolean animIcon, final View.OnClickListener listener) {
		// Cancels every SuperToast first so only one toast is on screen. The icon is set only when
		// animIcon is true; the callers that pass icon 0 also pass false.
		SuperToast.cancelAllSuperToasts();
		SuperActivityToast superActivityToast = new SuperActivityToast(this,
				SuperToast.Type.BUTTON);
		superActivityToast.setText(message);
		superActivityToast.setBackground(SuperToast.Background.BLUE);
		superActivityToast.setTextColor(Color.WHITE);
		superActivityToast.setTextSize(18);
		if(animIcon)superActivityToast.setButtonIcon(icon);
		superActivityToast.setButtonText(action);
		// Shown for 4500 ms, and touching the body does not dismiss it, so the button is how the
		// user acts on it.
		superActivityToast.setDuration(4500);
		superActivityToast.setTouchToDismiss(false);
		superActivityToast.setOnClickWrapper(new ToastAction(message, listener));
		superActivityToast.show();
	}

	/**
	 * The fragment is made once; restoreState loads the given game and round data on each call.
	 * onRoundClicked passes nulls here and then calls startSolving.
	 */
	private GameResultFragment getResultFragment(WordCloudGame game, long[] wordIds, char[] letters) {
		if (resultFragment == null) {
			resultFragment = new GameResultFragment();
			resultFragment.setResultListener(this);
		}
		resultFragment.restoreState(game, wordIds, letters);
		return resultFragment;
	}

	/**
	 * Made once; each call loads new result data, and stats may be null.
	 */
	private PostGameStatsFragment getPostGameFragment(WordCloudGame game, String bestWord, int misses, int round, long[] wordIds,
			char[] letters, Bundle stats) {
		if (postGameFragment == null) {
			postGameFragment = new PostGameStatsFragment();
			postGameFragment.setListener(this);
		}
		Log.e("FragmentGameSummary Loader Bundle", stats == null ? "null" : "not null");
		postGameFragment.setResultData(game, bestWord, misses, round, wordIds, letters, stats);
		return postGameFragment;
	}

	/**
	 * Status 11 clears sent and starts a login; the successful login reply flushes and resends the
	 * score. 13 and 103 save the returned game, notify the holder fragment, delete the score from
	 * the persistent queue and drop the entry. Other statuses clear sent so the score is retried
	 * on the next flush.
	 */
	private void handleScoreResponse(JSONObject response, int status, int requestCode) {
		switch (status) {
		case 11:
			pendingRequests.get(requestCode).sent = false;
			requestLogin();
			break;
		case 13:
		case 103:
			GameStore storage = getGameStore();
			WordCloudGame game = WordCloudGame.fromJsonFull(response);
			storage.saveGame(game);
			// The holder fragment must be a BaseFragment, or the cast throws.
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.holder);
			fragment.onGameUpdated(game);
			// The queue row is deleted only after the server accepted the score, which is what
			// lets syncScores resend an unaccepted score after a restart.
			storage.deleteScoreQueue(pendingRequests.get(requestCode));
			pendingRequests.remove(requestCode);
			break;
		default:
			Log.e("Process Score", "Status: " + status);
			pendingRequests.get(requestCode).sent = false;
		}
	}

	private GameHomeFragment getGameHomeFragment(WordCloudGame game) {
		if (gameHomeFragment == null) {
			gameHomeFragment = new GameHomeFragment();
			gameHomeFragment.setListener(this);
		}
		gameHomeFragment.setGame(game);
		return gameHomeFragment;
	}

	/**
	 * Handles replies for actions 5, 9, 10, 12, 13 and 15, and failed requests other than logins,
	 * which arrive as status 12 with a null response. Each case decides whether the entry is
	 * removed, retried or left as sent.
	 */
	private void handleGameResponse(JSONObject response, int status, int requestCode) {
		GameStore store = getGameStore();

		switch (status) {
		// The request is kept with sent cleared while a login starts, so it is resent once
		// authentication succeeds.
		case 11:
			pendingRequests.get(requestCode).sent = false;
			requestLogin();
			break;
		// 100 and 101 store the new game as queued; the list is updated with just that game when
		// it is in the holder.
		case 100:
			pendingRequests.remove(requestCode);
			WordCloudGame game = WordCloudGame.fromJsonCore(response);
			store.saveQueuedGame(game);
			if (getSupportFragmentManager().findFragmentById(R.id.holder) instanceof GameListFragment) {
				List<WordCloudGame> games = new ArrayList<WordCloudGame>();
				games.add(game);
				gameListFragment.updateGames(games);
			}
			break;
		case 101:
			pendingRequests.remove(requestCode);
			game = WordCloudGame.fromJsonCore(response);
			store.saveQueuedGame(game);
			if (getSupportFragmentManager().findFragmentById(R.id.holder) instanceof GameListFragment) {
				List<WordCloudGame> games = new ArrayList<WordCloudGame>();
				games.add(game);
				gameListFragment.updateGames(games);
			}
			break;
		// 102 and 108 save the game and reload the waiting list.
		case 102:
		case 108:
			pendingRequests.remove(requestCode);
			store.saveGame(WordCloudGame.fromJsonBasic(response));
			refreshWaitingGames();
			break;
		// 19 and 109 need nothing beyond dropping the entry.
		case 19:
		case 109:
			pendingRequests.remove(requestCode);
			break;
		// The game is stored as queued only when the search screen or game home is visible, and
		// that screen is then left with popBackStack; otherwise it is not saved here.
		case 105:
		case 106:
			pendingRequests.remove(requestCode);
			game = WordCloudGame.fromJsonCore(response);
			if (getSearchFragment().isVisible()) {
				store.saveQueuedGame(game);
				searchFragment.onInviteSent(game.opponentNick);
				getSupportFragmentManager().popBackStack();
			} else if (gameHomeFragment != null && gameHomeFragment.isVisible()) {
				store.saveQueuedGame(game);
				showToast("Invitation sent to " + game.opponentNick + ".");
				gameHomeFragment.setRematchEnabled(true);
				getSupportFragmentManager().popBackStack();
			}
			Log.e("Rematch", "rematch");
			break;
		// 17 and 18 leave the entry in the map with sent still true, so flushRequests does not
		// send it again; the toast's button opens the friend picker.
		case 17:
		case 18:
			OpponentSearchFragment searchFragment = getSearchFragment();
			if (searchFragment.isVisible()) {
				SuperActivityToast.cancelAllSuperActivityToasts();
				searchFragment.setControlsEnabled(true);
			}
			showActionToast("You have already requested " + response.optString("oNick") + ". How about inviting another friend?", "Ok", R.drawable.fb_square_logo, true, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openFriendPicker();
				}
			});
			break;
		// 110 copies the stored avatar id into the session.
		case 110:
			pendingRequests.remove(requestCode);
			UserSession session = ((AuricApp)getApplication()).getSession();
			session.dpId = session.store.getInt("DP_ID");
			Log.e("DP", "updated");
			break;
		// 16 leaves the entry as sent and offers the Facebook invite dialog.
		case 16:
			showActionToast("Your friend is no longer playing Word Cloud. Invite him/her to play again.", "Ok", R.drawable.fb_square_logo, true, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showFacebookInviteDialog();
				}
			});
			break;
		// Other statuses, including 12 from failures, retry a score update by clearing sent and
		// drop any other request after an error message. The entry must still be in the map, since
		// get is dereferenced directly.
		default:
			if (pendingRequests.get(requestCode).action == 6) {
				pendingRequests.get(requestCode).sent = false;
				break;
			} else {
				showError("Something went wrong. Server is not reachable. Please check your internet connection and try again.");
				pendingRequests.remove(requestCode);
				break;
			}
		}
	}

	private GameFragment getGameFragment(WordCloudGame game) {
		if (gameFragment == null) {
			gameFragment = new GameFragment();
			gameFragment.setListener(this);
		}
		gameFragment.setGame(game);
		return gameFragment;
	}

	/**
	 * Made once on the application's database and shared by every caller in this activity.
	 */
	@Override
	public GameStore getGameStore() {
		if (gameStore == null)
			gameStore = new GameStore(((AuricApp)getApplication()).getDatabase());
		return gameStore;
	}

	public StatsFragment getStatsFragment() {
		if (statsFragment == null)
			statsFragment = new StatsFragment();
		statsFragment.setStatsSource(this);
		return statsFragment;
	}

	@Override
	public int[][] getGameHistory() {
		// Totals from the store feed StatsFragment through GameStatsSource.
		return getGameStore().getScoreTotals();
	}

	/**
	 * A plain request with no extra options; a new one is built for each load.
	 */
	public AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}

	/**
	 * The score and pendingAction 5 are stored before anything else, so a login or permission
	 * prompt can replay the post from onSessionStateChanged. Without publish_actions it asks for
	 * it and stops; a score of 0 or less posts nothing.
	 */
	@Override
	public void postScore(int score) {
		pendingAction = 5;
		ActivityHome.pendingScore = score;
		if (ensureFacebookSession()) {
			Session session = Session.getActiveSession();
			if (!session.getPermissions().contains("publish_actions")) {
				pendingAction = 5;
				requestPublishPermissions(session);
			} else {
				if (ActivityHome.pendingScore > 0) {
					Bundle params = new Bundle();
					params.putString("score", "" + ActivityHome.pendingScore);
					Request.executeBatchAsync(new Request(Session.getActiveSession(), "me/scores", params,
							HttpMethod.POST, new Request.Callback() {
								@Override
								public void onCompleted(Response response) {
									final FacebookRequestError error = response.getError();
									if (error != null) {
										View.OnClickListener retryListener =  new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												postScore(ActivityHome.pendingScore);
											}
										};
										// On error the toast retries with the same stored score,
										// and pendingAction stays 5.
										showActionToast("Something went wrong while posting score to facebook. Try again?", "OK", 0, false, retryListener);
									} else {
										pendingAction = 0;
										pendingScore = 0;
										showToast("Your score has been posted to Facebook.");
									}
								}
							}));
					// The event is tracked when the post starts, before its result is known.
					trackEvent("Game", "Score Submission", "Facebook", null);
				}
			}
		}
	}

	@Override
	public void sendRequest(int action, Map<String, String> params) {
		// Each request gets the next id and is flushed at once; with no ready session it waits in
		// the map while a login starts.
		pendingRequests.put(requestSeq, new PendingRequest(action, params));
		requestSeq++;
		flushRequests();
	}

	@Override
	public void removeGame(long gameId) {
		getGameStore().hideFinishedGame(gameId);
	}

	/**
	 * A failed login ends the login in progress, so the next request that needs the session
	 * starts a new one; it is no entry of the pending map. Every other failure goes through the
	 * game handler with a null response. Status 12 has no case there, so the default branch runs,
	 * and that branch never reads the response.
	 */
	@Override
	public void onRequestFailed(VolleyError error, int requestCode,
			int action) {
		if (action == 1) {
			authInProgress = false;
			showError("Something went wrong. Server is not reachable. Please check your internet connection and try again.");
			return;
		}
		handleGameResponse(null, 12, requestCode);
	}

	@Override
	public void onJsonResponse(JSONObject response, int requestCode, int action) {
		// A reply without a status reads as 12, so handlers treat it like a failed request. An
		// action with no case here leaves its entry untouched.
		int status = response.optInt("status", 12);
		switch (action) {
		case 13:
			handleGameResponse(response, status, requestCode);
			break;
		case 5:
			handleGameResponse(response, status, requestCode);
			Log.e("Getting to right place", "yes");
			break;
		case 6:
			handleScoreResponse(response, status, requestCode);
			break;
		case 9:
		case 15:
			handleGameResponse(response, status, requestCode);
			break;
		case 10:
			handleGameResponse(response, status, requestCode);
			break;
		case 11:
			handleSearchResponse(status, requestCode, response);
			break;
		case 12:
			handleGameResponse(response, status, requestCode);
			break;
		case 14:
			updateFbLinkState(status, requestCode);
			break;
		default:
			break;
		}
	}

	@Override
	public void onServerResponse(SocialApiClient.ServerResponse response, int action) {
		// Only status 100 sets sessionReady. Every login reply clears authInProgress, so a rejected
		// login shows an error and the next request that needs the session starts a new one.
		if (action == 1) {
			// The login result is saved into the application's UserSession, so later requests use
			// the new key, session id and member id.
			UserSession session = ((AuricApp) getApplication()).getSession();
			switch (response.status) {
			case 100:
				Log.e("Success", "Logged in");
				// The nick is stored, and email and password are set again from the session's own
				// values, each with false as second argument.
				session.setScreenName(response.nick, false);
				session.setEmail(session.email, false);
				session.setPassword(session.password, false);
				// The key comes encrypted, as it does for the login screen.
				try {
					// The cipher is built from the member id, session id and status joined as
					// text. An encoding exception is only printed, so the key stays as
					// requestLogin left it while sessionReady still becomes true.
					session.setSessionKey(new AesCipher("YOUR_PRE_COMMON_KEY", response.mID + response.sessionID + response.status).decrypt(response.sessionKey));
				} catch (java.io.UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				session.setSessionId(response.sessionID);
				session.setUserId(response.mID);
				sessionReady = true;
				break;
			case 9:
				showError("Authentication failed! Please check your email and password.");
				break;
			default:
				showError("There was a problem authenticating with the server. Please login again.");
				break;
			}
			authInProgress = false;
		}
		// Any reply, for any action, flushes the queue while the session is ready, so requests
		// added meanwhile go out without another trigger.
		if (sessionReady)
			flushRequests();
	}

	@Override
	public void showError(final String text) {
		// Cancels all activity toasts first; the error toast is red, stays 3500 ms and is
		// dismissed by touch.
		SuperActivityToast.cancelAllSuperActivityToasts();
		SuperActivityToast superActivityToast = new SuperActivityToast(this);
		superActivityToast.setText(text);
		superActivityToast.setDuration(3500);
		superActivityToast.setIcon(SuperToast.Icon.Light.INFO,
				SuperToast.IconPosition.LEFT);
		superActivityToast.setBackground(SuperToast.Background.RED);
		superActivityToast.setTextColor(Color.WHITE);
		superActivityToast.setTouchToDismiss(true);
		superActivityToast.show();
	}

	void requestPublishPermissions(Session session) {
		// A null session asks for nothing. Request code 10 is routed in onActivityResult back to
		// the active session.
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this,
					"publish_actions").setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(10);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	@Override
	public void showScore(String score, String bestWord) {
		scoreView.setText(score);
	}

	@Override
	public void setTimerText(String text) {
		timerView.setText(text);
	}

	@Override
	public void onHelpRequested() {
		showFragment(getHelpFragment(), true);
	}

	public void trackEvent(String category, String action, String label, Long value) {
		// Sends one event hit; the value may be null.
		getAnalyticsTracker().send(MapBuilder.createEvent(category, action, label, value).build());
	}

	public void showToast(String text) {
		// Same pattern as showError, but green and shown for 2750 ms.
		SuperActivityToast.cancelAllSuperActivityToasts();
		SuperActivityToast superActivityToast = new SuperActivityToast(this);
		superActivityToast.setText(text); 
		superActivityToast.setDuration(2750);
		superActivityToast.setIcon(SuperToast.Icon.Light.INFO,
				SuperToast.IconPosition.LEFT);
		superActivityToast.setBackground(SuperToast.Background.GREEN);
		superActivityToast.setTextColor(Color.WHITE);
		superActivityToast.setTouchToDismiss(true);
		superActivityToast.show();
	}

	@Override
	public void onAvatarSelected(int avatar) {
		// The avatar is saved locally before the server call, so onResume stops showing the picker
		// even if the request does not reach the server.
		PreferenceStore store = ((AuricApp) getApplication()).getPreferences();
		((AuricApp) getApplication()).getSession().setDpId(avatar, false);
		store.putBoolean("IS_DP_SET", true);
		store.putInt("DP_ID", avatar);
		Map<String, String> params = new HashMap<String, String>();
		params.put("dpID", String.valueOf(avatar));
		sendRequest(4, params);
	}

	@Override
	public void onScoresReady(Map<String, String> score) {
		// Stored in the persistent queue before sending, so a score whose request fails stays
		// there; syncScores resends it on the next start and handleScoreResponse deletes it once
		// accepted.
		getGameStore().insertScore(score);
		sendRequest(6, score);
	}

	@Override
	public void searchFor(String email) {
		trackEvent("Friend Match", "Search", "Word Cloud", null);
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("email", email);
		// Action 11 goes out through searchUser; its reply is handled by handleSearchResponse.
		sendRequest(11, params);
	}

	@Override
	public void onInviteUser(long uid) {
		trackEvent("Friend Match", "Invite", "Word Cloud", null);
		Map<String, String> params = new HashMap<String, String>(1);
		int[] seeds = gameListFragment.pickSeeds(3);
		params.put("config", "4");
		params.put("oID", String.valueOf(uid));
		params.put("seed1", String.valueOf(seeds[0]));
		params.put("seed2", String.valueOf(seeds[1]));
		params.put("seed3", String.valueOf(seeds[2]));
		// Action 9 goes out through requestFriend; the reply lands in handleGameResponse.
		sendRequest(9, params);
	}

	@Override
	public void onRematch(long uid, String nick, int dp) {
		trackEvent("Friend Match", "Invite", "Word Cloud", null);
		Map<String, String> params = new HashMap<String, String>(1);
		int[] seeds = gameListFragment.pickSeeds(3);
		params.put("config", "4");
		params.put("oID", String.valueOf(uid));
		params.put("oNick", String.valueOf(nick));
		params.put("oDP", String.valueOf(dp));
		params.put("seed1", String.valueOf(seeds[0]));
		params.put("seed2", String.valueOf(seeds[1]));
		params.put("seed3", String.valueOf(seeds[2]));
		// Action 15 goes out through rematch; status 105 or 106 in handleGameResponse then
		// re-enables rematch on game home.
		sendRequest(15, params);
	}

	@Override
	public void onGameStarted() {
		// The cloud button is disabled during play; fadeToSettingsIcon, showBackIcon and
		// onPostGameStatsShown enable it again.
		rightCloudView.setEnabled(false);
		ObjectAnimator rightCloudHide = ViewAnimations.slideOutRight(rightCloudHolder);
		ObjectAnimator scoreShow = ViewAnimations.fadeIn(timerView);
		AnimatorSet showSet = new AnimatorSet();
		scoreView.setText("");
		timerView.setText("");
		// The timer fades in only after the cloud has slid out.
		showSet.play(scoreShow).after(rightCloudHide);
		showSet.start();
		// Set to 0 right after start so the timer stays hidden until its delayed fade begins,
		// while the score shows at once.
		ViewHelper.setAlpha(timerView, 0.0f);
		ViewHelper.setAlpha(scoreView, 1.0f);
		scoreView.setVisibility(View.VISIBLE);
		timerView.setVisibility(View.VISIBLE);
		showSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator anim) {

			}

			@Override
			public void onAnimationEnd(Animator anim) {
				scoreView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator anim) {

			}

			@Override
			public void onAnimationStart(Animator anim) {

			}
		});
	}

	@Override
	public void onGameStopped() {
		// Timer and score fade out together and the cloud slides back in after them; when the set
		// ends the logo returns and both texts become invisible.
		backView.setVisibility(View.GONE);
		ObjectAnimator rightCloudShow = ViewAnimations.slideInFromLeft(rightCloudHolder);
		ObjectAnimator timerHide = ViewAnimations.fadeOut(timerView);
		ObjectAnimator scoreHide = ViewAnimations.fadeOut(scoreView);
		AnimatorSet hideSet = new AnimatorSet();
		hideSet.play(timerHide).before(rightCloudShow);
		hideSet.play(scoreHide).with(timerHide);
		hideSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator anim) {

			}

			@Override
			public void onAnimationRepeat(Animator anim) {

			}

			@Override
			public void onAnimationEnd(Animator anim) {
				textWordcloudView.setVisibility(View.VISIBLE);
				scoreView.setVisibility(View.INVISIBLE);
				timerView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator anim) {

			}
		});
		hideSet.start();
	}

	@Override
	public void onResultClosed() {
		// A ready ad is shown and the switch to game home then happens through the ad listener;
		// otherwise game home opens now. resultFragment must already exist.
		if (interstitial.isLoaded()) {
			Log.e("Interstitial Loaded", "Showing ad");
			interstitial.show();
		} else {
			Log.e("Interstitial Not Loaded", "switching GameHome");
			showFragment(getGameHomeFragment(resultFragment.game), false);
			trackScreen("Game Home");
		}
	}

	@Override
	public void showAchievements() {
		// Swaps the settings icon for the back icon while the screen is pushed onto the back
		// stack.
		fadeToBackIcon();
		trackScreen("Acheivements");
		showFragment(getAchievementsFragment(), true);
	}

	public void openAchievementDetails(Bundle arguments) {
		AchievementDetailsFragment fragment = new AchievementDetailsFragment();
		fragment.setArguments(arguments);
		showFragment(fragment, true);
		showBackIcon();
	}

	public void showAchievementDetails(String[] titles, String[] descriptions,
			int progress, int goal) {
		showFragment(AchievementDetailsFragment.newInstance(titles, descriptions, goal, progress), true);
	}

	@Override
	public void showStats() {
		fadeToBackIcon();
		showFragment(getStatsFragment(), true);
		trackScreen("Stats");
	}

	@Override
	public void showFriendSearch() {
		fadeToBackIcon();
		showFragment(getSearchFragment(), true);
		trackScreen("Friend Search");
	}

	@Override
	public List<WordCloudGame> getPendingChallenges() {
		return invitations;
	}

	@Override
	public void openGame(WordCloudGame game) {
		fadeToBackIcon();
		showFragment(getGameHomeFragment(game), true);
	}

	@Override
	public void onRoundClicked(WordCloudGame game, int index) {
		trackScreen("Games Solution");
		// The fragment is reset with nulls and then told which game and round to solve.
		GameResultFragment fragment = getResultFragment(null, null, null);
		fragment.startSolving(game, index);
		showFragment(fragment, false);
	}

	@Override
	public void onProceed(WordCloudGame game, long[] wordIds, char[] letters) {
		trackScreen("Games Solution");
		showFragment(getResultFragment(game, wordIds, letters), false);
		showBackIcon();
	}

	@Override
	public void onRoundSaved(WordCloudGame game, String bestWord, int misses, int round, long[] wordIds, char[] letters,
			Bundle stats) {
		// Played flags are refreshed before saving, so the stored game reflects the finished
		// round.
		game.refreshPlayedFlags();
		getGameStore().saveGame(game);
		// A plain commit after onSaveInstanceState throws IllegalStateException; when the game
		// screen was showing at that point, the list replaces it with commitAllowingStateLoss
		// instead of the post-game screen.
		if (gameWasVisible && !getGameListFragment().isVisible()) {
			// state was already saved, so the game list is committed without a back stack entry
			getSupportFragmentManager().beginTransaction().replace(R.id.holder, getGameListFragment()).commitAllowingStateLoss();
		} else {
			showFragment(getPostGameFragment(game, bestWord, misses, round, wordIds, letters, stats), false);
		}
	}

	@Override
	public void onPlayGame(WordCloudGame game) {
		// The logo is hidden during play and shown again when onGameStopped's animation ends.
		textWordcloudView.setVisibility(View.GONE);
		trackScreen("Games");
		showFragment(getGameFragment(game), false);
	}

	@Override
	public void fadeToSettingsIcon() {
		rightCloudView.setEnabled(true);
		// If the back icon shows, it fades out first and the visibilities swap when that fade
		// ends; otherwise only the settings icon fades in.
		if (backView.getVisibility() == View.VISIBLE) {
			Animator hideAnimator = ObjectAnimator.ofFloat(backView, "alpha", 1.0f, 0.0f).setDuration(500L);
			ObjectAnimator showAnimator = ObjectAnimator.ofFloat(settingsView, "alpha", 0.0f, 1.0f).setDuration(500L);
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.play(hideAnimator).before(showAnimator);
			hideAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					settingsView.setVisibility(View.VISIBLE);
					backView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationStart(Animator animation) {

				}
			});
			animatorSet.start();
		} else {
			ObjectAnimator.ofFloat(settingsView, "alpha", 0.0f, 1.0f).setDuration(500L).start();
		}
	}


	public void trackScreen(String screenName) {
		EasyTracker tracker = getAnalyticsTracker();
		// The screen name is set on the tracker itself, so it also applies to later hits until the
		// next trackScreen.
		tracker.set("&cd", screenName);
		tracker.send(MapBuilder.createAppView().build());
	}

	void showFragment(Fragment fragment, boolean flipFragment) {
		// A flip adds a back stack entry, so back returns to the previous screen; the other path
		// replaces the screen with no entry to return to.
		if (flipFragment) {
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_top, R.anim.out_to_top,
					R.anim.in_from_top, R.anim.out_to_top).
					replace(R.id.holder, fragment).
					addToBackStack(null).
					commit();
		} else {
			getSupportFragmentManager().beginTransaction().
					setCustomAnimations(R.anim.drop_down, R.anim.pull_up,
					R.anim.drop_down, R.anim.pull_up).
					replace(R.id.holder, fragment).
					commit();
		}
		// Each screen change also tries to send queued requests, or starts a login when the
		// session is not ready.
		flushRequests();
	}

	public EasyTracker getAnalyticsTracker() {
		if (analyticsTracker == null)
			analyticsTracker = EasyTracker.getInstance(this);
		return analyticsTracker;
	}

	protected void fadeToBackIcon() {
		// The settings icon fades out first and the back icon fades in after it; the visibilities
		// swap when the first fade ends.
		Animator fadeSettingsAnimator = ObjectAnimator.ofFloat(settingsView, "alpha", 1.0f, 0.0f).setDuration(500L);
		ObjectAnimator fadeBackAnimator = ObjectAnimator.ofFloat(backView, "alpha", 0.0f, 1.0f).setDuration(500L);
		fadeSettingsAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				settingsView.setVisibility(View.GONE);
				backView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationStart(Animator animation) {

			}
		});

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(fadeBackAnimator).after(fadeSettingsAnimator);
		animatorSet.start();
	}

	protected void showBackIcon() {
		Animator fadeBackInAnimator = ObjectAnimator.ofFloat(backView, "alpha", 0.0f, 1.0f).setDuration(500L);
		// Made visible at alpha 0 before the fade starts, so it does not flash fully opaque.
		backView.setVisibility(View.VISIBLE);
		ViewHelper.setAlpha(backView, 0.0f);
		rightCloudView.setEnabled(true);
		fadeBackInAnimator.start();
	}

	public void onPostGameStatsShown() {
		// The back icon fades out and is hidden when the fade ends, and the cloud button is
		// enabled again.
		Animator fadeBackAnimator = ObjectAnimator.ofFloat(backView, "alpha", 1.0f, 0.0f).setDuration(500L);
		fadeBackAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				backView.setVisibility(View.GONE);
				backView.clearAnimation();
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
		backView.setVisibility(View.VISIBLE);
		rightCloudView.setEnabled(true);
		fadeBackAnimator.start();
	}

	/**
	 * authInProgress stops a second authenticate call while one is running; the login's reply
	 * clears it. sessionReady stays false, holding every queued request, until onServerResponse
	 * sees status 100 for action 1.
	 */
	public void requestLogin() {
		if (authInProgress) return;

		sessionReady = false;
		authInProgress = true;
		UserSession session = ((AuricApp) getApplication()).getSession();
		// The old key is cleared before authenticating; the reply with action 1 arrives in
		// onServerResponse, a failure in onRequestFailed.
		session.setSessionKey(null);
		getApiClient().authenticate(session, 1);
	}

	public void flushRequests() {
		UserSession session = ((AuricApp)getApplication()).getSession();
		// Each entry with sent clear is marked sent before its call, so a later flush before the
		// reply does not send it twice; an action with no case here is marked sent yet no call is
		// made.
		if (sessionReady) {
			for (int reqId : pendingRequests.keySet()) {
				PendingRequest request = pendingRequests.get(reqId);
				if (!request.sent) {
					request.sent = true;
					switch (request.action) {
					case 4:
						getApiClient().setDp(session, request.params, reqId);
						break;
					case 5:
						getApiClient().newGame(session, request.params, reqId);
						break;
					case 6:
						getApiClient().updateScore(session, request.params, reqId);
						break;
					case 9:
						getApiClient().requestFriend(session, request.params, reqId);
						break;
					case 10:
						getApiClient().requestFriendSocial(session, request.params, reqId);
						break;
					case 11:
						getApiClient().searchUser(session, request.params, reqId);
						break;
					case 12:
						getApiClient().invite(session, request.params, reqId);
						break;
					case 14:
						getApiClient().setFb(session, request.params, reqId);
						break;
					case 15:
						getApiClient().rematch(session, request.params, reqId);
						break;
					default:
					}
				}
			}
		} else {
			// requestLogin returns at once while a login is running, so repeated flushes start
			// only one login.
			requestLogin();
		}
	}

	@Override
	public void refreshWaitingGames() {
		List<WordCloudGame> games = getGameStore().getAllGames();
		// The lists are refreshed only once the list fragment exists.
		if (gameListFragment != null) {
			gameListFragment.updateGames(games);
		}
	}

	@Override
	public void refreshReadyGames() {
		List<WordCloudGame> games = getGameStore().getQueuedGames();
		if (gameListFragment != null)
			gameListFragment.updateGames(games);
	}

	@Override
	public void refreshFinishedGames() {
		List<WordCloudGame> games = getGameStore().getVisibleFinishedGames();
		if (gameListFragment != null)
			gameListFragment.updateGames(games);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("Request Code", String.valueOf(requestCode));
		Log.e("Result Code", String.valueOf(resultCode));
		Log.e("Intent data", (data == null ? "null" : data.toString()));
		// Case 10 falls through, so both the publish-permission result and the next case's code
		// are handed to the active Facebook session.
		switch (requestCode) {
		case 10:
			Log.e("Case", "10");
		case 64206:
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			break;
		// The friend picker returns here; OK invites the picked friend, anything else defers the
		// invite toast to onPostResume.
		case 1:
			if (resultCode == RESULT_OK) {
				inviteFacebookFriend();
			} else {
				showInviteToast = true;
			}
			break;
		default:
			Log.e("onActivity Result", "default");
		}
	}

	@Override
	public void onBackPressed() {
		// Chartboost gets the back press first; when its call returns true nothing else happens.
		if(!chartboost.onBackPressed()) {
			Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.holder);

			// Back is ignored while the avatar picker is the holder's fragment.
			if(currentFragment instanceof AvatarPickerDialog)
				return;

			// A BaseFragment returning false lets the stack pop; one returning true gets the exit
			// check, which acts only on the game list. Other fragments ignore back.
			if (currentFragment instanceof BaseFragment) {

				if (!((BaseFragment) currentFragment).onBackPressed()) {
					Log.e("Home", "popBackStack");
					getSupportFragmentManager().popBackStack();
				} else {
					if(gameListFragment.isVisible()) {
						// Example: a press 3000 ms after the last one finishes the activity; one
						// 6000 ms after shows the toast again and restarts the 5000 ms window.
						if(System.currentTimeMillis() - lastBackPress < 5000) {
							finish();
						} else {
							lastBackPress = System.currentTimeMillis();
							showToast("Press 'back' again to exit Word Cloud.");
						}
					}
				}
			}
		}
	}

	/**
	 * The interstitial is created and loaded only once. On a fresh start the list is shown. After
	 * recreation, the list reference is re-taken from the restored fragments and gets this
	 * activity as its listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("Home", "onCreate Activity");
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_home);
		// Restores the toasts saved in onSaveInstanceState.
		SuperActivityToast.onRestoreState(savedInstanceState, this);
		scoreView = (TextView) findViewById(R.id.tv_score);
		timerView = (TextView) findViewById(R.id.tv_timer);
		textWordcloudView = (ImageView) findViewById(R.id.iv_text_wordcloud);
		rightCloudView = (ImageView) findViewById(R.id.iv_right_cloud);
		backView = (ImageView) findViewById(R.id.iv_back);
		settingsView = (ImageView) findViewById(R.id.iv_settings);
		rightCloudHolder = (FrameLayout) findViewById(R.id.fl_rightCloudHolder);
		chartboost = MediationHelper.getChartboost(this);
		chartboost.getPreferences().setDelegate(chartboostDelegate);
		rightCloudView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// From the game list the cloud opens settings; on any other screen it acts as
				// back.
				if (gameListFragment.isVisible()) {
					fadeToBackIcon();
					showFragment(getSettingsFragment(), true);
				} else {
					onBackPressed();
				}
			}
		});
		if (interstitial == null) {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.AdMobID));
			interstitial.setAdListener(adListener);
			interstitial.loadAd(buildAdRequest());
		}
		if (savedInstanceState == null) {
			gameListFragment = getGameListFragment();
			showFragment(gameListFragment, false);
		} else {
			// The list may be in the holder or under another screen on the back stack.
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment instanceof GameListFragment) {
					gameListFragment = (GameListFragment) fragment;
				}
			}
			// Sets this activity as the list's listener; when no list was restored it creates a
			// new one that is not shown.
			getGameListFragment();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("Home", "onDestroy Activity");
		// The shared sound pool is released and nulled; onResume reloads sounds when SoundManager
		// reports them not ready.
		SoundManager.soundPool.release();
		SoundManager.soundPool = null;
		MediationHelper.onDestroy(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("Home", "onPause Activity");
		SuperActivityToast.cancelAllSuperActivityToasts();
		((AuricApp) getApplication()).getPreferences().putBoolean("APP_ON", false);
		// Broadcasts sent while paused are not handled; onResume registers the receiver again.
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(notificationReceiver);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		Log.e("Home", "onPostResume Activity");
		// Fragment changes deferred while the activity was in the background run here, once state
		// can be changed again.
		if (popPending) {
			getSupportFragmentManager().popBackStack();
			popPending = false;
		}
		if (showInviteToast) {
			showInviteFriendsToast();
			showInviteToast = false;
		}
		if (returnToGameHome) {
			showFragment(getGameHomeFragment(resultFragment.game), false);
			returnToGameHome = false;
		}
	}

	/**
	 * Shows a non-cancelable avatar picker until one is set, retries the account link, clears all
	 * notifications, and registers the receiver that onPause unregisters. It also reloads
	 * invitations for getPendingChallenges.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e("Home", "onResume Activity");
		// Cleared on each resume, since state saved before this point no longer blocks commits.
		gameWasVisible = false;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if (SoundManager.isSoundNotReady()) {
			SoundManager.loadDictionary(getApplication());
			SoundManager.loadSounds(getApplicationContext());
		}
		PreferenceStore store = ((AuricApp) getApplication()).getPreferences();
		store.putBoolean("APP_ON", true);
		// Shown on each resume until an avatar is picked, and it cannot be cancelled.
		if (!store.getBoolean("IS_DP_SET")) {
			AvatarPickerDialog dialog = AvatarPickerDialog.newInstance(0, this);
			dialog.setCancelable(false);
			dialog.show(getSupportFragmentManager(), "avtar");
		}
		// Retries the Facebook link while logged in but not linked, using the stored id.
		if (store.getBoolean("LOGGED_IN_FB") && !store.getBoolean("FB_ID_LINKED")) {
			Map<String, String> params = new HashMap<String, String>(1);
			params.put("fbID", store.getString("FB_USER_ID"));
			sendRequest(14, params);
		}
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// All notifications of the app are cleared once the home screen is in front.
		notificationManager.cancelAll();
		if (notificationReceiver == null)
			notificationReceiver = new NotificationReceiver();
		// Listens for local broadcasts with the action FILTER, handled by NotificationReceiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("FILTER"));
		invitations = getGameStore().getInvitations();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		Log.e("Home", "onSaveInstanceState Activity");
		super.onSaveInstanceState(outState);
		SuperActivityToast.onSaveState(outState);
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.holder);
		// Only the game screen sets the flag; other screens leave it as it was.
		if (f instanceof GameFragment) {
			gameWasVisible = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("Home", "onStart Activity");
		gameWasVisible = false;
		MediationHelper.onStart(this);
		EasyTracker.getInstance(this)
				.activityStart(this);
		// Resends each score still in the persistent queue on every start.
		syncScores();
		((AuricApp) getApplication()).getPreferences().putBoolean("APP_ON", true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("Home", "onStop Activity");

		MediationHelper.onStop(this);
		EasyTracker.getInstance(this)
				.activityStop(this);
	}

	private NotificationReceiver notificationReceiver;

	/**
	 * Handles local game broadcasts: ACTION picks the step, gID names the game and is 0 when
	 * missing, and GSTATUS, default 1, picks the table for updates.
	 */
	private class NotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int action = intent.getIntExtra("ACTION", 0);
			Log.e("Sending notification", "notification is being received");
			long gameID = intent.getLongExtra("gID", 0);
			int type = intent.getIntExtra("GSTATUS", 1);
			switch (action) {
			// 102 and 108 reload the waiting list, delete the queued copy of the game and reload
			// the ready list.
			case 102:
			case 108:
				Log.e("Sending notification", "notification is being processed");
				refreshWaitingGames();
				GameStore storage = getGameStore();
				storage.deleteQueuedGame(gameID);
				ActivityHome.this.refreshReadyGames();
				break;
			case 103:
				WordCloudGame game;
				// GSTATUS 3 reads the game from the finished games, any other value from the
				// active ones; the holder fragment must be a BaseFragment.
				if (type == 3)
					game = getGameStore().getFinishedGame(gameID);
				else
					game = getGameStore().getGame(gameID);
				BaseFragment fragment = (BaseFragment) ActivityHome.this.getSupportFragmentManager().findFragmentById(R.id.holder);
				fragment.onGameUpdated(game);
				break;
			// 105 and 106 reload invitations and show the next challenge when the list is in the
			// holder.
			case 105:
			case 106:
				Log.e("Invite", "Received");
				invitations = getGameStore().getInvitations();
				if (ActivityHome.this.getSupportFragmentManager().findFragmentById(R.id.holder) instanceof GameListFragment) {
					Log.e("Fragment ", "notified");
					gameListFragment.showNextChallenge();
				}
				break;
			// 1000 reloads all three lists when the game list is in the holder; other actions are
			// ignored.
			case 1000:
				if (ActivityHome.this.getSupportFragmentManager().findFragmentById(R.id.holder) instanceof GameListFragment) {
					refreshFinishedGames();
					refreshReadyGames();
					refreshWaitingGames();
				}
				break;

			}

		}
	}

}
