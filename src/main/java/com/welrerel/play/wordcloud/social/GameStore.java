/*
 * Stores word-cloud games in SQLite, all through the one database handed to the constructor.
 * Invitations, a queue of games waiting to start, running games in GAME_DATA, finished games in
 * GAME_FINISHED, and queued scores in SCORE_QUE each have their own table. Most writers upsert:
 * they try an update on GAME_ID and insert when no row matched. Readers rebuild WordCloudGame
 * objects from cursors and read full rows by column position, so those reads depend on the tables'
 * column order. A game moves from GAME_DATA to GAME_FINISHED either singly, through saveGame with
 * status 3, or in bulk, through finishOldGames.
 */
package com.welrerel.play.wordcloud.social;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameStore {
    /**
     * Shared by every method; nothing here opens or closes it, so the caller owns its lifetime.
     */
    SQLiteDatabase db;

    public GameStore(SQLiteDatabase db) {
        this.db = db;
    }

    protected int deleteInvitation(long gameId) {
        // Returns the number of invitation rows removed, which is 0 when the id had none.
        return db.delete("INVITATIONS", "GAME_ID = " + gameId, null);
    }

    // Moves unfinished games last active at or before the given time into the finished table and marks them finished.
    public int finishOldGames(String time) {
        // The copy and the update must run before the delete at the end, or the matched rows
        // would be lost. SELECT * only lines up if GAME_FINISHED has GAME_DATA's columns in the
        // same order plus a trailing isHidden column. LastAction is compared with the given
        // string, and SQLite column affinity decides whether that compare is numeric or textual.
        String query = "INSERT INTO GAME_FINISHED SELECT *, 0 as isHidden FROM GAME_DATA WHERE Round < 33 AND LastAction <= ?";
        db.execSQL(query, new Object[]{time});

        ContentValues values = new ContentValues();
        values.put("Round", 33);
        values.put("GameStatus", 3);
        // Whole seconds since the epoch, by integer division: 5999 ms becomes 5.
        long now = System.currentTimeMillis() / 1000L;
        values.put("LastAction", now);
        // Only the rows just moved are updated, found by their games still in GAME_DATA; a game
        // finished earlier keeps its round. The count returned is of those updated rows.
        int count = db.update("GAME_FINISHED", values, "Round < 33 AND GAME_ID IN (SELECT GAME_ID FROM GAME_DATA WHERE Round < 33 AND LastAction <= ?)", new String[]{time});
        db.delete("GAME_DATA", "Round < 33 AND LastAction <= ?", new String[]{time});
        return count;
    }

    protected List<WordCloudGame> getInvitations() {
        List<WordCloudGame> list = new ArrayList<WordCloudGame>();
        // Declined rows stay stored, since saveInvitation can set isDeclined, but they are left
        // out of this list.
        Cursor cursor = db.rawQuery("SELECT GAME_ID, Config, Player2_ID, Nick, Seed1, Seed2, Seed3 FROM INVITATIONS WHERE isDeclined = 0", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WordCloudGame game = WordCloudGame.createGame(cursor.getLong(0), cursor.getInt(1), cursor.getLong(2), cursor.getString(3), new int[]{cursor.getInt(4), cursor.getInt(5), cursor.getInt(6)});
            // Every invitation gets turn -1, rather than a round read from storage the way stored
            // games get theirs.
            game.turn = -1;
            list.add(game);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    protected void deleteScoreQueue(ActivityHome.PendingRequest scoreMessage) {
        // The keys gID and round are the ones insertScore reads and getScores writes. A score
        // taken from getScores can therefore be removed by the same game and round.
        String gameId = scoreMessage.params.get("gID");
        String round = scoreMessage.params.get("round");
        db.delete("SCORE_QUE", "GAME_ID = ? AND Round = ?", new String[]{gameId, round});
    }

    protected void saveQueuedGame(WordCloudGame game) {
        long gameId = game.gameId;
        ContentValues values = new ContentValues();
        values.put("GAME_ID", gameId);
        values.put("Config", game.config);
        values.put("Player2_ID", game.opponentId);
        values.put("Nick", game.opponentNick);
        values.put("Seed1", game.slots[0].seed);
        values.put("Seed2", game.slots[1].seed);
        values.put("Seed3", game.slots[2].seed);
        // Update first; a return of 0 means no queued row had this GAME_ID, so the values are
        // inserted instead. Through this path each game keeps at most one row.
        long row = db.update("GAME_QUE", values, "GAME_ID = " + gameId, null);
        if (row == 0) {
            db.insert("GAME_QUE", null, values);
        }
        values.clear();
    }

    protected void saveInvitation(WordCloudGame game, int isDeclined) {
        long gameId = game.gameId;
        ContentValues values = new ContentValues();
        values.put("GAME_ID", gameId);
        values.put("Config", game.config);
        values.put("Player2_ID", game.opponentId);
        values.put("Nick", game.opponentNick);
        values.put("Seed1", game.slots[0].seed);
        values.put("Seed2", game.slots[1].seed);
        values.put("Seed3", game.slots[2].seed);
        // Stored as given. getInvitations only returns rows where this is 0, so saving with a
        // non-zero value drops the invitation from that list but keeps the row.
        values.put("isDeclined", isDeclined);
        long row = db.update("INVITATIONS", values, "GAME_ID = " + gameId, null);
        if (row == 0) {
            db.insert("INVITATIONS", null, values);
        }
        values.clear();
    }

    protected void insertScore(Map<String, String> params) {
        ContentValues values = new ContentValues();
        // Values are stored as the strings in params; a missing key stores null in that column.
        values.put("GAME_ID", params.get("gID"));
        values.put("Round", params.get("round"));
        values.put("Score", params.get("score"));
        values.put("Words", params.get("words"));
        db.insert("SCORE_QUE", null, values);
    }

    protected int deleteAllInvitations() {
        return db.delete("INVITATIONS", null, null);
    }

    protected int deleteQueuedGame(long gameId) {
        return db.delete("GAME_QUE", "GAME_ID = " + gameId, null);
    }

    protected void saveGame(WordCloudGame game) {
        String tableName;
        // Status 3 is the same finished value that finishOldGames writes. So finished games go to
        // GAME_FINISHED and every other status goes to GAME_DATA.
        if (game.status == 3) {
            tableName = "GAME_FINISHED";
        } else {
            tableName = "GAME_DATA";
        }
        ContentValues values = new ContentValues();
        values.put("GAME_ID", game.gameId);
        values.put("Player2_ID", game.opponentId);
        values.put("Nick", game.opponentNick);
        values.put("oDP", game.opponentDp);
        values.put("Config", game.config);
        values.put("Seed1", game.slots[0].seed);
        values.put("Seed2", game.slots[1].seed);
        values.put("Seed3", game.slots[2].seed);
        // The second argument is 0 for player one's words and 3 for player two's, once for each of
        // the three slots. The loaders pass the same pairs to setSlotWords, so both sides must
        // change together.
        values.put("WordsP1R1", game.encodeSlotWords(0, 0));
        values.put("WordsP1R2", game.encodeSlotWords(1, 0));
        values.put("WordsP1R3", game.encodeSlotWords(2, 0));
        values.put("WordsP2R1", game.encodeSlotWords(0, 3));
        values.put("WordsP2R2", game.encodeSlotWords(1, 3));
        values.put("WordsP2R3", game.encodeSlotWords(2, 3));
        values.put("ScoreP1R1", game.slots[0].score1);
        values.put("ScoreP1R2", game.slots[1].score1);
        values.put("ScoreP1R3", game.slots[2].score1);
        values.put("ScoreP2R1", game.slots[0].score2);
        values.put("ScoreP2R2", game.slots[1].score2);
        values.put("ScoreP2R3", game.slots[2].score2);
        // The turn is stored as Round, which finishOldGames compares with 33.
        values.put("Round", game.turn);
        values.put("LastAction", game.updateTime);
        values.put("GameStatus", game.status);
        long row = db.update(tableName, values, "GAME_ID = " + game.gameId, null);
        if (row == 0) {
            db.insert(tableName, null, values);
        }
        // Runs after the write, so the game is already in GAME_FINISHED before its GAME_DATA row
        // goes. If it had no such row, 0 rows are deleted.
        if (game.status == 3) {
            deleteGame(game.gameId);
        }
    }

    protected int deleteGame(long gameId) {
        return db.delete("GAME_DATA", "GAME_ID = " + gameId, null);
    }

    protected List<WordCloudGame> getQueuedGames() {
        List<WordCloudGame> list = new ArrayList<WordCloudGame>();
        Cursor cursor = db.rawQuery("SELECT GAME_ID, Config, Player2_ID, Nick, Seed1, Seed2, Seed3 FROM GAME_QUE", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WordCloudGame game = WordCloudGame.createGame(cursor.getLong(0), cursor.getInt(1), cursor.getLong(2), cursor.getString(3), new int[]{cursor.getInt(4), cursor.getInt(5), cursor.getInt(6)});
            game.turn = -1;
            list.add(game);
            cursor.moveToNext();
        }
        cursor.close();
        // Running games follow the queued ones, in getRunningGames' newest-first order.
        list.addAll(getRunningGames());
        return list;
    }

    protected void saveFinishedGame(WordCloudGame game) {
        // A null game writes nothing.
        if (game == null) {
            return;
        }
        // Unlike saveGame, this always targets GAME_FINISHED and leaves any GAME_DATA row in
        // place. isHidden is never put, so updating a hidden game keeps it hidden.
        ContentValues values = new ContentValues();
        values.put("GAME_ID", game.gameId);
        values.put("Player2_ID", game.opponentId);
        values.put("Nick", game.opponentNick);
        values.put("oDP", game.opponentDp);
        values.put("Config", game.config);
        values.put("Seed1", game.slots[0].seed);
        values.put("Seed2", game.slots[1].seed);
        values.put("Seed3", game.slots[2].seed);
        values.put("WordsP1R1", game.encodeSlotWords(0, 0));
        values.put("WordsP1R2", game.encodeSlotWords(1, 0));
        values.put("WordsP1R3", game.encodeSlotWords(2, 0));
        values.put("WordsP2R1", game.encodeSlotWords(0, 3));
        values.put("WordsP2R2", game.encodeSlotWords(1, 3));
        values.put("WordsP2R3", game.encodeSlotWords(2, 3));
        values.put("ScoreP1R1", game.slots[0].score1);
        values.put("ScoreP1R2", game.slots[1].score1);
        values.put("ScoreP1R3", game.slots[2].score1);
        values.put("ScoreP2R1", game.slots[0].score2);
        values.put("ScoreP2R2", game.slots[1].score2);
        values.put("ScoreP2R3", game.slots[2].score2);
        values.put("Round", game.turn);
        values.put("LastAction", game.updateTime);
        values.put("GameStatus", game.status);
        long row = db.update("GAME_FINISHED", values, "GAME_ID = " + game.gameId, null);
        if (row == 0) {
            db.insert("GAME_FINISHED", null, values);
        }
    }

    protected int deleteAllQueuedGames() {
        return db.delete("GAME_QUE", null, null);
    }

    protected WordCloudGame getGame(long gameId) {
        String query = "SELECT * FROM GAME_DATA WHERE GAME_ID = " + gameId;
        // The id must have a row in GAME_DATA; with none, the cursor is empty and the reads below
        // throw.
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        // Columns are read by position: 1 GAME_ID, 2 Player2_ID, 3 Nick, 4 oDP, 5 Config, 6 to 8
        // the seeds, 9 to 14 the words, 15 to 20 the scores, 22 Round and 23 LastAction. Positions
        // 0 and 21 are skipped. Reordering the table's columns breaks every full-row loader here.
        WordCloudGame game = WordCloudGame.createGame(cursor.getLong(1), cursor.getInt(5), cursor.getLong(2), cursor.getString(3), new int[]{cursor.getInt(6), cursor.getInt(7), cursor.getInt(8)});
        game.setSlotWords(cursor.getString(9), 0, 0);
        game.setSlotWords(cursor.getString(10), 1, 0);
        game.setSlotWords(cursor.getString(11), 2, 0);
        game.setSlotWords(cursor.getString(12), 0, 3);
        game.setSlotWords(cursor.getString(13), 1, 3);
        game.setSlotWords(cursor.getString(14), 2, 3);
        game.opponentDp = cursor.getInt(4);
        // Each call pairs a slot's player-one score with its player-two score, which sits three
        // columns later in the row.
        game.setSlotScores(0, cursor.getInt(15), cursor.getInt(18));
        game.setSlotScores(1, cursor.getInt(16), cursor.getInt(19));
        game.setSlotScores(2, cursor.getInt(17), cursor.getInt(20));
        game.turn = cursor.getInt(22);
        game.updateTime = cursor.getLong(23);
        // Called only after turn and updateTime are set from the row.
        game.updateRound();
        cursor.moveToNext();
        cursor.close();
        return game;
    }

    protected int deleteAllGames() {
        return db.delete("GAME_DATA", null, null);
    }

    protected WordCloudGame getFinishedGame(long gameId) {
        // Uses the same positional read as getGame, so GAME_FINISHED must keep GAME_DATA's leading
        // column order. Its extra isHidden column is not read. The id must exist here too.
        String query = "SELECT * FROM GAME_FINISHED WHERE GAME_ID = " + gameId;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        WordCloudGame game = WordCloudGame.createGame(cursor.getLong(1), cursor.getInt(5), cursor.getLong(2), cursor.getString(3), new int[]{cursor.getInt(6), cursor.getInt(7), cursor.getInt(8)});
        game.setSlotWords(cursor.getString(9), 0, 0);
        game.setSlotWords(cursor.getString(10), 1, 0);
        game.setSlotWords(cursor.getString(11), 2, 0);
        game.setSlotWords(cursor.getString(12), 0, 3);
        game.setSlotWords(cursor.getString(13), 1, 3);
        game.setSlotWords(cursor.getString(14), 2, 3);
        game.opponentDp = cursor.getInt(4);
        game.setSlotScores(0, cursor.getInt(15), cursor.getInt(18));
        game.setSlotScores(1, cursor.getInt(16), cursor.getInt(19));
        game.setSlotScores(2, cursor.getInt(17), cursor.getInt(20));
        game.turn = cursor.getInt(22);
        game.updateTime = cursor.getLong(23);
        game.updateRound();
        cursor.moveToNext();
        cursor.close();
        return game;
    }

    protected List<WordCloudGame> getRunningGames() {
        // Only rows with GameStatus 2 are returned, newest LastAction first; GAME_DATA rows with
        // any other status are left out.
        String query = "SELECT * FROM GAME_DATA WHERE GameStatus = 2 ORDER BY LastAction DESC";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        List<WordCloudGame> list = new ArrayList<WordCloudGame>();
        while (!cursor.isAfterLast()) {
            WordCloudGame game = WordCloudGame.createGame(cursor.getLong(1), cursor.getInt(5), cursor.getLong(2), cursor.getString(3), new int[]{cursor.getInt(6), cursor.getInt(7), cursor.getInt(8)});
            game.setSlotWords(cursor.getString(9), 0, 0);
            game.setSlotWords(cursor.getString(10), 1, 0);
            game.setSlotWords(cursor.getString(11), 2, 0);
            game.setSlotWords(cursor.getString(12), 0, 3);
            game.setSlotWords(cursor.getString(13), 1, 3);
            game.setSlotWords(cursor.getString(14), 2, 3);
            game.opponentDp = cursor.getInt(4);
            game.setSlotScores(0, cursor.getInt(15), cursor.getInt(18));
            game.setSlotScores(1, cursor.getInt(16), cursor.getInt(19));
            game.setSlotScores(2, cursor.getInt(17), cursor.getInt(20));
            game.turn = cursor.getInt(22);
            game.updateTime = cursor.getLong(23);
            game.updateRound();
            list.add(game);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    protected void hideFinishedGame(long gameId) {
        ContentValues values = new ContentValues();
        // getVisibleFinishedGames filters on isHidden = 0, so a hidden game drops out of that
        // list. Its scores still count in getScoreTotals, which reads every finished row.
        values.put("isHidden", 1);
        db.update("GAME_FINISHED", values, "GAME_ID = " + gameId, null);
    }

    protected List<WordCloudGame> getAllGames() {
        // Returns every status in GAME_DATA, newest first, read at the same column positions as
        // getGame.
        String query = "SELECT * FROM GAME_DATA ORDER BY LastAction DESC";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        List<WordCloudGame> list = new ArrayList<WordCloudGame>();
        while (!cursor.isAfterLast()) {
            WordCloudGame game = WordCloudGame.createGame(cursor.getLong(1), cursor.getInt(5), cursor.getLong(2), cursor.getString(3), new int[]{cursor.getInt(6), cursor.getInt(7), cursor.getInt(8)});
            game.setSlotWords(cursor.getString(9), 0, 0);
            game.setSlotWords(cursor.getString(10), 1, 0);
            game.setSlotWords(cursor.getString(11), 2, 0);
            game.setSlotWords(cursor.getString(12), 0, 3);
            game.setSlotWords(cursor.getString(13), 1, 3);
            game.setSlotWords(cursor.getString(14), 2, 3);
            game.setSlotScores(0, cursor.getInt(15), cursor.getInt(18));
            game.setSlotScores(1, cursor.getInt(16), cursor.getInt(19));
            game.setSlotScores(2, cursor.getInt(17), cursor.getInt(20));
            game.opponentDp = cursor.getInt(4);
            game.turn = cursor.getInt(22);
            game.updateTime = cursor.getLong(23);
            game.updateRound();
            list.add(game);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    protected List<Map<String, String>> getScores() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // Rows come out with the lowest round first. Every value becomes a string, so each map
        // carries the same keys that insertScore takes and deleteScoreQueue reads.
        Cursor cursor = db.rawQuery("SELECT GAME_ID, Score, Words, Round FROM SCORE_QUE ORDER BY Round ASC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("gID", cursor.getLong(0) + "");
            map.put("score", cursor.getInt(1) + "");
            map.put("words", cursor.getString(2));
            map.put("round", cursor.getInt(3) + "");
            list.add(map);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    protected List<WordCloudGame> getVisibleFinishedGames() {
        String query = "SELECT * FROM GAME_FINISHED WHERE isHidden = 0 ORDER BY LastAction DESC";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        List<WordCloudGame> list = new ArrayList<WordCloudGame>();
        while (!cursor.isAfterLast()) {
            WordCloudGame game = WordCloudGame.createGame(cursor.getLong(1), cursor.getInt(5), cursor.getLong(2), cursor.getString(3), new int[]{cursor.getInt(6), cursor.getInt(7), cursor.getInt(8)});
            game.setSlotWords(cursor.getString(9), 0, 0);
            game.setSlotWords(cursor.getString(10), 1, 0);
            game.setSlotWords(cursor.getString(11), 2, 0);
            game.setSlotWords(cursor.getString(12), 0, 3);
            game.setSlotWords(cursor.getString(13), 1, 3);
            game.setSlotWords(cursor.getString(14), 2, 3);
            game.opponentDp = cursor.getInt(4);
            game.setSlotScores(0, cursor.getInt(15), cursor.getInt(18));
            game.setSlotScores(1, cursor.getInt(16), cursor.getInt(19));
            game.setSlotScores(2, cursor.getInt(17), cursor.getInt(20));
            game.turn = cursor.getInt(22);
            game.updateTime = cursor.getLong(23);
            game.updateRound();
            list.add(game);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    protected int[][] getScoreTotals() {
        // One row per GAME_ID, each holding the two players' three-round totals.
        String query = "SELECT (SCOREP1R1 + SCOREP1R2 + SCOREP1R3) AS SCORE1, (SCOREP2R1 + SCOREP2R2 + SCOREP2R3) as SCORE2 FROM GAME_FINISHED GROUP BY GAME_ID";
        Cursor cursor = db.rawQuery(query, null);
        // Returns null rather than an empty array when no finished game exists, so callers must
        // check for null.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        // The row count fixes the array size, and getPosition indexes into it starting from 0.
        int[][] scores = new int[cursor.getCount()][];
        while (!cursor.isAfterLast()) {
            // Example: player one's rounds of 10, 20 and 30 with player two's 5, 5 and 5 give {60,
            // 15} at this position.
            scores[cursor.getPosition()] = new int[]{cursor.getInt(0), cursor.getInt(1)};
            cursor.moveToNext();
        }
        cursor.close();
        return scores;
    }
}
