// Stand-in for the Facebook SDK 3 (com.facebook): a sign-in service that can't be had here.
// A session opens at once for FacebookStandIn.user, and publish permission is granted when asked.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.permissions = Arrays.asList(permissions);
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }
    }

    private static Session activeSession;
    /** Callbacks of the UiLifecycleHelpers alive: they hear of every session's changes. */
    static final List<StatusCallback> helperCallbacks = new ArrayList<StatusCallback>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * Opens at once with basic_info and no login screen, ignoring activity and allowLoginUI, where
     * the real session can show the login UI and opens only once the user agrees.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        if (callback != null)
            session.callbacks.add(callback);
        activeSession = session;
        session.permissions.add("basic_info");
        session.setState(SessionState.OPENED);
        return session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void closeAndClearTokenInformation() {
        permissions.clear();
        setState(SessionState.CLOSED);
    }

    /**
     * Grants whatever is asked with no dialog, where the real session asks the user first.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        permissions.addAll(request.permissions);
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** The callbacks hear of the change on the main thread, after the caller returns. */
    private void setState(final SessionState newState) {
        state = newState;
        final List<StatusCallback> listeners = new ArrayList<StatusCallback>(callbacks);
        listeners.addAll(helperCallbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback listener : listeners)
                    listener.call(Session.this, newState, null);
            }
        });
    }
}
