/*
 * Robolectric tests that drive the home activity through the achievements, stats and settings
 * screens, the interstitial shown after a result, pushes, and analytics hits. Each test seeds the
 * device store and preferences first, then calls home() to log in and open the home screen, then
 * clicks and waits for a fragment to show. game() builds stored games and gameExtras() builds push
 * extras for the same opponent, so a push updates a game the store already holds. push() carries
 * those extras through the receiver into the service, as a real delivery would.
 */
package com.welrerel.play.wordcloud.social;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.GameServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Achievements, stats and settings, interstitial, push, analytics. */
public class MoreJobsTest extends AppTest {
    /**
     * Set on the first home() call; JUnit makes a fresh instance per test, so each test logs in
     * anew.
     */
    GameServerStandIn.User me;
    /**
     * Opponent id shared by game() and gameExtras(), so stored games and pushed updates name the
     * same player.
     */
    long bobId = 2000;

    /**
     * Logs in only while me is still null, so a second call in one test reuses the same user
     * before opening home again.
     */
    ActivityHome home() throws Exception {
        if (me == null)
            me = loggedIn("Ann");
        return openHome();
    }

    /**
     * Builds a game against Bob with config 4 and three seeds, gives all three slots the same pair
     * of scores, and stamps it as updated now. updateRound is called last, after the turn and
     * scores are set.
     */
    WordCloudGame game(long id, int turn, int myScore, int theirScore) {
        WordCloudGame game = WordCloudGame.createGame(id, 4, bobId, "Bob", new int[] {101, 202, 303});
        game.turn = turn;
        for (int i = 0; i < 3; i++)
            game.setSlotScores(i, myScore, theirScore);
        // Seconds, not milliseconds, matching the update extra that gameExtras sends.
        game.updateTime = System.currentTimeMillis() / 1000;
        game.updateRound();
        return game;
    }

    @Test
    public void achievementsStatsAndSettingsScreens() throws Exception {
        // Row 4 of the achievements list below is expected to show this value as 2 of its 5 stars.
        app.getPreferences().putInt("SCORE_X_POINTS", 2);
        GameStore store = new GameStore(app.getDatabase());
        // Two wins (50-10 and 60-10) and one loss (10-50) give the 3 played, 2 won and 1 lost
        // checked on the stats screen.
        store.saveGame(game(5, 33, 50, 10));
        store.saveGame(game(6, 33, 10, 50));
        store.saveGame(game(7, 33, 60, 10));
        // The expected stats fit these totals: 30 words against 10 bad ones as 30 of 40, so 75%,
        // and 300 points over 3 rounds as an average of 100.
        app.getPreferences().putInt("TOTAL_WORDS", 30);
        app.getPreferences().putInt("TOTAL_BAD_WORDS", 10);
        app.getPreferences().putInt("TOTAL_ROUNDS", 3);
        app.getPreferences().putInt("TOTAL_SCORE", 300);
        ActivityHome home = home();

        // The small right button opens the achievements, a list of ten rows whose row at index 4
        // is High Scorer III.
        click(home, R.id.bt_rightSmall);
        waitFor("the achievements", () -> shown(home) instanceof AchievementsFragment);
        ListView list = view(home, R.id.lv_acheivements);
        assertEquals(10, list.getCount());
        android.view.View row = list.getAdapter().getView(4, null, list);
        assertEquals("High Scorer III", ((TextView) row.findViewById(R.id.tv_acheivementTitle)).getText().toString());
        assertEquals(2, (int) ((android.widget.RatingBar) row.findViewById(R.id.rb_acheivementProgress)).getRating());
        assertEquals(5, ((android.widget.RatingBar) row.findViewById(R.id.rb_acheivementProgress)).getNumStars());
        // Clicking that row opens its details, a pager of two pages with a page indicator.
        list.performItemClick(row, 4, 4);
        waitFor("the details", () -> shown(home) instanceof AchievementDetailsFragment);
        assertEquals(2, this.<android.support.v4.view.ViewPager>view(home, R.id.pager).getAdapter().getCount());
        assertNotNull(view(home, R.id.pageIndicator));

        // Two backs are needed: the first leaves the details for the list, the second leaves the
        // list for the games.
        home.onBackPressed();
        home.onBackPressed();
        waitFor("the list", () -> shown(home) instanceof GameListFragment);
        click(home, R.id.bt_leftSmall);
        waitFor("the stats", () -> shown(home) instanceof StatsFragment);
        assertEquals("3", this.<TextView>view(home, R.id.tv_statGamesCount).getText().toString());
        assertEquals("2", this.<TextView>view(home, R.id.tv_statGamesWon).getText().toString());
        assertEquals("1", this.<TextView>view(home, R.id.tv_statGamesLost).getText().toString());
        assertEquals("75%", this.<TextView>view(home, R.id.tv_statAccuracy).getText().toString());
        assertEquals("100", this.<TextView>view(home, R.id.tv_statAvgScore).getText().toString());

        home.onBackPressed();
        waitFor("the list", () -> shown(home) instanceof GameListFragment);
        click(home, R.id.iv_right_cloud);
        waitFor("the settings", () -> shown(home) instanceof SettingsFragment);
        assertEquals("ann@example.com", this.<TextView>view(home, R.id.tv_email).getText().toString());
        // One click on sounds stores SOUND as true while turning the static sound flag off and
        // labelling it disabled.
        click(home, R.id.bt_settings_sounds);
        assertEquals("Sounds FX Disabled", this.<TextView>view(home, R.id.tv_settings_sounds_status).getText().toString());
        assertTrue(app.getPreferences().getBoolean("SOUND"));
        assertFalse(SoundManager.soundEnabled);
        // The alert toggle stores NOTIFICATION_DISABLED, the flag that the push test shows
        // deciding whether a notification carries a sound.
        click(home, R.id.bt_settings_notfications);
        assertEquals("Alert Sound Disabled", this.<TextView>view(home, R.id.tv_settings_notification_status).getText().toString());
        assertTrue(app.getPreferences().getBoolean("NOTIFICATION_DISABLED"));
        click(home, R.id.bt_settings_license);
        // The licences open as a dialog rather than a fragment, so the wait reads dialog text, and
        // the dialog is dismissed before help is clicked.
        waitFor("the licences", () -> dialogText().contains("Open-source licences") && dialogText().contains("NineOldAndroids"));
        ShadowDialog.getLatestDialog().dismiss();
        click(home, R.id.bt_settings_help);
        waitFor("the help", () -> shown(home) instanceof HelpThreeFragment);
        assertTrue(texts(home.getWindow().getDecorView()).contains("How to play"));
    }

