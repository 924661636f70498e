/*
 * Plays rounds with real touch events and checks what follows. startRound logs Ann in, creates
 * game 3 with Bob on the server and the device, opens its game home, presses play and runs the
 * clock past the count-down; gameWithBob sets up the same game without playing it. pathOf and
 * extend search the 4x4 board for tiles spelling a word, swipe and moveTo feed those tiles to the
 * board as one gesture, and words() lists every dictionary word on the board. The tests cover
 * scoring, the upload, the streak, thread cleanup, the post-game and result screens, the Facebook
 * post and the swipe rules.
 */
package com.welrerel.play.wordcloud.social;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.impulse.utils.CodeCodec;
import standin.GameServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Play a round, post-game stats, result, score to Facebook. */
public class PlayJobsTest extends AppTest {
    /**
     * Tile ids in board order, row by row, so index = row * 4 + column; pathOf's neighbour test
     * relies on this layout.
     */
    static final int[] TILES = {R.id.A1, R.id.A2, R.id.A3, R.id.A4, R.id.B1, R.id.B2, R.id.B3, R.id.B4,
            R.id.C1, R.id.C2, R.id.C3, R.id.C4, R.id.D1, R.id.D2, R.id.D3, R.id.D4};
    /**
     * me, bob, home and letters are filled by startRound, or by gameWithBob and openGameHome, and
     * read by the helpers, so one of those must run first.
     */
    GameServerStandIn.User me, bob;
    ActivityHome home;
    /**
     * The board of seed 101, the first slot's seed, indexed like TILES.
     */
    char[] letters;

    /** Home showing the round of a new game against Bob, with the tiles laid out. */
    void startRound() throws Exception {
        me = loggedIn("Ann");
        bob = serverUser("bob@example.com", "Bob", "pw");
        // The server holds game 3 as well, so the score sent at the round's end reaches a game it
        // knows.
        serverGame(3, me.id, bob.id, 0, 0);
        WordCloudGame game = WordCloudGame.createGame(3, 4, bob.id, "Bob", new int[] {101, 202, 303});
        game.updateRound();
        openGameHome(game);
        click(home, R.id.bt_play);
        // The count-down starts at 3 with the tiles hidden, and 3.3 s of clock takes the round
        // past it.
        waitFor("the count-down", () -> "3".equals(this.<TextView>view(home, R.id.tv_loadingMessage).getText().toString()));
        assertEquals(View.INVISIBLE, view(home, TILES[0]).getVisibility());
        idleFor(3300);
        letters = new Board(101).letters;
    }

    /** Home showing the game's home, the game stored on the device. */
    void openGameHome(WordCloudGame game) throws Exception {
        new GameStore(app.getDatabase()).saveGame(game);
        home = openHome();
        // Each game row's view id is its game id as an int.
        home.findViewById((int) game.gameId).performClick();
        waitFor("the game home", () -> shown(home) instanceof GameHomeFragment);
    }

    /** The tiles, in board order, that spell the word, or null. */
    int[] pathOf(String word) {
        // Tries each of the 16 tiles as a start; the first path found is returned, even if the
        // word can be spelled several ways.
        for (int start = 0; start < 16; start++) {
            int[] path = extend(word, new int[word.length()], 0, start);
            if (path != null)
                return path;
        }
        return null;
    }

    /**
     * Depth-first. The tile must carry the word's letter at depth and not already be in
     * path[0..depth-1]. Neighbours differ by at most one in row (index / 4) and column (index %
     * 4): from tile 5, at row 1 column 1, they are 0, 1, 2, 4, 6, 8, 9 and 10. A failed branch
     * leaves stale entries past depth, which a later try overwrites.
     */
    private int[] extend(String word, int[] path, int depth, int cell) {
        if (letters[cell] != word.charAt(depth))
            return null;
        for (int i = 0; i < depth; i++)
            if (path[i] == cell)
                return null;
        path[depth] = cell;
        // The last letter is placed, so the whole path is in the array.
        if (depth == word.length() - 1)
            return path;
        for (int next = 0; next < 16; next++)
            if (next != cell && Math.abs(next / 4 - cell / 4) <= 1 && Math.abs(next % 4 - cell % 4) <= 1
                    && extend(word, path, depth + 1, next) != null)
                return path;
        return null;
    }

