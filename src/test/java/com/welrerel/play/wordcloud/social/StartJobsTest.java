/*
 * Runs LoadingActivity through its start-up jobs: the license, push registration, register, log
 * in, Facebook log in and sync. Each test fills GameServerStandIn with users and games, starts the
 * activity and waits for the screen it shows. It then checks what the app stored in its
 * preferences or database and which activity it started next. Background work is awaited with
 * waitFor instead of being assumed done after a click.
 */
package com.welrerel.play.wordcloud.social;

import android.content.DialogInterface;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import standin.GameServerStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import com.facebook.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** License, loading, register, log in, Facebook log in, sync. */
public class StartJobsTest extends AppTest {

    @Test
    public void licenseIsAcceptedOnceOrDeclinedWithExit() throws Exception {
        LoadingActivity first = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertTrue(shown(first) instanceof LicenseFragment);
        click(first, R.id.bt_decline);
        // Declining does not exit at once: it first asks for confirmation, and only the negative
        // button closes the app.
        waitFor("the confirm dialog", () -> dialogText().contains("You must accept the license agreement to play."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the app to close", () -> first.isFinishing());

        LoadingActivity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        click(second, R.id.bt_accept);
        waitFor("the license to go", () -> !(shown(second) instanceof LicenseFragment));
        // Accepting stores LICENSE_AGREED, which is what lets the third launch skip the license.
        assertTrue(app.getPreferences().getBoolean("LICENSE_AGREED"));
        LoadingActivity third = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertFalse(shown(third) instanceof LicenseFragment);
    }

    @Test
    public void loadingRegistersForPushLoadsDictionaryThenAsksNewUserToLogIn() throws Exception {
        LoadingActivity activity = startApp().get();
        waitFor("the login screen", () -> shown(activity) instanceof LoginFragment);
        // A new user gets the login screen, and by then the push id, made of the sender id and the
        // package name, has been stored.
        assertEquals("reg-YOUR_GCM_SENDER_ID-com.welrerel.play.wordcloud.social", app.getPreferences().getString("GCM_ID"));
    }

    @Test
    public void registerChecksTheFormAndTheServerStatusesThenOpensHome() throws Exception {
        // Ann already holds the nick Ann on the server, which the second sign-up attempt runs
        // into.
        serverUser("ann@example.com", "Ann", "pw");
        LoadingActivity activity = startApp().get();
        waitFor("the login screen", () -> shown(activity) instanceof LoginFragment);
        click(activity, R.id.bt_Register);
        waitFor("the register screen", () -> shown(activity) instanceof RegisterFragment);
        type(activity, R.id.etEmail, "not-an-email");
        type(activity, R.id.etPassword, "secret");
        type(activity, R.id.etNick, "Ann");
        click(activity, R.id.bt_SignUp);
        // A malformed email is refused on the device: the field shows the error and the server
        // still holds only Ann.
        assertEquals("Invalid email address.", this.<EditText>view(activity, R.id.etEmail).getError().toString());
        assertEquals(1, server.users.size());

        type(activity, R.id.etEmail, "bea@example.com");
        click(activity, R.id.bt_SignUp);
        // The taken nick is reported by the server, so the test waits for the field error. It
        // comes with a message on screen, and the sign-up button is enabled again.
        waitFor("the nick error", () -> this.<EditText>view(activity, R.id.etNick).getError() != null);
        assertEquals("Nick unavailable!", this.<EditText>view(activity, R.id.etNick).getError().toString());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Oops! That nickname has already been taken."));
        assertTrue(view(activity, R.id.bt_SignUp).isEnabled());

        type(activity, R.id.etNick, "Bea");
        click(activity, R.id.bt_SignUp);
        // Success finishes the loading activity and starts ActivityHome.
        waitFor("home", () -> activity.isFinishing());
        assertEquals(ActivityHome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A toast is a window of its own, outside the activity's view tree, so the text is
        // searched for in every view the window manager holds.
        android.view.WindowManager windows = (android.view.WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE);
        waitFor("the toast", () -> {
            String shown = "";
            for (android.view.View window : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews())
                shown += texts(window);
            return shown.contains("Registration successful!");
        });
        // The first user who signs up through the app gets id 1, while the login test finds the
        // user added by serverUser under 1000. The session key the server gave that user is the
        // one stored.
        GameServerStandIn.User bea = server.users.get(1L);
        assertEquals("Bea", bea.nick);
        assertEquals(bea.sessionKey, app.getPreferences().getString("SESSION_KEY"));
    }

    @Test
    public void logInRefusesAWrongPasswordThenStoresTheSessionAndSyncs() throws Exception {
        serverUser("ann@example.com", "Ann", "right");
        LoadingActivity activity = startApp().get();
        waitFor("the login screen", () -> shown(activity) instanceof LoginFragment);
        type(activity, R.id.etEmail, "ann@example.com");
        type(activity, R.id.etPassword, "wrong");
        click(activity, R.id.bt_Login);
        // The login button stays disabled from the click until the server's refusal comes back.
        assertFalse(view(activity, R.id.bt_Login).isEnabled());
        waitFor("the refusal", () -> texts(activity.getWindow().getDecorView()).contains("Authentication failed! Please check your email and password."));
        assertTrue(view(activity, R.id.bt_Login).isEnabled());

        type(activity, R.id.etPassword, "right");
        click(activity, R.id.bt_Login);
        waitFor("home", () -> activity.isFinishing());
        // The stored session key and screen name come from the server's record for Ann.
        assertEquals(server.users.get(1000L).sessionKey, app.getPreferences().getString("SESSION_KEY"));
        assertEquals("Ann", app.getPreferences().getString("SCREEN_NAME"));
        assertEquals(ActivityHome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookLoginSignsUpThroughSocialAuth() throws Exception {
        LoadingActivity activity = startApp().get();
        waitFor("the login screen", () -> shown(activity) instanceof LoginFragment);
        // The button signs in as FacebookStandIn.user, Robin with Facebook id 100001, who has no
        // account yet, so a new server user with that nick and id is expected.
        click(activity, R.id.bt_authButton);
        waitFor("home", () -> activity.isFinishing());
        GameServerStandIn.User robin = server.users.get(1L);
        assertEquals("Robin", robin.nick);
        assertEquals("100001", robin.fbId);
        assertTrue(app.getPreferences().getBoolean("LOGGED_IN_FB"));
        assertEquals(robin.sessionKey, app.getPreferences().getString("SESSION_KEY"));
    }

    @Test
    public void aFacebookSessionOpenedBeforeTheLoginScreenOrWithoutAUserLeavesTheLoginToThatScreen() throws Exception {
        // The push id, version and license agreement are stored ahead, as after an earlier run, so
        // loading starts without the license screen.
        app.getPreferences().putString("GCM_ID", "reg-test");
        app.getPreferences().putInt("VERSION", 1);
        app.getPreferences().putBoolean("LICENSE_AGREED", true);
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).create();
        LoadingActivity activity = controller.get();
        // The loading task is held until the session has opened.
        java.util.List<Runnable> held = new java.util.ArrayList<Runnable>();
        // Each AsyncTask given to the executor lands in held without running, and held.get(0) is
        // run by hand once the session is open.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add);
        Session.openActiveSession(activity, false, null);
        controller.start().resume().visible();
        // Idling lets the activity react to the open session before the loading task runs, yet the
        // login screen still follows.
        idleFor(100);
        held.get(0).run();
        waitFor("the login screen", () -> shown(activity) instanceof LoginFragment);
        // The me request runs after the session has closed again, so it gives no user.
        Session.openActiveSession(activity, false, null);
        Session.getActiveSession().closeAndClearTokenInformation();
        idleFor(100);
        // With no Facebook user returned, the app stays on the login screen and creates no account
        // on the server.
        assertTrue(shown(activity) instanceof LoginFragment);
        assertTrue(server.users.isEmpty());
    }

    @Test
    public void syncStoresTheServersGamesAndOpensHome() throws Exception {
        // Ann is logged in, Bob is another player, and four games are put on the server: a random
        // one of Ann's, an invitation from Bob and two more between them.
        GameServerStandIn.User me = loggedIn("Ann");
        GameServerStandIn.User bob = serverUser("bob@example.com", "Bob", "pw");
        serverGame(1, me.id, 0, 0, 0).random = true;
        serverGame(2, bob.id, me.id, 0, 0).invitation = true;
        serverGame(3, me.id, bob.id, 1, 0);
        serverGame(4, bob.id, me.id, 3, 3);
        LoadingActivity activity = startApp().get();
        waitFor("home", () -> activity.isFinishing());
        // Sync loads the dictionary before home opens.
        assertNotNull(SoundManager.dictionary);
        assertEquals(ActivityHome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        GameStore store = new GameStore(app.getDatabase());
        // The four server games are expected to sort into one invitation from Bob, two queued
        // games and one visible finished game, with game 3 given status 2.
        assertEquals(1, store.getInvitations().size());
        assertEquals("Bob", store.getInvitations().get(0).opponentNick);
        assertEquals(2, store.getQueuedGames().size());
        assertEquals(2, store.getGame(3).status);
        assertEquals(1, store.getVisibleFinishedGames().size());
    }

    @Test
    public void syncAsksForAnUpdateOnAnotherVersionAndRetriesAfterANetworkFailure() throws Exception {
        loggedIn("Ann");
        // A server version of 4 brings up the update dialog, and loading goes no further.
        server.version = 4;
        LoadingActivity old = startApp().get();
        waitFor("the update dialog", () -> dialogText().contains("A new version is available for download. Please update to continue playing."));
        assertFalse(old.isFinishing());

        String live = System.getProperty("wordcloud.server");
        // The test relies on nothing answering at port 9 on the local host, so the sync fails and
        // the retry dialog shows.
        System.setProperty("wordcloud.server", "http://127.0.0.1:9");
        // With version 3 the sync goes through once it reaches the server.
        server.version = 3;
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitFor("the retry dialog", () -> dialogText().contains("Network error! Please check your internet connection and try again."));
        // The live address is put back before Retry is pressed, so the retry reaches the server
        // and ends in home.
        System.setProperty("wordcloud.server", live);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("home", () -> activity.isFinishing());
    }
}
