/*
 * Base for the Robolectric tests of the home screens. Before each test it starts a new
 * GameServerStandIn, puts its address in the wordcloud.server system property and clears static
 * state kept by the Facebook session, the ad code, the broadcast manager and the sound code; after
 * each test it stops that server. Subclasses seed users and games both on the server and in the
 * app's preferences and database, open an activity, and drive it with the view helpers. They use
 * waitFor to let the main looper and background threads run until the expected screen or server
 * state appears.
 */
package com.welrerel.play.wordcloud.social;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.GameServerStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against a fresh game-server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Created anew for each test, so users, games and pushes recorded by one test never reach the
     * next.
     */
    GameServerStandIn server;
    AuricApp app;

    @Before
    public void startServer() throws Exception {
        server = new GameServerStandIn();
        // start() returns the address the app is to call. Tests elsewhere swap this property for
        // an address with no server to make requests fail, then restore it.
        System.setProperty("wordcloud.server", server.start());
        app = (AuricApp) RuntimeEnvironment.getApplication();
        // Gives the device the same ANDROID_ID in every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // These static fields would otherwise keep values from an earlier test in the same run:
        // the active Facebook session, its helper callbacks, the shared Chartboost instance, the
        // LocalBroadcastManager singleton, and the ad and sound flags.
        setStatic(Session.class, "activeSession", null);
        // The helper callback list is emptied in place through reflection rather than replaced.
        Field helpers = Session.class.getDeclaredField("helperCallbacks");
        helpers.setAccessible(true);
        ((java.util.List<?>) helpers.get(null)).clear();
        setStatic(com.chartboost.sdk.Chartboost.class, "shared", null);
        MediationHelper.close();
        setStatic(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        MediationRevMob.hasAd = false;
        SoundManager.soundPool = null;
    }

    @After
    public void stopServer() {
        // JUnit runs this even when the test fails, so each server started in startServer is
        // stopped.
        server.stop();
    }

    /**
     * Writes a static field through reflection whatever its access. It is used to null singletons
     * that have no public reset.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, 10 ms of its clock a turn, and waits for background work, until the condition holds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Gives at most 1000 turns, each of 10 ms on the looper clock plus 10 ms of real sleep, so
        // a condition gets at least ten real seconds. The sleep lets threads outside the looper,
        // such as HTTP calls, make progress; the check comes after idling, so work posted by the
        // last step runs first.
        for (int i = 0; i < 1000; i++) {
            idleFor(10);
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        // Fails rather than returns, so a caller never goes on after a timeout.
        fail("timed out waiting for " + what);
    }

    static void idleFor(long millis) {
        // Advances the paused main looper's clock by the given time, running each message and
        // delayed post that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Fragment shown(FragmentActivity activity) {
        // Idles first so that pending fragment transactions are committed before the holder
        // container is read. The result is null when nothing is in R.id.holder.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.holder);
    }

    /**
     * Unchecked cast: the caller's expected type decides T, and a wrong type only fails with
     * ClassCastException where the result is assigned.
     */
    static <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the click listener at once. Anything the listener posts still needs
     * idleFor or waitFor.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The text of every visible TextView in the dialog shown last. */
    static String dialogText() {
        // The latest dialog stays recorded after it is dismissed, so the isShowing check keeps a
        // closed dialog's text from matching. The result is empty when no dialog is up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first, writing one line per TextView, which includes EditText and
     * Button. A view that is not VISIBLE hides its whole subtree, since its children are never
     * visited.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView)
                out.append(((TextView) view).getText()).append('\n');
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** A user that the server knows, with ids from 1000 up so as not to meet its own. */
    GameServerStandIn.User serverUser(String email, String nick, String password) {
        GameServerStandIn.User user = new GameServerStandIn.User();
        // With an empty users map the first user gets 1000 and the next 1001. Ids stay distinct
        // only while no user is removed from the map.
        user.id = 1000 + server.users.size();
        user.email = email;
        user.nick = nick;
        user.password = password;
        server.users.put(user.id, user);
        return user;
    }

    /** A user logged in on this device, as a past login leaves the preferences. */
    GameServerStandIn.User loggedIn(String nick) {
        GameServerStandIn.User user = serverUser(nick.toLowerCase() + "@example.com", nick, "secret");
        user.sessionId = "s" + user.id;
        user.sessionKey = "k" + user.id;
        PreferenceStore prefs = app.getPreferences();
        prefs.putString("EMAIL", user.email);
        prefs.putString("SCREEN_NAME", nick);
        prefs.putString("PASSWORD", "secret");
        prefs.putString("SESSION_KEY", user.sessionKey);
        prefs.putString("SESSION_ID", user.sessionId);
        prefs.putString("USER_ID", String.valueOf(user.id));
        prefs.putString("GCM_ID", "reg-test");
        prefs.putInt("VERSION", 1);
        return user;
    }

    /** A game on the server between two users (second 0 while a random game waits). */
    GameServerStandIn.Game serverGame(long id, long first, long second, int played0, int played1) {
        GameServerStandIn.Game game = new GameServerStandIn.Game();
        game.id = id;
        game.players = new long[] {first, second};
        // Config 4 and seeds 101, 202 and 303 match what the tests pass to
        // WordCloudGame.createGame locally, so a server game and its local copy agree.
        game.config = 4;
        game.seeds = new int[] {101, 202, 303};
        game.played = new int[] {played0, played1};
        // In seconds, like the updateTime the tests set on local games.
        game.update = System.currentTimeMillis() / 1000;
        server.games.put(id, game);
        return game;
    }

    /** Home showing the game list, for a user who has chosen an avatar. */
    ActivityHome openHome() throws Exception {
        // Marks the avatar as chosen so that home goes straight to the list; the avatar test
        // leaves this unset to see the picker.
        app.getPreferences().putBoolean("IS_DP_SET", true);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        waitFor("the game list", () -> shown(home) instanceof GameListFragment);
        return home;
    }

    /** The loading screen of an app whose license is accepted. */
    ActivityController<LoadingActivity> startApp() {
        // setup() takes the loading activity through create, start and resume with the license
        // already marked accepted.
        app.getPreferences().putBoolean("LICENSE_AGREED", true);
        return Robolectric.buildActivity(LoadingActivity.class).setup();
    }
}