    /** Swipes from tile to tile, the finger passing through each tile's centre. */
    void swipe(int... path) {
        View first = home.findViewById(TILES[path[0]]);
        long down = SystemClock.uptimeMillis();
        // Goes down at (1, 1), inside the first tile. Every later event goes to that same view,
        // each one millisecond later, ending with an up.
        first.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int i = 1; i < path.length; i++)
            moveTo(first, down, down + i, path[i]);
        first.dispatchTouchEvent(MotionEvent.obtain(down, down + path.length, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Moves the finger that went down on the first tile to the centre of a tile. */
    void moveTo(View first, long down, long time, int tileIndex) {
        View tile = home.findViewById(TILES[tileIndex]);
        // The move is placed at the screen coordinates of the tile's centre.
        int[] at = new int[2];
        tile.getLocationOnScreen(at);
        first.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE,
                at[0] + tile.getWidth() / 2f, at[1] + tile.getHeight() / 2f, 0));
    }

    /** The round's words, longest first. */
    String[] words() {
        java.util.List<String> words = new java.util.ArrayList<String>();
        // Every dictionary word on the board, decoded from the finder's codes and sorted longest
        // first. The sort is stable, so words of equal length keep the finder's order.
        WordFinder finder = new WordFinder(SoundManager.dictionary, letters);
        finder.findWords();
        for (long code : finder.foundHashes)
            words.add(new CodeCodec().decode(code));
        java.util.Collections.sort(words, (a, b) -> b.length() - a.length());
        return words.toArray(new String[0]);
    }

    @Test
    public void aRoundIsPlayedScoredRecordedAndSent() throws Exception {
        // 99 plus the one word found here makes 100, after which achievement key 7 is expected to
        // read 1.
        app.getPreferences().putInt("TOTAL_WORDS", 99);
        startRound();
        for (int i = 0; i < 16; i++) {
            assertEquals(String.valueOf(letters[i]), this.<TextView>view(home, TILES[i]).getText().toString());
            assertEquals(View.VISIBLE, view(home, TILES[i]).getVisibility());
        }
        String[] words = words();
        String word = words[0];
        int points = new GameScore().getWordScore(word);
        // Swiping the longest word shows it in green and adds its score.
        swipe(pathOf(word));
        assertEquals(word, this.<TextView>view(home, R.id.Word).getText().toString());
        assertEquals(home.getResources().getColor(R.color.GREEN_LIGHT), this.<TextView>view(home, R.id.Word).getCurrentTextColor());
        waitFor("the score", () -> String.valueOf(points).equals(this.<TextView>view(home, R.id.tv_score).getText().toString()));
        // Swiping it again must not add to the score: the server later receives exactly points.
        swipe(pathOf(word));
        // Tiles 0, 1, 2 give a non-word unless those three letters are a board word. In that case
        // 0, 1, 0 is used, which steps back to the single letter of tile 0.
        int[] nonWord = java.util.Arrays.asList(words).contains("" + letters[0] + letters[1] + letters[2])
                ? new int[] {0, 1, 0} : new int[] {0, 1, 2};
        swipe(nonWord);
        assertEquals(Color.RED, this.<TextView>view(home, R.id.Word).getCurrentTextColor());

        // 121 s of clock runs the round timer out.
        idleFor(121000);
        waitFor("the post-game stats", () -> shown(home) instanceof PostGameStatsFragment);
        // played[0] becomes 1 once Ann's round-1 score reaches the server. scores[0][0] and
        // words[0][0] then hold what was sent, the words as word:score.
        waitFor("the score on the server", () -> server.games.get(3L).played[0] == 1);
        GameServerStandIn.Game game = server.games.get(3L);
        assertEquals(points, game.scores[0][0]);
        assertTrue(game.words[0][0].startsWith(word + ":"));
        // The local score queue empties once the upload is done.
        waitFor("the score queue to empty", () -> new GameStore(app.getDatabase()).getScores().isEmpty());
        assertEquals(1, app.getPreferences().getInt("TOTAL_ROUNDS"));
        assertEquals(100, app.getPreferences().getInt("TOTAL_WORDS"));
        assertEquals(1, app.getPreferences().getInt(AchievementManager.achievementKeys[7]));

    }

