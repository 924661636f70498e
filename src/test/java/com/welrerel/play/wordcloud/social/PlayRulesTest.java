/*
 * Checks the game rules without any screen: seeded boards, word scoring, word finding, achievement
 * levels, touch regions and the countdown timer. Words pass through one shared CodeCodec as packed
 * long codes, both to build dictionaries and to read back what WordFinder found. The achievement
 * test hands one PreferenceStore to several managers in turn, so its later checks depend on the
 * levels that earlier checks and advanceProgress stored there.
 */
package com.welrerel.play.wordcloud.social;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.impulse.utils.CodeCodec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that playing a round rests on: board, scoring, word finding, achievements, timer. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
    final CodeCodec codec = new CodeCodec();

    @Test
    public void boardsComeFromTheirSeedAndHoldWords() {
        // The same seed must give the same letters and the next seed different ones, so a board
        // can be rebuilt from its seed alone.
        assertArrayEquals(new Board(4242).letters, new Board(4242).letters);
        assertFalse(Arrays.equals(new Board(4242).letters, new Board(4243).letters));
        long[] dictionary = SoundManager.readDictionary(RuntimeEnvironment.getApplication());
        // Every seed listed in R.array.randomList must give 16 letters, all from A to Z, with at
        // least ten dictionary words to find.
        for (int seed : RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.randomList)) {
            char[] letters = new Board(seed).letters;
            assertEquals(16, letters.length);
            for (char letter : letters)
                assertTrue(letter >= 'A' && letter <= 'Z');
            WordFinder finder = new WordFinder(dictionary, letters);
            finder.findWords();
            assertTrue("words on the board of seed " + seed, finder.foundHashes.size() >= 10);
        }
    }

    @Test
    public void gameScoreCountsAWordOnceAndKeepsTheBestWord() {
        GameScore score = new GameScore();
        assertEquals(Integer.valueOf(10), score.letterScores.get('Q'));
        assertEquals(5, score.getWordScore("CAT"));
        // Scoring a word a second time still returns its value but leaves the total at 5, so each
        // word counts once.
        assertEquals(5, score.scoreWord("CAT"));
        assertEquals(5, score.scoreWord("CAT"));
        assertEquals(5, score.getScore());
        assertEquals(22, score.scoreWord("QUIZ"));
        score.scoreWord("ZAX");
        // ZAX adds 46 - 5 - 22 = 19, less than QUIZ's 22, so QUIZ stays the best word.
        assertEquals(46, score.getScore());
        assertEquals("QUIZ", score.getBestWord());
        assertEquals(22, score.getBestWordScore());
    }

    @Test
    public void wordFinderFindsEachPathWordOnceWithoutReusingACell() {
        // The test expects only CAT and CATS to be found: the board's single T rules out TACT,
        // there is no E for CASE and no Z for ZZZ, and ACT and SCAT must be missed because their
        // letters do not follow one another from cell to neighbouring cell.
        String[] words = {"CAT", "CATS", "ACT", "TACT", "SCAT", "CASE", "ZZZ"};
        long[] dictionary = new long[words.length];
        for (int i = 0; i < words.length; i++)
            dictionary[i] = codec.encode(words[i]);
        // The dictionary is sorted, as every code array given to the codec in these tests is.
        Arrays.sort(dictionary);
        char[] letters = "CATSXXXXXXXXXXXX".toCharArray();
        WordFinder finder = new WordFinder(dictionary, letters);
        finder.findWords();
        List<String> found = new ArrayList<String>();
        for (long code : finder.foundHashes)
            found.add(codec.decode(code));
        // Results come out in code order, so CAT comes before CATS, and the next check proves that
        // the whole list is kept sorted.
        assertEquals(Arrays.asList("CAT", "CATS"), found);
        List<Long> sorted = new ArrayList<Long>(finder.foundHashes);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, finder.foundHashes);
    }

    @Test
    public void achievementsUnlockAtTheirLevelsTargets() {
        AuricApp app = (AuricApp) RuntimeEnvironment.getApplication();
        PreferenceStore prefs = app.getPreferences();
        // With 95 words and level 1 of the score achievement already stored, the checks below
        // measure against those stored values.
        prefs.putInt("TOTAL_WORDS", 95);
        prefs.putInt("SCORE_X_POINTS", 1);
        AchievementManager manager = new AchievementManager(prefs, 120300);
        // At this level the score target is 250, and 249 is one short.
        assertFalse(manager.checkScorePoints(249));
        assertTrue(manager.checkScorePoints(250));
        // 95 + 4 = 99 falls short and 95 + 5 = 100 unlocks, so new words are added to the stored
        // total.
        assertFalse(manager.checkTotalWords(4));
        assertTrue(manager.checkTotalWords(5));
        assertFalse(manager.checkReuse(new int[] {1, 1, 0}));
        assertTrue(manager.checkReuse(new int[] {1, 2, 1}));
        GameScore score = new GameScore();
        // Four words found at 3, 5, 9 and 10 seconds are enough to unlock Fast Fingers.
        score.foundKeys.addAll(Arrays.asList(codec.encode("QUIZ"), codec.encode("JAZZ"), codec.encode("ZAX"), codec.encode("QUIZZES")));
        score.secondsAtFind.addAll(Arrays.asList(3, 5, 9, 10));
        manager.checkFastFingers(score.foundKeys, score.secondsAtFind, codec, score);
        Bundle unlocked = manager.createResultBundle(app);
        // High Scorer shows level II because its stored level was 1, and the titles come in an
        // order other than the order of the checks.
        assertEquals(Arrays.asList("Fast Fingers I", "High Scorer II", "Wordsmith I", "Tile Recycler I"),
                Arrays.asList(unlocked.getStringArray("T")));
        // Only advanceProgress writes the raised levels back: each unlocked achievement goes up by
        // one, while FOUR_STREAK, which was not unlocked, stays 0.
        manager.advanceProgress();
        assertEquals(2, prefs.getInt("SCORE_X_POINTS"));
        assertEquals(1, prefs.getInt("FAST_FINGERS"));
        assertEquals(0, prefs.getInt("FOUR_STREAK"));
        assertEquals("a locked achievement keeps its level", 0, AchievementManager.progress[3]);
        // A fresh manager that has unlocked nothing gives null rather than an empty bundle.
        assertNull(new AchievementManager(prefs, 120300).createResultBundle(app));

        AchievementManager challenges = new AchievementManager(prefs, 4);
        // A challenge unlocks at once and writes level 1 to key 8 without advanceProgress, and the
        // same challenge does not unlock twice.
        assertTrue(challenges.checkChallenge("300", "Bob Burr"));
        assertEquals(1, prefs.getInt(AchievementManager.achievementKeys[8]));
        assertFalse(challenges.checkChallenge("300", "Bob Burr"));
        for (int i = 0; i < 9; i++)
            challenges.checkFourStreak(4, true);
        // The 3 breaks the run of nine 4s, so counting starts again: nine more 4s fail and the
        // tenth in a row unlocks.
        challenges.checkFourStreak(3, true);
        for (int i = 0; i < 9; i++)
            assertFalse(challenges.checkFourStreak(4, true));
        assertTrue(challenges.checkFourStreak(4, true));
    }

    @Test
    public void buttonRegionsAreRebuiltNotAddedToWhenUpdatedAgain() {
        List<CustomButton> buttons = new ArrayList<CustomButton>();
        for (int i = 0; i < 16; i++) {
            CustomButton button = new CustomButton(RuntimeEnvironment.getApplication());
            // Sixteen 90 px buttons form a 4 by 4 grid, each placed by layout so that it has
            // bounds.
            button.layout(i % 4 * 90, i / 4 * 90, i % 4 * 90 + 90, i / 4 * 90 + 90);
            buttons.add(button);
        }
        TouchRegions regions = new TouchRegions();
        assertTrue(regions.updateButtonRegions(buttons));
        assertTrue(regions.updateButtonRegions(buttons));
        // A second update replaces the 16 rectangles instead of adding 16 more.
        assertEquals(16, regions.rects.size());
    }

    @Test
    public void intervalTimerTicksEachIntervalThenFinishes() {
        final List<Long> ticks = new ArrayList<Long>();
        final boolean[] finished = {false};
        IntervalTimer timer = new IntervalTimer(3500, 1000) {
            public void onTick(long remaining) {
                ticks.add(remaining);
            }

            public void onFinish() {
                finished[0] = true;
            }
        }.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // There is no tick at the start: the remaining times are 3500 minus 1000, 2000 and 3000
        // ms.
        assertEquals(Arrays.asList(2500L, 1500L, 500L), ticks);
        assertFalse(finished[0]);
        // The last 500 ms runs out and calls onFinish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(finished[0]);

        finished[0] = false;
        timer = new IntervalTimer(2000, 1000) {
            public void onTick(long remaining) {
                ticks.add(remaining);
            }

            public void onFinish() {
                finished[0] = true;
            }
        }.start();
        timer.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(finished[0]);
        // Cancelled before any interval passes, the timer neither ticks nor finishes, so the list
        // still holds only the first timer's three ticks, and that timer gave no tick when it
        // finished.
        assertEquals(3, ticks.size());
    }
}
