/*
 * Checks the pieces the home screens rest on, mostly without a screen: GameStore's games, queued
 * games, invitations, queued scores and finished games, and WordCloudGame's mapping of a turn to a
 * round and status, its totals and its word encoding. It also checks how ActivityHome sends
 * requests when a session expires, a login is refused or the server is unreachable, and how queued
 * scores behave across restarts. The request tests log Ann in, make the server reject her session
 * or password, and watch the GameServerStandIn for the games and scores that finally arrive.
 */
package com.welrerel.play.wordcloud.social;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import standin.GameServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that the home jobs rest on: the game store, the game's turn rules, the response handlers. */
public class HomeRulesTest extends AppTest {

    /**
     * Opponent id 9 and seeds 11, 22 and 33. updateRound derives roundIndex and status from the
     * turn.
     */
    static WordCloudGame game(long id, int turn) {
        WordCloudGame game = WordCloudGame.createGame(id, 4, 9, "Bob", new int[] {11, 22, 33});
        game.turn = turn;
        game.updateRound();
        return game;
    }

    /** A score of 12 for round 0 of the game, queued as a finished round queues it. */
    static Map<String, String> queueScore(GameStore store, long gameId) {
        Map<String, String> score = new HashMap<String, String>();
        score.put("gID", String.valueOf(gameId));
        score.put("round", "0");
        score.put("score", "12");
        score.put("words", "CAT:5");
        store.insertScore(score);
        return score;
    }

    @Test
    public void gameStoreKeepsGamesQueueInvitationsScoresAndFinishedGames() {
        GameStore store = new GameStore(app.getDatabase());
        // With no finished game the totals are null, not an empty array.
        assertNull(store.getScoreTotals());
        WordCloudGame running = game(1, 11);
        running.setSlotWords("CAT,DOG:5,4", 0, 0);
        running.setSlotScores(0, 9, 7);
        // Saved running, game 1 reads back with its turn, words and opponent score intact.
        store.saveGame(running);
        WordCloudGame read = store.getGame(1);
        assertEquals(11, read.turn);
        assertEquals("CAT,DOG:5,4", read.encodeSlotWords(0, 0));
        assertEquals(7, read.slots[0].score2);
        // Saving the same id with turn 33 moves the game from the running games to the finished
        // ones. Hiding it empties the visible list, but its totals remain.
        store.saveGame(game(1, 33));
        assertTrue(store.getAllGames().isEmpty());
        assertEquals(1, store.getVisibleFinishedGames().size());
        store.hideFinishedGame(1);
        assertTrue(store.getVisibleFinishedGames().isEmpty());
        assertEquals(1, store.getScoreTotals().length);

        // Saving the same queued id twice keeps one row.
        store.saveQueuedGame(game(2, 0));
        store.saveQueuedGame(game(2, 0));
        assertEquals(1, store.getQueuedGames().size());
        // Only the invitation saved with 0 is listed: game 4, saved with 1, is not.
        store.saveInvitation(game(3, 0), 0);
        store.saveInvitation(game(4, 0), 1);
        assertEquals(3, store.getInvitations().get(0).gameId);
        assertEquals(1, store.getInvitations().size());

        Map<String, String> score = queueScore(store, 1);
        assertEquals(score, store.getScores().get(0));
        // deleteScoreQueue takes the PendingRequest that carried the score. It is an inner class,
        // so it is built on an unstarted activity.
        ActivityHome.PendingRequest request = Robolectric.buildActivity(ActivityHome.class).get().new PendingRequest(6, score);
        store.deleteScoreQueue(request);
        assertTrue(store.getScores().isEmpty());
    }

    @Test
    public void turnsGiveRoundsAndStatusesAndHideTheOpponentsScoreUntilPlayed() {
        // Each row is a turn, its round index and its status. In every row the round is the
        // smaller digit of the turn, except 33, which gives round 2; status 2 appears where the
        // last digit is the larger, and status 3 only for 33.
        int[][] expected = {{0, 0, 1}, {1, 0, 2}, {10, 0, 1}, {11, 1, 1}, {12, 1, 2}, {21, 1, 1}, {22, 2, 1}, {23, 2, 2}, {32, 2, 1}, {33, 2, 3}};
        for (int[] e : expected) {
            WordCloudGame game = game(1, e[0]);
            assertEquals("round of turn " + e[0], e[1], game.roundIndex);
            assertEquals("status of turn " + e[0], e[2], game.status);
        }
        WordCloudGame game = game(1, 12);
        game.setSlotScores(0, 10, 20);
        game.setSlotScores(1, 30, 40);
        // At turn 12 the rounds are scored 10:20 and 30:40. computeTotal(0) sums 10 and 30, while
        // computeTotal(3) gives only 20, leaving out round 1's 40; with these scores the result
        // reads "You won!".
        assertEquals(40, game.computeTotal(0));
        assertEquals(20, game.computeTotal(3));
        assertEquals("You won!", game.getResultText());
        assertEquals("Waiting", game.getWordCountLabel(3, 1));
        assertEquals(3, game.getRoundSeed());
        assertEquals(22, game(1, 11).getRoundSeed());

        // A words string with its ":points" part round-trips unchanged; one without a colon
        // encodes back as a lone ":".
        game.setSlotWords("CAT,DOG:5,4", 2, 0);
        assertEquals("CAT,DOG:5,4", game.encodeSlotWords(2, 0));
        game.setSlotWords("CAT,DOG", 2, 0);
        assertEquals(":", game.encodeSlotWords(2, 0));
        // An empty JSON object still gives three slots and the default opponent text.
        WordCloudGame json = WordCloudGame.fromJsonCore(new org.json.JSONObject());
        assertEquals(3, json.slotCount);
        assertEquals("Waiting for opponent.", json.getOpponentNameOrDefault());
    }