    @Test
    public void eachFoundWordCountsOnceTowardTheFourLetterStreak() throws Exception {
        startRound();
        // Up to nine distinct four-letter words are each swiped once, and their scores are summed.
        int points = 0, found = 0;
        for (String word : words())
            if (word.length() == 4 && found < 9) {
                swipe(pathOf(word));
                points += new GameScore().getWordScore(word);
                found++;
            }
        // total is a final copy of points for the lambda.
        int total = points;
        waitFor("the score", () -> String.valueOf(total).equals(this.<TextView>view(home, R.id.tv_score).getText().toString()));
        idleFor(121000);
        waitFor("the post-game stats", () -> shown(home) instanceof PostGameStatsFragment);
        // After the round, the streak preference is expected to read 0.
        assertEquals(0, app.getPreferences().getInt("FOUR_STREAK"));
    }

    @Test
    public void aRoundLeftMidWayStopsItsTimersAndItsThread() throws Exception {
        // Collects live threads named exactly Thread before the round. Any new one still alive
        // after the fragment is removed mid-round, and the clock has run past the round's end,
        // fails the test.
        java.util.Set<Thread> before = roundThreads();
        startRound();
        home.getSupportFragmentManager().beginTransaction().remove(shown(home)).commit();
        idleFor(121000);
        // A real-time pause, so a thread told to stop has time to exit before the check.
        Thread.sleep(100);
        java.util.Set<Thread> left = roundThreads();
        left.removeAll(before);
        assertTrue("round threads still running: " + left, left.isEmpty());
    }

