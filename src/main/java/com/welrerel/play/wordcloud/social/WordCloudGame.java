/*
 * Holds one two-player word game: its rounds (slots), each with a seed, a score per side and each
 * side's scored word list. A game is built either from seeds directly or from a JSON object, where
 * fromJsonCore sets identity, config and seeds and the basic or full variant adds time, turn,
 * scores and words. The integer turn drives the state: its digits mark which slots each side has
 * played, and updateRound maps it to a round index and status. The status then picks the text from
 * getStatusText and getOpponentStatusText.
 */
package com.welrerel.play.wordcloud.social;

import java.util.ArrayList;
import java.util.List;

import in.impulse.utils.CodeCodec;
import org.json.JSONObject;

public class WordCloudGame {
    public long gameId;
    public long opponentId;
    public int config;
    public int timeLimit;
    public int slotCount;
    public int status;
    public long updateTime;
    /**
     * Two-digit progress counter: the ones digit counts rounds played by this player, the tens
     * digit by the opponent, so 21 means one round here and two by the opponent.
     */
    public int turn;
    public int opponentDp;
    protected String opponentNick;
    public int roundIndex;
    /**
     * Sized to slotCount in the constructor, so valid slot indexes run from 0 to slotCount - 1.
     */
    protected RoundSlot[] slots;
    boolean pendingInvite = false;

    /**
     * seeds needs at least slotCount entries. turn stays 0 and updateRound is not called, so
     * status stays 0 and no slot is marked played.
     */
    public static WordCloudGame createGame(long gameId, int config, long opponentId, String opponentNick, int[] seeds) {
        WordCloudGame game = new WordCloudGame(config);
        game.gameId = gameId;
        game.opponentId = opponentId;
        game.opponentNick = opponentNick;
        game.roundIndex = 0;
        for (int i = 0; i < game.slotCount; i++) {
            game.slots[i] = new RoundSlot(seeds[i]);
        }
        return game;
    }

    /**
     * Each slot's scores are refreshed against turn, which is still 0, so no slot counts as
     * played. updateRound then gives status 1 and round 0.
     */
    public static WordCloudGame createGameWithScores(long gameId, int config, long opponentId, String opponentNick, int[] seeds, int[] scores1, int[] scores2) {
        WordCloudGame game = new WordCloudGame(config);
        game.gameId = gameId;
        game.opponentId = opponentId;
        game.opponentNick = opponentNick;
        game.roundIndex = 0;
        for (int i = 0; i < game.slotCount; i++) {
            game.slots[i] = new RoundSlot(seeds[i]);
            game.setSlotScores(i, scores1[i], scores2[i]);
        }
        game.updateRound();
        return game;
    }

    /**
     * turn is forced to 0, so updateRound always yields status 1 and round 0, whatever the JSON
     * holds. updateTime is in seconds, as getAgeHours compares it with the current time divided by
     * 1000.
     */
    public static WordCloudGame fromJsonBasic(JSONObject json) {
        WordCloudGame game = fromJsonCore(json);
        game.updateTime = json.optLong("update");
        game.opponentDp = json.optInt("oDP");
        game.turn = 0;
        game.updateRound();
        return game;
    }

    /**
     * Maps the literal text null, surrounding spaces allowed, to Java null; e.g. " null " returns
     * null, while "" is returned unchanged.
     */
    public static String nullIfLiteral(String str) {
        if (str.trim().equals("null")) {
            return null;
        }
        return str;
    }

