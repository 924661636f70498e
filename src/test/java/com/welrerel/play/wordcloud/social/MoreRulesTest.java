/*
 * Tests rules below the screens by calling them directly. They cover how StatsFragment counts a
 * history of score pairs, how GameStore.finishOldGames finishes games idle before a cutoff, and
 * how MediationRevMob passes a callback from another thread to its listener. They also cover how
 * GcmIntentService reads push extras that are missing or unreadable.
 */
package com.welrerel.play.wordcloud.social;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules under stats and push: the stats counts, finishing old games, reading push extras. */
public class MoreRulesTest extends AppTest {

    @Test
    public void statsCountWinsAndLossesAndLeaveTiesOut() throws Exception {
        StatsFragment stats = new StatsFragment();
        // One history of three score pairs, a win, a loss and a tie, gives 3 played, 1 won and 1
        // lost. It is held in a one-slot array so the lambda sees the null set later.
        final int[][][] history = {{{50, 10}, {10, 50}, {30, 30}}};
        stats.setStatsSource(() -> history[0]);
        android.support.v4.app.FragmentActivity activity = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, stats).commitAllowingStateLoss();
        idleFor(10);
        assertEquals("3 1 1", stats.gamesCountText.getText() + " " + stats.gamesWonText.getText() + " " + stats.gamesLostText.getText());
        // A null history reads as no games, giving zeros everywhere.
        history[0] = null;
        stats.updateStats();
        assertEquals("0 0 0", stats.gamesCountText.getText() + " " + stats.gamesWonText.getText() + " " + stats.gamesLostText.getText());
    }

    @Test
    public void finishOldGamesMovesUnfinishedGamesLastActiveBeforeTheTime() {
        GameStore store = new GameStore(app.getDatabase());
        // Game 2 is updated at 200 and game 1 at 100, so the cutoff 150 catches only game 1.
        for (long id = 2; id >= 1; id--) {
            WordCloudGame game = HomeRulesTest.game(id, 11);
            game.updateTime = id * 100;
            store.saveGame(game);
        }
        // Already finished at time 50, so finishOldGames neither counts it nor changes its turn,
        // and the count stays 1.
        WordCloudGame expired = HomeRulesTest.game(3, 21);
        expired.updateTime = 50;
        store.saveFinishedGame(expired);
        assertEquals(1, store.finishOldGames("150"));
        assertEquals("a game finished before keeps its round", 21, store.getFinishedGame(3).turn);
        assertEquals(1, store.getAllGames().size());
        assertEquals(2, store.getAllGames().get(0).gameId);
        WordCloudGame finished = store.getFinishedGame(1);
        // Game 1 ends up finished with status 3, and both finished games are visible.
        assertEquals(3, finished.status);
        assertEquals(2, store.getVisibleFinishedGames().size());
    }

    @Test
    public void aRevMobCallbackFromAnotherThreadReachesTheListenerSetWhenItCame() throws Exception {
        MediationRevMob ad = new MediationRevMob();
        ad.activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        java.util.List<String> calls = new java.util.ArrayList<String>();
        // A proxy listener that records each method name called on it and returns null.
        MediationRevMob.listener = (com.google.ads.mediation.customevent.CustomEventInterstitialListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {com.google.ads.mediation.customevent.CustomEventInterstitialListener.class},
                (proxy, method, args) -> calls.add(method.getName()) ? null : null);
        // The callback runs on a thread of its own. join waits for it, then idleFor lets
        // main-thread work run before the recorded calls are read.
        Thread sdk = new Thread(ad::onRevMobAdDismiss);
        sdk.start();
        sdk.join();
        idleFor(10);
        assertEquals(java.util.Arrays.asList("onDismissScreen"), calls);
    }

    @Test
    public void pushExtrasFallBackWhenMissingOrUnreadableAndStatus1000FinishesOldGames() {
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
        GameStore store = new GameStore(app.getDatabase());
        // With no oID and an unreadable seed1, both fall back to -1.
        Intent invite = new Intent().putExtra("status", "105").putExtra("gID", "7").putExtra("oNick", "Bob")
                .putExtra("seed1", "x").putExtra("config", "4");
        service.onHandleIntent(invite);
        WordCloudGame stored = store.getInvitations().get(0);
        assertEquals(7, stored.gameId);
        assertEquals(-1, stored.opponentId);
        assertEquals(-1, stored.slots[0].seed);

        // A status that is not a number, and status 1000 without an update time, store nothing, so
        // one invitation remains.
        service.onHandleIntent(new Intent().putExtra("status", "oops").putExtra("gID", "8"));
        service.onHandleIntent(new Intent().putExtra("status", "1000"));
        assertEquals(1, store.getInvitations().size());

        WordCloudGame old = HomeRulesTest.game(9, 11);
        old.updateTime = 100;
        store.saveGame(old);
        // Status 1000 with update 500 finishes game 9, last active at 100, and posts a
        // notification under id 1000 giving the count.
        service.onHandleIntent(new Intent().putExtra("status", "1000").putExtra("update", "500"));
        assertTrue(store.getAllGames().isEmpty());
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals("1 game(s) have finished.", org.robolectric.Shadows.shadowOf(
                org.robolectric.Shadows.shadowOf(notifications).getNotification(1000)).getContentText().toString());
    }
}
