/*
 * Holds the login and session fields mirrored in the store, and works out from them which login
 * step comes next. The constructor takes a stored device id, or hashes the platform's ANDROID_ID
 * when none is stored, then loads every field from the store. Setters update memory and, unless
 * simple is true, the store as well. The session key, session id, user id and GCM id setters
 * always write through.
 */
package com.welrerel.play.wordcloud.social;

import android.content.Context;
import android.provider.Settings;

import in.impulse.utils.InputValidator;
import in.impulse.utils.Md5Hasher;

public class UserSession {
	protected String email;
	protected String screenName;
	protected String sessionKey;
	protected String password;
	PreferenceStore store;
	protected int dpId;
	protected String gcmId;
	protected String deviceId;
	protected int version;
	protected String userId;
	protected String sessionId;
	
	public UserSession(PreferenceStore store, Context ctx) {
		this.store = store;
		deviceId = store.getString("DEVICE_ID");
		if(InputValidator.isEmpty(deviceId)) {
			String androidId = Settings.Secure.getString(ctx
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The hashed id is kept only in memory and is not saved under DEVICE_ID here.
			deviceId = Md5Hasher.md5Hex(androidId);
		}
		loadSession();

	}
	
	private boolean isReAuthorizationRequired() {
		// Missing credentials rule out re-authorization. The login state reports those as missing
		// credentials instead.
		if(this.hasMissingCredentials())
			return false;
		if(sessionKey == null || sessionId == null || userId == null)
			return true;
		return false;
	}

	private boolean isGcmIdRegistrationRequired() {
		// A version below 1 also needs registration. setGcmId is the only method shown that sets
		// it to 1.
		return this.gcmId == null || this.version < 1;
	}
	
	protected void loadSession() {
		email = store.getString("EMAIL");
		screenName = store.getString("SCREEN_NAME");
		password = store.getString("PASSWORD");
		sessionKey = store.getString("SESSION_KEY");
		gcmId = store.getString("GCM_ID");
		dpId = store.getInt("DP_ID");
		version = store.getInt("VERSION");
		sessionId = store.getString("SESSION_ID");
		userId = store.getString("USER_ID");
	}

	protected void setDpId(int dpId,boolean simple) {
		this.dpId = dpId;
		if(!simple)
			store.putInt("DP_ID", dpId);
	}

	protected void setGcmId(String gcmId) {
		store.putString("GCM_ID", gcmId);
		store.putInt("VERSION", 1);
		this.gcmId = gcmId;
		this.version = 1;
	}

	protected void setEmail(String email,boolean simple) {
		this.email = email;
		if(!simple)
			store.putString("EMAIL", email);
	}

	protected void setGcmIdAndMarkDirty(String gcmId) {
		setGcmId(gcmId);
		store.putBoolean("DIRTY_GCM", true);
	}

	protected void setScreenName(String screenName,boolean simple) {
		this.screenName = screenName;
		if(!simple)
			store.putString("SCREEN_NAME", screenName);
	}

	protected boolean hasMissingCredentials() {
		return email == null || screenName == null || password == null;
	}

	protected void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
		store.putString("SESSION_KEY", sessionKey);
	}

	protected void setPassword(String password,boolean simple) {
		this.password = password;
		if(!simple)
			store.putString("PASSWORD", password);
	}

	protected boolean needsGcmId() {
		// Besides null, the literal "-1" counts as no id. The registration check behind
		// getLoginState does not treat "-1" that way.
		return gcmId == null || gcmId.equals("-1");
	}

	// 3: GCM registration needed, 1: credentials missing, 2: re-authorization needed, 0: ready
	protected int getLoginState() {
		// The checks run in priority order. GCM registration comes first, then missing email,
		// screen name or password, then a missing session key, session id or user id.
		if(isGcmIdRegistrationRequired())
			return 3;
		return hasMissingCredentials()?1:(isReAuthorizationRequired()?2:0);
	}

	protected void setSessionId(String sessionId) {
		this.sessionId = sessionId;
		store.putString("SESSION_ID", sessionId);
	}

	protected void setUserId(String userId) {
		this.userId = userId;
		store.putString("USER_ID", userId);
	}

}