    /**
     * The JSON stores three rounds per side under fixed keys; side 1 goes to player index 0 and
     * side 2 to player index 3, the two indexes the rest of the class uses.
     */
    public static WordCloudGame fromJsonFull(JSONObject json) {
        WordCloudGame game = fromJsonCore(json);
        game.opponentDp = json.optInt("oDP");
        String words1r1 = nullIfLiteral(json.optString("wordsp1r1"));
        String words1r2 = nullIfLiteral(json.optString("wordsp1r2"));
        String words1r3 = nullIfLiteral(json.optString("wordsp1r3"));
        String words2r1 = nullIfLiteral(json.optString("wordsp2r1"));
        String words2r2 = nullIfLiteral(json.optString("wordsp2r2"));
        String words2r3 = nullIfLiteral(json.optString("wordsp2r3"));
        int score1r1 = json.optInt("scorep1r1");
        int score1r2 = json.optInt("scorep1r2");
        int score1r3 = json.optInt("scorep1r3");
        int score2r1 = json.optInt("scorep2r1");
        int score2r2 = json.optInt("scorep2r2");
        int score2r3 = json.optInt("scorep2r3");
        // turn must be set before setSlotScores, because each call refreshes the slot's played
        // flags from turn.
        game.turn = json.optInt("turn");
        game.updateTime = json.optLong("update");
        game.setSlotScores(0, score1r1, score2r1);
        game.setSlotScores(1, score1r2, score2r2);
        game.setSlotScores(2, score1r3, score2r3);
        game.setSlotWords(words1r1, 0, 0);
        game.setSlotWords(words1r2, 1, 0);
        game.setSlotWords(words1r3, 2, 0);
        game.setSlotWords(words2r1, 0, 3);
        game.setSlotWords(words2r2, 1, 3);
        game.setSlotWords(words2r3, 2, 3);
        for (int i = 0; i < game.slotCount; i++) {
            game.refreshSlotState(i);
        }
        game.updateRound();
        return game;
    }

    public static WordCloudGame fromJsonCore(JSONObject json) {
        // A missing config falls back to 4, which gives three slots and a 120300 ms limit.
        int config = json.optInt("config", 4);
        WordCloudGame game = new WordCloudGame(config);
        game.gameId = json.optLong("gID");
        game.opponentId = json.optLong("oID");
        game.opponentNick = json.optString("oNick", "");
        // A nickname stored as the text null is cleared so the status texts never show it.
        if (game.opponentNick.equals("null")) {
            game.opponentNick = "";
        }
        game.status = 0;
        // Three seeds are always read, but only the first slotCount are used.
        int[] seeds = {json.optInt("seed1"), json.optInt("seed2"), json.optInt("seed3")};
        for (int i = 0; i < game.slotCount; i++) {
            game.slots[i] = new RoundSlot(seeds[i]);
        }
        return game;
    }

    /**
     * applyConfig must run before the array is allocated, since it sets slotCount. An unknown
     * config leaves slotCount at 0 and an empty slot array.
     */
    public WordCloudGame(int config) {
        this.config = config;
        applyConfig(config);
        this.slots = new RoundSlot[this.slotCount];
    }

    /**
     * Configs 1 and 3 give one slot and 2 and 4 give three; 1 and 2 use a 60000 ms limit, 3 and 4
     * use 120300 ms.
     */
    private void applyConfig(int config) {
        switch (config) {
            case 1:
                this.timeLimit = 60000;
                this.slotCount = 1;
                return;
            case 2:
                this.timeLimit = 60000;
                this.slotCount = 3;
                return;
            case 3:
                this.timeLimit = 120300;
                this.slotCount = 1;
                return;
            case 4:
                this.timeLimit = 120300;
                this.slotCount = 3;
                return;
            default:
                return;
        }
    }

    /**
     * Player 0 sums score1 over slots this player has played. Player 3 sums score2 only where
     * result is 4, so an opponent score counts once both sides have played that slot. Any other
     * player value totals 0.
     */
    protected int computeTotal(int player) {
        int total = 0;
        for (int i = 0; i < this.slotCount; i++) {
            refreshSlotState(i);
            switch (player) {
                case 0:
                    total += this.slots[i].player1Played ? this.slots[i].score1 : 0;
                    break;
                case 3:
                    total += this.slots[i].result == 4 ? this.slots[i].score2 : 0;
                    break;
            }
        }
        return total;
    }

    protected int getSlotScore(int slot, int player) {
        return player == 0 ? this.slots[slot].score1 : this.slots[slot].score2;
    }

    /**
     * Status 0 is waiting or an invite, 1 ready, 2 waiting on the opponent and 3 the final result.
     * The round is shown 1-based.
     */
    public String getStatusText() {
        switch (this.status) {
            case 0:
                return this.pendingInvite ? this.opponentNick + " wants to play against you." : "Waiting for opponent.";
            case 1:
                return "Round " + (this.roundIndex + 1) + " - Ready to play!";
            case 2:
                return "Round " + (this.roundIndex + 1) + " - Waiting for " + this.opponentNick;
            case 3:
                return getResultText();
            default:
                return null;
        }
    }

    protected void setSlotScores(int slot, int score1, int score2) {
        this.slots[slot].score1 = score1;
        this.slots[slot].score2 = score2;
        refreshSlotState(slot);
    }

