/*
 * Runs the email and Facebook login form and turns server replies into session updates. Both paths
 * fill the UserSession, disable the form and show a progress toast, then send a request through a
 * SocialApiClient that is built on first use. Email login uses request code 1 and Facebook sign-up
 * uses 7. Errors re-enable the form and show a red toast. On success the session id, user id and
 * decrypted session key are stored and the LoginListener is told. setListener must be called
 * before a reply or a register tap arrives.
 */
package com.welrerel.play.wordcloud.social;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;

import in.impulse.utils.InputValidator;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements SocialApiClient.ResponseListener
{
	Button loginButton, registerButton;
	private EditText emailField, passwordField;
	LoginButton facebookLoginButton;
	SocialApiClient apiClient;
	private LoginListener listener;
	
	public interface LoginListener
	{
		public void onLoggedIn();
		public void onRegisterRequested();
	}
	
	/**
	 * Cancels any toast already on screen so that messages never stack; this one stays 3500 ms or
	 * until it is touched.
	 */
	private void showToast(String message)
	{
		SuperActivityToast.cancelAllSuperActivityToasts();
		SuperActivityToast toast = new SuperActivityToast(getActivity());
		toast.setText(message);
		toast.setDuration(3500);
		toast.setIcon(SuperToast.Icon.Light.INFO, SuperToast.IconPosition.LEFT);
		toast.setBackground(SuperToast.Background.RED);
		toast.setTextColor(Color.WHITE);
		toast.setTouchToDismiss(true);
		toast.show();
	}
	
	/**
	 * Turned off while a request is pending and back on in the failure handler and in every branch
	 * for codes 1 and 7, so the user cannot send a second request in the meantime.
	 */
	private void setFormEnabled(boolean enabled)
	{
		emailField.setEnabled(enabled);
		passwordField.setEnabled(enabled);
		
		registerButton.setEnabled(enabled);
		loginButton.setEnabled(enabled);
		facebookLoginButton.setEnabled(enabled);
	}
	
	/**
	 * Needs the fragment to be attached, because it reads the app's shared request queue; the
	 * client is created once with this fragment as its listener and then reused.
	 */
	private SocialApiClient getApiClient()
	{
		if(apiClient == null)
		{
			AuricApp app = (AuricApp) getActivity().getApplication();
			apiClient = new SocialApiClient(app.getRequestQueue(), this);
		}
		return apiClient;
	}
	
	@Override
	public void onRequestFailed(VolleyError error, int requestCode, int endpoint)
	{
		// For endpoint 7, the facebook sign up, the active facebook session is closed and its
		// token cleared before asking the user to register.
		if(endpoint == 7)
		{
			Session session = Session.getActiveSession();
			if(session != null)
				session.closeAndClearTokenInformation();

			showToast("Oops! We are having trouble with Facebook login. Please register with Word Cloud to play.");
		}
		else
			showToast("Whops! Please check your internet connection and try again.");
		
		// The form is re-enabled whichever endpoint failed, so the user can try again.
		setFormEnabled(true);
	}

	@Override
	public void onServerResponse(SocialApiClient.ServerResponse response, int requestCode)
	{
		Log.e("FragmentLogin", "Response received");
		Log.e("Request code = Request Login", requestCode+" = "+ 1);
		
		// 1 is the login request, 7 the facebook sign up request
		if(requestCode == 1 || requestCode == 7)
		{
			UserSession session = ((AuricApp) getActivity().getApplication()).getSession();
			// Status 9 is an authentication failure and 100 a success; any other status gets a
			// generic message.
			switch(response.status)
			{
				case 9:
					Log.e("Success", "Auth failure");
					showToast("Authentication failed! Please check your email and password.");
					
					// A failed check also closes any open Facebook session, so the next Facebook
					// attempt starts without a stale token.
					Session facebookSession = Session.getActiveSession();
					if(facebookSession != null && ! facebookSession.isClosed())
					{
						Log.e("Session is not closed", "Facebook");
						facebookSession.closeAndClearTokenInformation();
					}

					setFormEnabled(true);
					break;
				case 100:
					Log.e("Success", "Logged in");
					// These setters get false, while the form passes true when it fills the
					// session; email and password are written back from the session's own fields.
					session.setScreenName(response.nick, false);
					session.setEmail(session.email, false);
					session.setPassword(session.password, false);
					session.setSessionId(response.sessionID);
					session.setUserId(response.mID);
					
					// The key material joins the user id, the session id and the status in that
					// order; with user id "42" and session id "ab" it is "42ab100".
					String keyMaterial = session.userId + session.sessionId + response.status;
					AesCipher cipher = new AesCipher("YOUR_PRE_COMMON_KEY", keyMaterial);
					String sessionKey = null;
					// If decryption throws, no session key is stored, but the form is still
					// re-enabled and the listener is still told the user logged in.
					try
					{
						sessionKey = cipher.decrypt(response.sessionKey);
						session.setSessionKey(sessionKey);
					}
					catch(UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}

					setFormEnabled(true);
					listener.onLoggedIn();
					break;
				default:
					Log.e("Success", "Some error");
					showToast("Something went wrong. Try again.");
					
					setFormEnabled(true);
					break;
			}
		}
	}

	@Override
	public void onJsonResponse(JSONObject response, int requestCode, int endpoint)
	{
	}
	
	public void setListener(LoginListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Does nothing unless the fragment is visible. Otherwise it fills the session with the given
	 * profile and sends a Facebook sign-up as request 7. The reply reaches onServerResponse, or
	 * onRequestFailed with endpoint 7 on failure.
	 */
	public void submitLogin(String email, String password,
			String screenName, int dpId)
	{
		if(isVisible() == false)
			return;
		
		SuperToast.cancelAllSuperToasts();
		SuperActivityToast toast = new SuperActivityToast(getActivity(),
				SuperToast.Type.PROGRESS);
		toast.setText("Please wait...");
		toast.setIndeterminate(true);
		toast.setBackground(SuperToast.Background.BLUE);
		toast.setTextColor(Color.WHITE);
		toast.setTouchToDismiss(false);
		toast.show();
		
		setFormEnabled(false);
		
		UserSession session = ((AuricApp) getActivity().getApplication()).getSession();

		session.setEmail(email, true);
		session.setScreenName(screenName, true);
		session.setPassword(password, true);
		session.setDpId(dpId, true);
		
		getApiClient().socialAuth(session, 7);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);

		facebookLoginButton = (LoginButton) rootView.findViewById(R.id.bt_authButton);
		// The Facebook button asks for the basic_info and email read permissions.
		facebookLoginButton.setReadPermissions(Arrays.asList("basic_info", "email"));
		
		loginButton = ((Button) rootView.findViewById(R.id.bt_Login));
		registerButton = ((Button) rootView.findViewById(R.id.bt_Register));
		
		emailField = (EditText)rootView.findViewById(R.id.etEmail);
		passwordField = (EditText)rootView.findViewById(R.id.etPassword);
		
	    return rootView;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserSession player = ((AuricApp)getActivity().getApplication()).getSession();
				// validate inputs
				String emailAddress = InputValidator.validateInput(1,
						emailField, "Invalid email address.");
				String password = InputValidator.validateInput(3,
						passwordField, "Invalid password.");
				// A null from either validator stops here, so the form stays enabled and nothing
				// is sent.
				if(emailAddress == null || password == null)
					return;

				player.setEmail(emailAddress, true);
				player.setPassword(password, true);
				
				SuperToast.cancelAllSuperToasts();
				SuperActivityToast toast = new SuperActivityToast(getActivity(),
						SuperToast.Type.PROGRESS);
				toast.setText("Please wait...");
				toast.setIndeterminate(true);
				toast.setBackground(SuperToast.Background.BLUE);
				toast.setTextColor(Color.WHITE);
				toast.setTouchToDismiss(false);
				toast.show();
				
				setFormEnabled(false);
				
				// Request code 1 routes the reply to the login branch of onServerResponse.
				getApiClient().authenticate(player, 1);
			}
		});
		
		registerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onRegisterRequested();
			}
		});
	}
}
