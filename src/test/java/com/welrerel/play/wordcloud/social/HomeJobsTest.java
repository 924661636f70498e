/*
 * End-to-end tests of the home activity. Each test seeds the logged-in user Ann, the server user
 * Bob and any games, invitations or Facebook friends, opens ActivityHome and drives it through
 * clicks, typing and dialog buttons. It then checks the screen text and the state left on the
 * GameServerStandIn and in the local GameStore. home() creates the two users only when a test has
 * not made them already, so a test that needs them before home opens sets me and bob first.
 */
package com.welrerel.play.wordcloud.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Home, game list, new game, invitations, opponents, avatar, game home. */
public class HomeJobsTest extends AppTest {
    /**
     * Set by home() or by the test before it. JUnit makes a new instance per test method, so these
     * start null each time.
     */
    GameServerStandIn.User me, bob;

    /**
     * A new GameStore on the app database on each call, so reads see what the activity has
     * written.
     */
    GameStore store() {
        return new GameStore(app.getDatabase());
    }

    /** Home for a logged-in user who has chosen an avatar. */
    ActivityHome home() throws Exception {
        if (me == null)
            me = loggedIn("Ann");
        if (bob == null)
            bob = serverUser("bob@example.com", "Bob", "pw");
        return openHome();
    }

    /**
     * Uses Bob as opponent with the server's seeds, a given turn and the current time in seconds.
     * updateRound then derives round and status from the turn, which decides the list section the
     * game shows in.
     */
    WordCloudGame localGame(long id, int turn) {
        WordCloudGame game = WordCloudGame.createGame(id, 4, bob.id, "Bob", new int[] {101, 202, 303});
        game.turn = turn;
        game.updateTime = System.currentTimeMillis() / 1000;
        game.updateRound();
        return game;
    }

    /**
     * An emptied or hidden section yields an empty string, so assertEquals with "" checks that it
     * is gone.
     */
    static String rows(ActivityHome home, int section) {
        LinearLayout layout = view(home, section);
        return layout.getVisibility() == View.VISIBLE ? texts(layout) : "";
    }