    /**
     * Expects "word,word:score,score". Each nonblank word is encoded and paired with the score at
     * the same position; e.g. "ab,cd:5,7" gives two words with scores 5 and 7. A failing entry is
     * logged and skipped, and input without a colon leaves both lists empty.
     */
    protected void setSlotWords(String wordsAndScores, int slot, int player) {
        List<Long> words = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        if (wordsAndScores != null && wordsAndScores.length() > 1) {
            try {
                String[] parts = wordsAndScores.split(":");
                String[] wordParts = parts[0].split(",");
                String[] scoreParts = parts[1].split(",");
                CodeCodec codec = new CodeCodec();
                if (wordParts != null) {
                    for (int i = 0; i < wordParts.length; i++) {
                        String wordPart = wordParts[i];
                        try {
                            if (wordPart.trim().length() > 0) {
                                words.add(codec.encode(wordPart));
                                scores.add(Integer.valueOf(scoreParts[i]));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Lists are replaced, not appended, so each call overwrites that slot's earlier words for
        // this side. Any player other than 0 counts as the opponent.
        if (player == 0) {
            this.slots[slot].player1Words = words;
            this.slots[slot].player1Scores = scores;
            return;
        }
        this.slots[slot].player2Words = words;
        this.slots[slot].player2Scores = scores;
    }

    public String getOpponentStatusText() {
        switch (this.status) {
            case 0:
                return this.pendingInvite ? this.opponentNick + " wants to play against you." : "Waiting for opponent.";
            case 1:
                // turn 0 means neither side has played yet.
                if (this.turn == 0) {
                    return "New game started with " + this.opponentNick + ".";
                }
                return "Round " + (this.roundIndex + 1) + " - Its your turn against " + this.opponentNick + "!";
            case 2:
                return "Round " + (this.roundIndex + 1) + " - Waiting for " + this.opponentNick;
            case 3:
                return "Your game with " + this.opponentNick + " has ended.";
            default:
                return null;
        }
    }

    protected void refreshSlotState(int slot) {
        // The ones digit of turn counts rounds played by this player, the tens digit by the opponent.
        int p1Count = this.turn % 10;
        int p2Count = this.turn / 10;
        // Flags are only ever set, never cleared. E.g. turn 21 gives counts 1 and 2: slot 0 is
        // played by both, slot 1 by the opponent only.
        if (slot < p1Count) {
            this.slots[slot].player1Played = true;
        }
        if (slot < p2Count) {
            this.slots[slot].player2Played = true;
        }
        // Result codes: 4 both played, 2 only this player, 3 only the opponent, 0 neither.
        if (this.slots[slot].player1Played && this.slots[slot].player2Played) {
            this.slots[slot].result = 4;
        } else if (this.slots[slot].player1Played && !this.slots[slot].player2Played) {
            this.slots[slot].result = 2;
        } else if (!this.slots[slot].player1Played && this.slots[slot].player2Played) {
            this.slots[slot].result = 3;
        } else {
            this.slots[slot].result = 0;
        }
    }

    /**
     * Raises the ones digit of turn, e.g. 10 becomes 11. status and roundIndex change only when
     * updateRound is called.
     */
    protected void recordPlay(int score, int slot) {
        this.slots[slot].score1 = score;
        this.turn++;
        this.slots[slot].player1Played = true;
    }

    protected int getWordCount(int slot, int player) {
        return player == 0 ? this.slots[slot].player1Words.size() : this.slots[slot].player2Words.size();
    }

    protected String getOpponentNameOrDefault() {
        // A null or empty nickname falls back to the waiting text.
        return (this.opponentNick == null || this.opponentNick.length() == 0) ? "Waiting for opponent." : this.opponentNick;
    }

    protected String getResultText() {
        int myScore = computeTotal(0);
        int oppScore = computeTotal(3);
        // Equal totals give a draw.
        return myScore > oppScore ? "You won!" : myScore < oppScore ? "You lost!" : "It's a draw!";
    }

    /**
     * Produces the format setSlotWords parses; e.g. two words with scores 5 and 7 become
     * "w1,w2:5,7", and an empty list gives ":". The scores list must be at least as long as the
     * words list.
     */
    protected String encodeSlotWords(int slot, int player) {
        CodeCodec codec = new CodeCodec();
        List<Long> words;
        List<Integer> scores;
        if (player == 0) {
            words = this.slots[slot].player1Words;
            scores = this.slots[slot].player1Scores;
        } else {
            words = this.slots[slot].player2Words;
            scores = this.slots[slot].player2Scores;
        }
        String wordsStr = "";
        String scoresStr = "";
        int wordCount = words == null ? 0 : words.size();
        if (wordCount > 0) {
            wordsStr = wordsStr + codec.decode(words.get(0));
            scoresStr = scoresStr + scores.get(0);
            for (int i = 1; i < wordCount; i++) {
                wordsStr = wordsStr + ",";
                scoresStr = scoresStr + ",";
                wordsStr = wordsStr + codec.decode(words.get(i));
                scoresStr = scoresStr + scores.get(i);
            }
        }
        return wordsStr + ":" + scoresStr;
    }

    public String getWordCountLabel(int numPlayer, int slot) {
        if (numPlayer == 0) {
            return this.slots[slot].player1Words.size() + "";
        }
        // The opponent's count stays hidden until the opponent has played that slot.
        return this.slots[slot].player2Played ? this.slots[slot].player2Words.size() + "" : "Waiting";
    }

    protected void updateRound() {
        // Integer division maps turns 0–10 to round 0, 11–21 to 1, 22–32 to 2, and 33 to 3, capped
        // at 2.
        int index = this.turn / 11;
        this.roundIndex = index > 2 ? 2 : index;
        // Equal progress (0, 11, 22) or the opponent ahead (10, 21, 32) means ready, this player
        // ahead (1, 12, 23) means waiting, and 33 ends the game. Any other turn leaves status
        // unchanged.
        switch (this.turn) {
            case 0:
            case 11:
            case 22:
                this.status = 1;
                break;
            case 1:
            case 12:
            case 23:
                this.status = 2;
                break;
            case 10:
            case 21:
            case 32:
                this.status = 1;
                break;
            case 33:
                this.status = 3;
                break;
        }
        refreshPlayedFlags();
    }

    /**
     * Applies the same digit rule as refreshSlotState to every slot at once.
     */
    protected void refreshPlayedFlags() {
        int p1Count = this.turn % 10;
        int p2Count = this.turn / 10;
        for (int i = 0; i < this.slotCount; i++) {
            if (i < p1Count) {
                this.slots[i].player1Played = true;
            }
            if (i < p2Count) {
                this.slots[i].player2Played = true;
            }
            if (this.slots[i].player1Played && this.slots[i].player2Played) {
                this.slots[i].result = 4;
            } else if (this.slots[i].player1Played && !this.slots[i].player2Played) {
                this.slots[i].result = 2;
            } else if (!this.slots[i].player1Played && this.slots[i].player2Played) {
                this.slots[i].result = 3;
            } else {
                this.slots[i].result = 0;
            }
        }
    }

    /**
     * Returns the last slot of the leading run this player has played; it is also 0 when none is
     * played.
     */
    protected int getLastPlayedSlot() {
        int lastSlot = 0;
        for (int i = 0; i < this.slotCount; i++) {
            if (!this.slots[i].player1Played) {
                break;
            }
            lastSlot = i;
        }
        return lastSlot;
    }

    protected int getRoundSeed() {
        // Returns the current round's seed while status is ready, otherwise 3.
        return this.status == 1 ? this.slots[this.roundIndex].seed : 3;
    }

    public String getAgeHours() {
        // Age is truncated to whole hours. null is returned once the game has ended or when
        // updateTime lies in the future.
        int age = (int) (((System.currentTimeMillis() / 1000) - this.updateTime) / 3600L);
        if (this.status != 3 && age >= 0) {
            return age < 1 ? "<1h" : age + "h";
        }
        return null;
    }

    public static class RoundSlot {
        public List<Long> player1Words;
        public List<Integer> player1Scores;
        public List<Long> player2Words;
        public List<Integer> player2Scores;
        public boolean player1Played;
        public boolean player2Played;
        public int seed;
        public int score1;
        public int score2;
        public int result;

        /**
         * Only the word lists are created here; the score lists stay null until setSlotWords
         * assigns them.
         */
        public RoundSlot(int seed) {
            this.seed = seed;
            this.player1Words = new ArrayList<>();
            this.player2Words = new ArrayList<>();
        }
    }
}