    /** A custom event with no ad, noting when it is asked. */
    public static class NoAd implements CustomEventInterstitial {
        /**
         * Uptime in milliseconds of each request. It is static because the test never holds an
         * instance; the class is named in InterstitialAd.customEvents, and the back-off test
         * clears the list first.
         */
        static java.util.List<Long> requests = new java.util.ArrayList<Long>();

        public void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, String label,
                String serverParameter, MediationAdRequest request, Object extra) {
            // Records the time first, then fails at once, so every load attempt ends without an
            // ad.
            requests.add(android.os.SystemClock.uptimeMillis());
            listener.onFailedToReceiveAd();
        }

        /**
         * Nothing to show or release, since no ad is ever loaded.
         */
        public void showInterstitial() {
        }

        public void destroy() {
        }
    }

    @Test
    public void interstitialAfterAResultGoesThroughMediationThenToTheGameHome() throws Exception {
        // A stored 50-10 game that onProceed reports as played, with no extra ids and the letters
        // of the board for seed 101.
        WordCloudGame finished = game(5, 33, 50, 10);
        new GameStore(app.getDatabase()).saveGame(finished);
        ActivityHome home = home();
        home.onProceed(finished, new long[0], new Board(101).letters);
        waitFor("the result", () -> shown(home) instanceof GameResultFragment);
        // Backing out of the result brings up the placeholder interstitial while the result stays
        // underneath; the game home opens only once the dialog is dismissed.
        home.onBackPressed();
        waitFor("the ad", () -> dialogText().contains("A placeholder ad."));
        assertTrue(shown(home) instanceof GameResultFragment);
        ShadowDialog.getLatestDialog().dismiss();
        waitFor("the game home", () -> shown(home) instanceof GameHomeFragment);
    }

    @Test
    public void withNoAdTheGameHomeOpensAtOnceAndLoadingBacksOff() throws Exception {
        // customEvents is static, so the old list is kept and restored in finally, leaving later
        // tests with the normal mediation.
        String[] events = InterstitialAd.customEvents;
        InterstitialAd.customEvents = new String[] {NoAd.class.getName()};
        NoAd.requests.clear();
        try {
            WordCloudGame finished = game(5, 33, 50, 10);
            ActivityHome home = home();
            // 100 s of clock lets the loader fail and retry many times.
            idleFor(100000);
            long[] gaps = new long[4];
            // Only the gaps between requests 1 and 5 are checked, not the gap after the first
            // request. The expected 10001, 20001, 30001 and 30001 show the wait growing by ten
            // seconds per failure, then holding at thirty.
            for (int i = 0; i < gaps.length; i++)
                gaps[i] = NoAd.requests.get(i + 2) - NoAd.requests.get(i + 1);
            assertEquals("[10001, 20001, 30001, 30001]", java.util.Arrays.toString(gaps));
            // With no ad loaded, backing out of the result goes straight to the game home with no
            // dialog.
            home.onProceed(finished, new long[0], new Board(101).letters);
            waitFor("the result", () -> shown(home) instanceof GameResultFragment);
            home.onBackPressed();
            waitFor("the game home", () -> shown(home) instanceof GameHomeFragment);
        } finally {
            InterstitialAd.customEvents = events;
        }
    }

    /** A push as GCM delivers it, through the receiver into the service. */
    void push(Map<String, String> extras) {
        // The action GCM delivers messages with; each extra is copied as a string.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> extra : extras.entrySet())
            intent.putExtra(extra.getKey(), extra.getValue());
        // The receiver only hands the intent on. The test checks that it started GcmIntentService,
        // then builds that service and runs onHandleIntent on this thread, so the push is fully
        // handled when push() returns.
        new GcmBroadcastReceiver().onReceive(app, intent);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
        service.onHandleIntent(started);
    }

    /**
     * Push extras for a game with Bob that match game(): the status code, game id, opponent,
     * config 4, the three seeds, the turn, and the update time in seconds.
     */
    Map<String, String> gameExtras(int status, long id, int turn) {
        Map<String, String> extras = new java.util.HashMap<String, String>();
        extras.put("status", String.valueOf(status));
        extras.put("gID", String.valueOf(id));
        extras.put("oID", String.valueOf(bobId));
        extras.put("oNick", "Bob");
        extras.put("config", "4");
        extras.put("seed1", "101");
        extras.put("seed2", "202");
        extras.put("seed3", "303");
        extras.put("turn", String.valueOf(turn));
        extras.put("update", String.valueOf(System.currentTimeMillis() / 1000));
        return extras;
    }

    @Test
    public void pushesAreStoredAndRefreshTheOpenAppOrBecomeNotifications() throws Exception {
        GameStore store = new GameStore(app.getDatabase());
        // Turn 1 with no scores puts the game in the waiting list.
        store.saveGame(game(5, 1, 0, 0));
        ActivityHome home = home();
        assertTrue(texts(view(home, R.id.ll_gameWaiting)).contains("Waiting for Bob"));
        // A 103 push adding Bob's round-1 score of 42 and the word CAT moves the game to the ready
        // list as round 2, and stores 42 as slot 0's second score.
        Map<String, String> played = gameExtras(103, 5, 11);
        played.put("scorep2r1", "42");
        played.put("wordsp2r1", "CAT:3");
        push(played);
        waitFor("the refreshed list", () -> texts(view(home, R.id.ll_gameReady)).contains("Round 2 - Ready to play!"));
        assertEquals(42, store.getGame(5).slots[0].score2);

        // A queued game 6 becomes playable when a 108 push for it arrives. Its row, whose view id
        // is the game id, joins the ready list and the queue empties.
        store.saveQueuedGame(game(6, 0, 0, 0));
        push(gameExtras(108, 6, 0));
        waitFor("the started game", () -> home.findViewById(6) != null
                && ((android.view.View) home.findViewById(6).getParent()).getId() == R.id.ll_gameReady);
        assertTrue(store.getQueuedGames().isEmpty());

        // A 105 push for a game the store lacks, arriving while the app is open, shows a challenge
        // dialog.
        push(gameExtras(105, 7, 0));
        waitFor("the challenge", () -> dialogText().contains("Bob has challenged you to a game of Word Cloud."));

        // Once paused, pushes post notifications under the push status as their id. With
        // NOTIFICATION_DISABLED true the notification has no sound, and with it false it has one.
        home.onPause();
        app.getPreferences().putBoolean("NOTIFICATION_DISABLED", true);
        push(gameExtras(103, 5, 12));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(103);
        assertEquals("Round 2 - Waiting for Bob", shadowOf(notification).getContentText().toString());
        assertNull(notification.sound);
        app.getPreferences().putBoolean("NOTIFICATION_DISABLED", false);
        push(gameExtras(105, 8, 0));
        notification = shadowOf(notifications).getNotification(105);
        assertEquals("Bob wants to play against you.", shadowOf(notification).getContentText().toString());
        assertNotNull(notification.sound);
    }

    @Test
    public void screensAndEventsReachTheTracker() throws Exception {
        // hits is cleared first, so indexes 0 and 1 are the screen view from opening the stats and
        // the event from the search.
        EasyTracker tracker = EasyTracker.getInstance(app);
        tracker.hits.clear();
        ActivityHome home = home();
        click(home, R.id.bt_leftSmall);
        home.searchFor("bob");
        Map<String, String> screen = tracker.hits.get(0), event = tracker.hits.get(1);
        // Keys are Measurement Protocol parameters: &t is the hit type, &cd the screen name, &ec
        // the event category and &ea the event action.
        assertEquals("appview", screen.get("&t"));
        assertEquals("Stats", screen.get("&cd"));
        assertEquals("event", event.get("&t"));
        assertEquals("Friend Match", event.get("&ec"));
        assertEquals("Search", event.get("&ea"));
    }
}