    static java.util.Set<Thread> roundThreads() {
        java.util.Set<Thread> threads = new java.util.HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("Thread") && thread.isAlive())
                threads.add(thread);
        return threads;
    }

    /** Plays a round in which the longest word is found, to the post-game stats. */
    String playOneWord() throws Exception {
        startRound();
        String word = words()[0];
        swipe(pathOf(word));
        idleFor(121000);
        waitFor("the post-game stats", () -> shown(home) instanceof PostGameStatsFragment);
        return word;
    }

    @Test
    public void postGameStatsShowTheRoundAndItsAchievementThenTheResult() throws Exception {
        app.getPreferences().putInt("TOTAL_WORDS", 99);
        String word = playOneWord();
        PostGameStatsFragment stats = (PostGameStatsFragment) shown(home);
        int points = new GameScore().getWordScore(word);
        assertEquals(String.valueOf(points), ((TextView) stats.getView().findViewById(R.id.tv_score)).getText().toString());
        // With one word in the round, the performance line reads Try Harder!, accuracy is 100%
        // with no bad words, the count is 1, and the best word is that word.
        assertEquals("Try Harder!", this.<TextView>view(home, R.id.tv_performance).getText().toString());
        assertEquals("100%", this.<TextView>view(home, R.id.tv_accuracy_val).getText().toString());
        assertEquals("1", this.<TextView>view(home, R.id.tv_word_count).getText().toString());
        assertEquals(word, this.<TextView>view(home, R.id.tv_best_word_detail).getText().toString());
        // The total reaching 100 shows the achievements button bouncing, and the button opens
        // Wordsmith I.
        assertEquals(View.VISIBLE, view(home, R.id.ib_acheivements).getVisibility());
        assertTrue(stats.achievementBounce.isRunning());
        click(home, R.id.ib_acheivements);
        waitFor("the achievement", () -> shown(home) instanceof AchievementDetailsFragment);
        assertTrue(texts(home.getWindow().getDecorView()).contains("Wordsmith I\nFind 100 words in all."));

        home.onBackPressed();
        waitFor("the stats again", () -> shown(home) instanceof PostGameStatsFragment);
        click(home, R.id.bt_proceed);
        waitFor("the result", () -> shown(home) instanceof GameResultFragment);
        android.widget.ListView list = view(home, R.id.lv_words);
        // The result lists every board word, not only the ones found.
        assertEquals(words().length, list.getCount());
    }

    /** A game against Bob at the given turn, its first board's letters and the dictionary loaded. */
    WordCloudGame gameWithBob(int turn) {
        me = loggedIn("Ann");
        bob = serverUser("bob@example.com", "Bob", "pw");
        letters = new Board(101).letters;
        // No round runs here, so the dictionary that words() reads is loaded directly.
        SoundManager.loadDictionary(app);
        WordCloudGame game = WordCloudGame.createGame(3, 4, bob.id, "Bob", new int[] {101, 202, 303});
        game.turn = turn;
        return game;
    }

    @Test
    public void resultOfAnEarlierRoundListsItsWordsWithTicksAndKeepsThemWhenAPushUpdatesTheGame() throws Exception {
        WordCloudGame game = gameWithBob(12);
        String[] words = words();
        // Words and scores are given as word,word:score,score. Per the checks below, entries with
        // last argument 0 are Ann's and with 3 are Bob's, and second argument 0 is round 1 while 1
        // is round 2. In round 1, Ann has words 0 and 1 and Bob has word 1.
        game.setSlotWords(words[0] + "," + words[1] + ":5,9", 0, 0);
        game.setSlotWords(words[2] + ":7", 1, 0);
        game.setSlotWords(words[1] + ":9", 0, 3);
        game.updateRound();
        openGameHome(game);
        home.findViewById(R.id.ll_round1).findViewById(R.id.bt_my_score).performClick();
        waitFor("the solution", () -> shown(home) instanceof GameResultFragment
                && this.<android.widget.ListView>view(home, R.id.lv_words).getCount() == words.length);
        // Bob's round 2 arrives by push while round 1's solution is open.
        game.turn = 22;
        // Bob's round-2 word is words[0], which must not earn Bob a tick on round 1's words[0].
        game.setSlotWords(words[0] + ":5", 1, 3);
        game.updateRound();
        new GameStore(app.getDatabase()).saveGame(game);
        // The local broadcast telling open screens that game 3 changed, with 103 as its action as
        // in a push.
        android.support.v4.content.LocalBroadcastManager.getInstance(app).sendBroadcast(
                new android.content.Intent("FILTER").putExtra("ACTION", 103).putExtra("gID", 3L));
        idleFor(10);
        android.widget.ListView list = view(home, R.id.lv_words);
        WordResultAdapter adapter = (WordResultAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            long id = adapter.wordIds[i];
            String w = adapter.getWord(i);
            boolean mine = w.equals(words[0]) || w.equals(words[1]), theirs = w.equals(words[1]);
            // Round-1 ticks: Ann's for words 0 and 1, Bob's only for word 1, unchanged by the
            // round-2 update.
            assertEquals(mine ? adapter.tickDrawable : adapter.wrongDrawable, adapter.getSelfIndicator(id));
            assertEquals(theirs ? adapter.tickDrawable : adapter.wrongDrawable, adapter.getOpponentIndicator(id));
        }
        View row = adapter.getView(0, null, list);
        String w = adapter.getWord(0);
        // Each row reads word (score).
        assertEquals(w + " (" + new GameScore().getWordScore(w) + ")", ((TextView) row.findViewById(R.id.tv_word)).getText().toString());
    }

    @Test
    public void aPushThatArrivesWhileTheSolutionIsWorkedOutWaitsForItsWords() throws Exception {
        WordCloudGame game = gameWithBob(11);
        game.updateRound();
        openGameHome(game);
        // The result is opened and onGameUpdated is called as soon as the transaction has run. The
        // list must still fill to every board word.
        home.findViewById(R.id.ll_round1).findViewById(R.id.bt_my_score).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        ((GameResultFragment) home.getSupportFragmentManager().findFragmentById(R.id.holder)).onGameUpdated(game);
        waitFor("the solution", () -> this.<android.widget.ListView>view(home, R.id.lv_words).getCount() == words().length);
    }

    @Test
    public void postGameFacebookButtonPostsTheScore() throws Exception {
        playOneWord();
        click(home, R.id.ib_facebook);
        waitFor("the post", () -> texts(home.getWindow().getDecorView()).contains("Your score has been posted to Facebook."));
        // The post needs publish_actions, and pendingAction is back to 0 once it is done.
        assertTrue(com.facebook.Session.getActiveSession().getPermissions().contains("publish_actions"));
        assertEquals(0, home.pendingAction);
    }

    @Test
    public void swipesTakeOnlyFreeNeighboursAndStepBackOffTheLastTile() throws Exception {
        startRound();
        View first = home.findViewById(TILES[0]);
        long down = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // From tile 0: a move to 1 adds it; a move to 3, two columns away, changes nothing; a move
        // back to 0, the tile before the last, drops 1; a move to 5, diagonal, adds it.
        String[] expected = {"" + letters[0] + letters[1], "" + letters[0] + letters[1], "" + letters[0], "" + letters[0] + letters[5]};
        int[] moves = {1, 3, 0, 5};
        for (int i = 0; i < moves.length; i++) {
            moveTo(first, down, down + i + 1, moves[i]);
            assertEquals("after a move to tile " + moves[i], expected[i], this.<TextView>view(home, R.id.Word).getText().toString());
        }
    }
}