    @Test
    public void gameListShowsSectionsDeletesFinishedGamesAndExitsOnSecondBack() throws Exception {
        me = loggedIn("Ann");
        bob = serverUser("bob@example.com", "Bob", "pw");
        // A queued game with no opponent fills the pending-request row. Games 2, 3 and 4 with
        // turns 0, 1 and 33 spread over the waiting, ready and finished sections.
        store().saveQueuedGame(WordCloudGame.createGame(1, 4, 0, "", new int[] {1, 2, 3}));
        store().saveGame(localGame(2, 0));
        store().saveGame(localGame(3, 1));
        store().saveGame(localGame(4, 33));
        ActivityHome home = home();
        assertTrue(rows(home, R.id.ll_gameWaiting).contains("Pending game requests.\nWaiting for 1 player."));
        assertTrue(rows(home, R.id.ll_gameWaiting).contains("Round 1 - Waiting for Bob"));
        assertTrue(rows(home, R.id.ll_gameReady).contains("Round 1 - Ready to play!"));
        assertTrue(rows(home, R.id.ll_gameFinished).contains("It's a draw!"));

        // Rows are found by game id, here the finished game 4. Deleting it removes it from the
        // list and the visible finished games, but its totals stay, since getScoreTotals still has
        // one entry.
        home.findViewById(4).findViewById(R.id.bt_gameList_deleteGame).performClick();
        assertEquals("", rows(home, R.id.ll_gameFinished));
        assertTrue(store().getVisibleFinishedGames().isEmpty());
        assertEquals(1, store().getScoreTotals().length);

        // The first back only shows the exit hint and leaves the activity running; the second back
        // finishes it.
        home.onBackPressed();
        waitFor("the exit hint", () -> texts(home.getWindow().getDecorView()).contains("Press 'back' again to exit Word Cloud."));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void playFlipsToRandomWhichQueuesANewGame() throws Exception {
        ActivityHome home = home();
        // The play button flips to the random and friend choices, and 400 ms of looper time lets
        // the posted flip work finish before the left choice is checked.
        click(home, R.id.bt_play);
        idleFor(400);
        assertEquals(View.VISIBLE, view(home, R.id.ll_leftBig).getVisibility());
        assertEquals(View.VISIBLE, view(home, R.id.tv_gameList_Random).getVisibility());
        // The left choice asks the server for a random game. The test then expects a random server
        // game with Ann as first player and one queued game in the store.
        click(home, R.id.ll_leftBig);
        waitFor("the queued game", () -> rows(home, R.id.ll_gameWaiting).contains("Waiting for 1 player."));
        // The server starts empty for each test, so its first game is the one just made.
        GameServerStandIn.Game game = server.games.values().iterator().next();
        assertTrue(game.random);
        assertEquals(me.id, game.players[0]);
        assertEquals(1, store().getQueuedGames().size());
    }

    @Test
    public void invitationsAreOfferedOneByOneAndAnsweredThroughTheServer() throws Exception {
        me = loggedIn("Ann");
        bob = serverUser("bob@example.com", "Bob", "pw");
        GameServerStandIn.User cid = serverUser("cid@example.com", "Cid", "pw");
        // Both invitations exist on the server and in the store, so answering them reaches real
        // server games.
        serverGame(7, bob.id, me.id, 0, 0).invitation = true;
        serverGame(8, cid.id, me.id, 0, 0).invitation = true;
        WordCloudGame fromBob = WordCloudGame.createGame(7, 4, bob.id, "Bob", new int[] {101, 202, 303});
        WordCloudGame fromCid = WordCloudGame.createGame(8, 4, cid.id, "Cid", new int[] {101, 202, 303});
        store().saveInvitation(fromBob, 0);
        store().saveInvitation(fromCid, 0);
        ActivityHome home = home();
        // Challenges come one at a time: Cid's dialog only appears after Bob's is answered.
        waitFor("the first challenge", () -> dialogText().contains("Bob has challenged you to a game of Word Cloud."));
        assertTrue(dialogText().contains("New Challenge!"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the second challenge", () -> dialogText().contains("Cid has challenged you"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("both answers", () -> server.games.get(7L).accepted && !server.games.containsKey(8L));
        waitFor("the accepted game", () -> rows(home, R.id.ll_gameReady).contains("Bob"));
        assertNotNull(store().getGame(7));
        assertTrue(store().getInvitations().isEmpty());
        assertTrue(home.getPendingChallenges().isEmpty());
    }

    @Test
    public void aRecreatedHomeKeepsItsChallengeDialogAndItsList() throws Exception {
        me = loggedIn("Ann");
        bob = serverUser("bob@example.com", "Bob", "pw");
        serverGame(7, bob.id, me.id, 0, 0).invitation = true;
        store().saveInvitation(WordCloudGame.createGame(7, 4, bob.id, "Bob", new int[] {101, 202, 303}), 0);
        app.getPreferences().putBoolean("IS_DP_SET", true);
        // Built here rather than through home(), so that the controller is kept for recreate().
        org.robolectric.android.controller.ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
        waitFor("the challenge", () -> dialogText().contains("Bob has challenged you"));
        // The recreated activity must show the open challenge again, and answering the restored
        // dialog must still reach the server.
        controller.recreate();
        waitFor("the challenge again", () -> dialogText().contains("Bob has challenged you"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the answer", () -> server.games.get(7L).accepted);

        // The right cloud switches between the game list and settings. After a recreate while in
        // settings it must still switch back, and the last idle lets late posts run so that a
        // failure in them shows up.
        click(controller.get(), R.id.iv_right_cloud);
        waitFor("the settings", () -> shown(controller.get()) instanceof SettingsFragment);
        controller.recreate();
        ActivityHome home = controller.get();
        click(home, R.id.iv_right_cloud);
        waitFor("the list", () -> shown(home) instanceof GameListFragment);
        idleFor(1000);
    }

    @Test
    public void friendSearchChecksTheEntryFindsANickAndInvitesIt() throws Exception {
        ActivityHome home = home();
        click(home, R.id.bt_play);
        click(home, R.id.ll_rightBig);
        waitFor("the search", () -> shown(home) instanceof OpponentSearchFragment);
        // An entry that is neither an email nor a nick gets an error on the field.
        type(home, R.id.et_searchEmail, "no way!");
        click(home, R.id.bt_search);
        assertEquals("Invalid email or nick.", this.<android.widget.EditText>view(home, R.id.et_searchEmail).getError().toString());
        // A well-formed email the server does not know shows "No such user" and keeps the invite
        // button invisible.
        type(home, R.id.et_searchEmail, "nobody@example.com");
        click(home, R.id.bt_search);
        waitFor("no such user", () -> "No such user".equals(this.<android.widget.TextView>view(home, R.id.tv_searchNick).getText().toString()));
        assertEquals(View.INVISIBLE, view(home, R.id.bt_invite).getVisibility());
        // A bare nick is looked up as well. Inviting Bob creates a server game with him as second
        // player, queues it locally and pushes a message to him whose status extra the test
        // checks.
        type(home, R.id.et_searchEmail, "bob");
        click(home, R.id.bt_search);
        waitFor("Bob", () -> "Bob".equals(this.<android.widget.TextView>view(home, R.id.tv_searchNick).getText().toString()));
        click(home, R.id.bt_invite);
        waitFor("the invitation", () -> texts(home.getWindow().getDecorView()).contains("Invitation sent to Bob"));
        GameServerStandIn.Game game = server.games.values().iterator().next();
        assertTrue(game.invitation);
        assertEquals(bob.id, game.players[1]);
        assertEquals(1, store().getQueuedGames().size());
        assertEquals("105", server.pushes.get(0).extras.get("status"));
    }

    /** Home showing the friend search, whose Facebook button has been pressed. */
    ActivityHome searchFacebook() throws Exception {
        // Shared start for the Facebook tests: home, the play flip, the friend search and a press
        // of its Facebook button.
        ActivityHome home = home();
        click(home, R.id.bt_play);
        click(home, R.id.ll_rightBig);
        waitFor("the search", () -> shown(home) instanceof OpponentSearchFragment);
        click(home, R.id.bt_seatchFB);
        return home;
    }

    @Test
    public void facebookFriendsWithNoPlayersGetTheInviteDialogAndTheAccountIsLinked() throws Exception {
        // The friends the app sees come from FacebookStandIn.friends. With only Dee listed, the
        // app offers the invite dialog instead of a picker.
        com.facebook.FacebookStandIn.friends = java.util.Arrays.asList(
                new com.facebook.model.GraphUser("200", "Dee", "Dunn", "dee", "dee@example.com", false));
        ActivityHome home = searchFacebook();
        waitFor("the invite dialog", () -> dialogText().contains("Looks like your friends haven't discovered Word Cloud yet! Lets invite them."));
        // With no FB_USER_ID preference the linked id is 100001; the next test sets 555 and
        // expects that instead.
        assertEquals("100001", me.fbId);
        assertTrue(app.getPreferences().getBoolean("FB_ID_LINKED"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the apprequests dialog", () -> dialogText().contains("I challenge you to a fast paced game of Word Cloud! Are you up for it?"));
        ((android.view.ViewGroup) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        waitFor("the request", () -> texts(home.getWindow().getDecorView()).contains("Request sent"));
        // Back returns to the list, and the friend search must open again after the Facebook flow.
        home.onBackPressed();
        waitFor("the game list", () -> shown(home) instanceof GameListFragment);
        click(home, R.id.bt_play);
        click(home, R.id.ll_rightBig);
        waitFor("the search again", () -> shown(home) instanceof OpponentSearchFragment);
    }

    @Test
    public void facebookFriendPickedFromThePickerIsChallenged() throws Exception {
        com.facebook.FacebookStandIn.friends = java.util.Arrays.asList(
                new com.facebook.model.GraphUser("200", "Dee", "Dunn", "dee", "dee@example.com", false),
                new com.facebook.model.GraphUser("300", "Bob", "Burr", "bob", "bob@example.com", true));
        // Bob's server account carries Facebook id 300, the same as the friend Bob, so the picked
        // friend maps to a server user.
        me = loggedIn("Ann");
        bob = serverUser("bob@example.com", "Bob", "pw");
        bob.fbId = "300";
        // A Facebook login with FB_USER_ID 555 set makes the account link use 555.
        app.getPreferences().putBoolean("LOGGED_IN_FB", true);
        app.getPreferences().putString("FB_USER_ID", "555");
        ActivityHome home = searchFacebook();
        waitFor("the account link", () -> "555".equals(me.fbId) && app.getPreferences().getBoolean("FB_ID_LINKED"));
        // The home starts the picker for a result. Robolectric only records started activities, so
        // the test builds PickFriendsActivity itself from the same intent.
        waitFor("the picker", () -> org.robolectric.Shadows.shadowOf(home).peekNextStartedActivityForResult() != null);
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        PickFriendsActivity picker = Robolectric.buildActivity(PickFriendsActivity.class, pick).setup().get();
        android.widget.ListView list = find(picker.getWindow().getDecorView(), android.widget.ListView.class);
        // Of the two friends only one row is listed, and it is checked.
        assertEquals(1, list.getCount());
        list.setItemChecked(0, true);
        // The first Button in the picker confirms the choice. The picker finishes with Bob in
        // app.friends, and the result is then delivered to home by hand.
        find(picker.getWindow().getDecorView(), android.widget.Button.class).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("300", app.friends.get(0).getId());
        org.robolectric.Shadows.shadowOf(home).receiveResult(pick, android.app.Activity.RESULT_OK, null);
        waitFor("the invitation", () -> texts(home.getWindow().getDecorView()).contains("Invitation sent to Bob"));
        assertEquals(bob.id, server.games.values().iterator().next().players[1]);
        // The challenged Facebook id is kept in FB_CHALLENGE_LIST.
        assertTrue(app.getPreferences().getString("FB_CHALLENGE_LIST").contains("300"));
    }

    /**
     * Depth-first search for the first view of the type, the root included; null when there is
     * none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void avatarIsPickedOnFirstRunAndChangedInSettings() throws Exception {
        me = loggedIn("Ann");
        bob = serverUser("bob@example.com", "Bob", "pw");
        // IS_DP_SET is left unset here, so home opens the avatar picker first.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        waitFor("the avatar picker", () -> dialogText().contains("Choose your avatar"));
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // Back must not close the picker; an avatar has to be chosen.
        picker.onBackPressed();
        assertTrue(picker.isShowing());
        android.widget.Gallery gallery = (android.widget.Gallery) picker.findViewById(R.id.gl_DP);
        // Picks the second avatar. OK then sends it to the server and stores it in the preferences
        // and the session.
        gallery.setSelection(1);
        picker.findViewById(R.id.bt_dialogDP_OK).performClick();
        waitFor("the avatar on the server", () -> me.dp == AvatarCatalog.avatarIds[1]);
        assertTrue(app.getPreferences().getBoolean("IS_DP_SET"));
        assertEquals(AvatarCatalog.avatarIds[1], app.getSession().dpId);

        click(home, R.id.iv_right_cloud);
        waitFor("the settings", () -> shown(home) instanceof SettingsFragment);
        // The settings gallery choice is sent on leaving with back. The waits check the server,
        // the DP_ID preference and that no request is left pending before the session is read.
        this.<android.widget.Gallery>view(home, R.id.gl_DP).setSelection(5);
        idleFor(100);
        home.onBackPressed();
        waitFor("the new avatar on the server", () -> me.dp == AvatarCatalog.avatarIds[5]);
        assertEquals(AvatarCatalog.avatarIds[5], app.getPreferences().getInt("DP_ID"));
        // pendingRequests is private, so it is read by reflection; an empty map means every answer
        // has come back.
        java.lang.reflect.Field pending = ActivityHome.class.getDeclaredField("pendingRequests");
        pending.setAccessible(true);
        waitFor("the answer", () -> ((java.util.Map<?, ?>) pending.get(home)).isEmpty());
        assertEquals(AvatarCatalog.avatarIds[5], app.getSession().dpId);
    }

    @Test
    public void gameHomeShowsRoundsAndTotalsAndAFinishedGameOffersARematch() throws Exception {
        me = loggedIn("Ann");
        bob = serverUser("bob@example.com", "Bob", "pw");
        // Turn 11 with round 1 scored 40 to 30. The finished game has 50 to 20 in all three
        // rounds, so its total for Ann is 150.
        WordCloudGame ready = localGame(2, 11);
        ready.setSlotScores(0, 40, 30);
        store().saveGame(ready);
        WordCloudGame finished = localGame(4, 33);
        for (int i = 0; i < 3; i++)
            finished.setSlotScores(i, 50, 20);
        store().saveGame(finished);
        ActivityHome home = home();
        // Rows use the game id as view id.
        home.findViewById(2).performClick();
        waitFor("the game home", () -> shown(home) instanceof GameHomeFragment);
        android.view.View round1 = home.findViewById(R.id.ll_round1), round2 = home.findViewById(R.id.ll_round2);
        assertEquals("40", ((android.widget.Button) round1.findViewById(R.id.bt_my_score)).getText().toString());
        assertEquals("30", ((android.widget.Button) round1.findViewById(R.id.bt_opponent_score)).getText().toString());
        // Round 2 is not played yet, so its button reads Ready and the total is round 1's 40
        // alone.
        assertEquals("Ready", ((android.widget.Button) round2.findViewById(R.id.bt_my_score)).getText().toString());
        assertEquals("40", this.<android.widget.TextView>view(home, R.id.tv_myTotal).getText().toString());
        assertTrue(view(home, R.id.bt_play).isEnabled());
        click(home, R.id.bt_play);
        waitFor("the round", () -> shown(home) instanceof GameFragment);

        // Back leaves the round. openGame then shows the finished game, whose play button carries
        // the result text.
        home.onBackPressed();
        home.openGame(store().getFinishedGame(4));
        waitFor("the finished game", () -> shown(home) instanceof GameHomeFragment
                && "You won!".equals(this.<android.widget.Button>view(home, R.id.bt_play).getText().toString()));
        assertEquals("150", this.<android.widget.TextView>view(home, R.id.tv_myTotal).getText().toString());
        assertEquals(View.VISIBLE, view(home, R.id.bt_rematch).getVisibility());
        // The rematch invites the same opponent: the new server game has Bob as second player.
        click(home, R.id.bt_rematch);
        waitFor("the rematch", () -> texts(home.getWindow().getDecorView()).contains("Invitation sent to Bob."));
        assertEquals(bob.id, server.games.values().iterator().next().players[1]);
    }
}