    /**
     * Parameters of a new game with config 4 and seeds 1 to 3.
     */
    static Map<String, String> newGame() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("config", "4");
        params.put("seed1", "1");
        params.put("seed2", "2");
        params.put("seed3", "3");
        return params;
    }

    @Test
    public void aRequestRefusedFor11IsResentAfterLoginAndOneThatFailsIsDropped() throws Exception {
        GameServerStandIn.User me = loggedIn("Ann");
        ActivityHome home = openHome();
        // The server now refuses the stored session. The request must be resent after a new login,
        // leaving one game and the server's session key in the preferences.
        me.sessionId = "expired";
        Map<String, String> params = newGame();
        home.sendRequest(5, params);
        waitFor("the game after a new login", () -> server.games.size() == 1);
        assertEquals(me.sessionKey, app.getPreferences().getString("SESSION_KEY"));
        waitFor("the queued game", () -> new GameStore(app.getDatabase()).getQueuedGames().size() == 1);

        String live = System.getProperty("wordcloud.server");
        // With no server at this address the send fails and shows the error. After the address is
        // restored, flushRequests must not send that failed request again, so the server still has
        // one game.
        System.setProperty("wordcloud.server", "http://127.0.0.1:9");
        home.sendRequest(5, params);
        waitFor("the error", () -> texts(home.getWindow().getDecorView()).contains("Server is not reachable."));
        System.setProperty("wordcloud.server", live);
        home.flushRequests();
        // Looper idles around a real sleep give a late resend time to happen before the count is
        // checked.
        idleFor(500);
        Thread.sleep(300);
        idleFor(500);
        assertEquals(1, server.games.size());
    }

    @Test
    public void aRejectedOrUnreachableLoginLetsTheNextRequestLogInAgain() throws Exception {
        GameServerStandIn.User me = loggedIn("Ann");
        ActivityHome home = openHome();
        // Both the session and the password are now wrong, so the login shows "Authentication
        // failed!". Once the password is right again, flushing resends the request through a new
        // login.
        me.sessionId = "expired";
        me.password = "changed";
        home.sendRequest(5, newGame());
        waitFor("the refusal", () -> texts(home.getWindow().getDecorView()).contains("Authentication failed!"));
        me.password = "secret";
        home.flushRequests();
        waitFor("the game after the second login", () -> server.games.size() == 1);

        String live = System.getProperty("wordcloud.server");
        // A login that cannot reach the server must not block later ones: the next request logs in
        // again and makes the second game.
        System.setProperty("wordcloud.server", "http://127.0.0.1:9");
        home.requestLogin();
        waitFor("the error", () -> texts(home.getWindow().getDecorView()).contains("Server is not reachable."));
        System.setProperty("wordcloud.server", live);
        home.sendRequest(5, newGame());
        waitFor("the game after the third login", () -> server.games.size() == 2);
    }

    @Test
    public void aScoreStillPendingIsNotQueuedAgainWhenHomeStartsAgain() throws Exception {
        GameServerStandIn.User me = loggedIn("Ann");
        serverGame(5, me.id, serverUser("bob@example.com", "Bob", "pw").id, 0, 0);
        queueScore(new GameStore(app.getDatabase()), 5);
        // The server is unreachable from the start, so the queued score's send fails and its
        // PendingRequest is left with sent false.
        System.setProperty("wordcloud.server", "http://127.0.0.1:9");
        app.getPreferences().putBoolean("IS_DP_SET", true);
        org.robolectric.android.controller.ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
        java.lang.reflect.Field field = ActivityHome.class.getDeclaredField("pendingRequests");
        field.setAccessible(true);
        Map<?, ?> pending = (Map<?, ?>) field.get(controller.get());
        waitFor("the failed send", () -> !((ActivityHome.PendingRequest) pending.values().iterator().next()).sent);
        // The restart must keep the one pending request rather than queue the score a second time.
        controller.pause().stop().start().resume();
        assertEquals(1, pending.size());
    }

    @Test
    public void aQueuedScoreIsSentAgainOnTheNextStartUntilAccepted() throws Exception {
        GameServerStandIn.User me = loggedIn("Ann");
        serverGame(5, me.id, serverUser("bob@example.com", "Bob", "pw").id, 0, 0);
        GameStore store = new GameStore(app.getDatabase());
        queueScore(store, 5);
        openHome();
        // Once the server takes the score, the queue is empty, scores[0][0] on the server is 12
        // and the local game's turn becomes 1.
        waitFor("the score queue to empty", () -> store.getScores().isEmpty());
        assertEquals(12, server.games.get(5L).scores[0][0]);
        assertEquals(1, store.getGame(5).turn);
    }
}
