/*
 * Shows a sign-up form and registers the user through SocialApiClient. onCreateView binds the
 * fields, and onResume attaches the click handlers. Sign-up validates the three fields, stores
 * them in the session, shows a progress toast, disables the form and sends request type 2. Replies
 * arrive through the ResponseListener methods. A status-100 reply stores the session ids and key,
 * then calls onRegistered. Failures, other statuses and JSON replies re-enable the form with a
 * message.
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
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import in.impulse.utils.InputValidator;

public class RegisterFragment extends BaseFragment implements SocialApiClient.ResponseListener{
	public interface RegisterListener {
		void onRegistered();
		void onLoginRequested();
	}

	private RegisterListener listener;
	private Button signUpButton;
	private Button loginButton;
	private EditText emailField;
	private EditText passwordField;
	private EditText nickField;
	
	private SocialApiClient apiClient;
	
	/**
	 * Cancels any showing activity toast, such as the "Registering..." progress one, before
	 * showing a red, tap-to-dismiss message for 3.5 s.
	 */
	private void showToast(String message){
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
	 * The form is disabled while a request is pending. Every failure path re-enables it; the
	 * success path leaves it disabled and hands off to onRegistered.
	 */
	private void setFormEnabled(boolean isEnabled){
		emailField.setEnabled(isEnabled);
		passwordField.setEnabled(isEnabled);
		nickField.setEnabled(isEnabled);
		signUpButton.setEnabled(isEnabled);
		loginButton.setEnabled(isEnabled);
	}
	
	/**
	 * Created lazily on first use, with this fragment as the listener for its replies.
	 */
	private SocialApiClient getApiClient() {
		if(apiClient == null){
			apiClient = new SocialApiClient(((AuricApp)getActivity().getApplication()).getRequestQueue(), this);
		}
		return apiClient;
	}
	
	@Override
    public void onRequestFailed(VolleyError error, int requestType, int endpoint) {
		showToast("Somethin went wrong! Please try again");
		setFormEnabled(true);
		Log.e("Response From Server", "oops error");
    }
	
	@Override
    public void onServerResponse(SocialApiClient.ServerResponse response, int requestType) {
		Log.e("Response From Server", "Server Connected");
		// Only request type 2, the type passed by the sign-up click, is handled; other types do
		// nothing here.
		if (requestType == 2)
		{
			UserSession session = ((AuricApp)getActivity().getApplication()).getSession();
			switch (response.status) {
			case 100://Success
				// The values stored with the flag true at submission are stored again with the
				// flag false now that the server has accepted them.
				session.setEmail(session.email, false);
				session.setPassword(session.password, false);
				session.setScreenName(session.screenName, false);
				session.setSessionId(response.sessionID);
				session.setUserId(response.mID);
				
				// The key is a plain string concatenation. For example, userId 42 and sessionId 7
				// with status 100 give "427100".
				String key = session.userId+""+session.sessionId+response.status;

				AesCipher cipher = new AesCipher("YOUR_SESSION_CIPHER_KEY", key);
				try {
					session.setSessionKey(cipher.decrypt(response.sessionKey));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				listener.onRegistered();
				break;
			case 4://Invalid nick name.
				showToast("Invalid nick name.");
				setFormEnabled(true);
				nickField.requestFocus();
				break;
			case 5://Invalid email address.
				showToast("Invalid email address.");
				setFormEnabled(true);
				emailField.requestFocus();
				break;
			case 6://"Email is already registered."
				showToast("Email is already registered.");
				setFormEnabled(true);
				emailField.requestFocus();
			break;
			case 23://Screen name already taken.
				showToast("Oops! That nickname has already been taken.");
				setFormEnabled(true);
				nickField.requestFocus();
				nickField.setError("Nick unavailable!");
				break;
			default: 
				showToast("Something went wrong! Please try again.");
				setFormEnabled(true);
				break;
			}
		}
	}

	@Override
    public void onJsonResponse(JSONObject response, int requestType, int endpoint) {
		showToast("Somethin went wrong! Please try again");
		setFormEnabled(true);
		Log.e("Response From Server", "oops wrong side");
    }
	
	public void setListener(RegisterListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register, container, false);
		signUpButton = (Button) view.findViewById(R.id.bt_SignUp);
		loginButton = (Button) view.findViewById(R.id.bt_LoginOption);
		emailField = (EditText) view.findViewById(R.id.etEmail);
		passwordField = (EditText) view.findViewById(R.id.etPassword);
		nickField = (EditText) view.findViewById(R.id.etNick);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The handlers are attached on every resume; each time they replace the ones set before.
		signUpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserSession session = ((AuricApp)getActivity().getApplication()).getSession();				
				// All three fields are validated before the null check, so each invalid field is
				// processed even when an earlier one already failed.
				String email = InputValidator.validateInput(1, emailField, "Invalid email address.");
				String password = InputValidator.validateInput(3, passwordField, "Invalid password.");
				String screenName = InputValidator.validateInput(2, nickField, "Invalid screen name.");
				
				if(email != null && password != null && screenName != null){
					// The session is filled before the request because register reads the
					// credentials from it, and the success path stores them again.
					session.setEmail(email, true);
					session.setScreenName(screenName, true);
					session.setPassword(password, true);
					
					SuperToast.cancelAllSuperToasts();
					SuperActivityToast loadToast = new SuperActivityToast(getActivity(), SuperToast.Type.PROGRESS);
					loadToast.setText("Registering...");
					loadToast.setIndeterminate(true);
					loadToast.setBackground(SuperToast.Background.BLUE);
					loadToast.setTextColor(Color.WHITE);
					loadToast.setTouchToDismiss(false);
					loadToast.show();
					
					setFormEnabled(false);
					getApiClient().register(session, 2);
				}
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching to login is left to the host through the listener.
				listener.onLoginRequested();				
			}
		});
	}
}
