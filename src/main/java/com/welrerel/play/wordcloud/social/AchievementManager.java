/*
 * Tracks ten achievements, each with a stored level in the shared static progress array and a
 * ladder of targets indexed by that level. checkAchievements and onWordSubmitted run per-round
 * checks on achievements still enabled, and completeAchievement marks hits in unlocked.
 * advanceProgress then raises and stores those levels, while checkChallenge raises its own level
 * at once. The static text arrays must be filled by loadResources before getAchievement or
 * createResultBundle reads them. recordRound adds a round to the lifetime totals kept in the
 * store.
 */
package com.welrerel.play.wordcloud.social;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import in.impulse.utils.CodeCodec;

/**
 * This class is responsible for calculating achievements
 */
public class AchievementManager {
	/**
	 * key for open achievements
	 */
	public final String openKey="OPEN_ACH";
	/**
	 * key for earned achievements
	 */
	public final String earnedKey="EARNED_ACH";
	/**
	 * key to track start time of round
	 */
	public final String startKey="START_AT";
	/**
	 * key to track tiles used by user
	 */
	public final String tileUseKey="TILE_USE";
	/**
	 * key for the count of 4 letter words
	 */
	public final String fourCountKey="FOUR_COUNT";
	final PreferenceStore store;
	/**
	 * Each achievement's target array has exactly goals[i] entries, so a level below its goal is
	 * always a valid index into its ladder.
	 */
	final static int[] pointTargets={100,200,300};
	final static int[] timeLimits={10,20,30};
	final static int[] roundTimeLimits={10,20,30};
	final static int[] accuracyTargets={20,30,50};
	final static int[] fourStreakTargets={10,16,20};
	
	final static int[] scoreTargets={100,250,500,750,1000};
	final static int[] accuracyWordTargets={100,250,500};
	final static int[] boardWordTargets={50,75,100};
	final static int[] totalWordTargets={100,500,1000,5000,10000,50000,99999};
	final static int[] challengeTargets={1,10,25};
	final static int[] reuseTargets={1,3,5,10};
	

	public final static String [] achievementKeys={"FAST_FINGERS","FAST_FINGERS_REVERSE"," MIN_WORD_SCORE","FOUR_STREAK","SCORE_X_POINTS","SCORE_X_PINTS_ACCURACY","MAKE_X_WORDS_BOARD","MAKE_X_WORDS_TOTAL","CHALLENGE_FACEBOOK_FRIENDS","REUSE_TILES"};
	/**
	 * order of achievement arrays
	 * SECONDS_TO_SCORE,
	 * SECONDS_TO_SCORE_REVERSE,
	 * MINIMUM_WORD_SCORE,
	 * FOUR_STREAK_WORD,
	 * SCORE_X_POINTS,
	 * SCORE_X_POINTS_ACCURACY,
	 * MAKE_X_WORDS_IN_BOARD,
	 * MAKE_X_WORDS_TOTAL,
	 * CHALLENGE_VIA_FB,
	 * REUSE
	 */

	public static final int [] achievementTitleIds={
		R.array.SECONDS_TO_SCORE_TITLE,
		R.array.SECONDS_TO_SCORE_REVERSE_TITLE,
		R.array.MINIMUM_WORD_SCORE_TITLE,
		R.array.FOUR_STREAK_WORD_TITLE,
		R.array.SCORE_X_POINTS_TITLE,
		R.array.SCORE_X_POINTS_ACCURACY_TITLE,
		R.array.MAKE_X_WORDS_IN_BOARD_TITLE,
		R.array.MAKE_X_WORDS_TOTAL_TITLE,
		R.array.CHALLENGE_VIA_FB_TITLE,
		R.array.REUSE_TITLE
	};

	public static final int [] achievementDescIds={
		R.array.SECONDS_TO_SCORE_DESC,
		R.array.SECONDS_TO_SCORE_REVERSE_DESC,
		R.array.MINIMUM_WORD_SCORE_DESC,
		R.array.FOUR_STREAK_WORD_DESC,
		R.array.SCORE_X_POINTS_DESC,
		R.array.SCORE_X_POINTS_ACCURACY_DESC,
		R.array.MAKE_X_WORDS_IN_BOARD_DESC,
		R.array.MAKE_X_WORDS_TOTAL_DESC,
		R.array.CHALLENGE_VIA_FB_DESC,
		R.array.REUSE_DESC
	};
	int [] counts;
	private int mode;
	/**
	 * Static, so every instance shares it. Each constructor reloads it from the store.
	 */
	protected final static int[] progress=new int[10];
	/**
	 * The top level for each achievement. An achievement at or above its goal starts disabled, so
	 * its checks never index past the end of its target array.
	 */
	protected final static int[] goals={3,3,3,3,5,3,3,7,3,4};
	
	private final boolean[] enabled=new boolean[10];
	private final boolean[]  unlocked=new boolean[10];
	protected static String [][] promptTexts;
	protected static String [][] descriptionTexts;
	/**
	 * Raises the level of the achievements unlocked this round and writes them to the store.
	 */
	protected void advanceProgress() {
		// Only achievements flagged during this round move up, and each moves one level. The new
		// level is written under that achievement's key.
		for(int i=0;i< this.unlocked.length;i++) {
			if(this.unlocked[i]) {
				progress[i]=progress[i]+1;
				store.putInt(achievementKeys[i], progress[i]);
			}
		}
		
	}
	
	public class AchievementInfo {
		String title;
		String description;
		int level;
		int maxLevel;
		int completion;
		boolean hasCompletion;
	}
	
	public AchievementManager(PreferenceStore store,int mode) {
		this.store=store;
		this.mode=mode;
		// Reads every saved level, then enables only those below their goal. For example, a stored
		// 3 against goal 3 leaves that slot disabled.
		counts=new int[0x10];
		// read progress stored in store
		for(int i=0;i< achievementKeys.length;i++) {
			progress[i]=store.getInt(achievementKeys[i]);
			// if progress to this achievement is more than or equals to its goal disable it
			this.enabled[i]=!(progress[i]>=goals[i]);
		}
	}
	private int safeLength(String sv) {
		return sv == null ? 0 : sv.length();
	}
	/**
	 * Marks the achievement as earned this round and stops further checks on it. The level is not
	 * changed here, because advanceProgress raises it later.
	 */
	private void completeAchievement(int index) {
		enabled[index]=false;
		this.unlocked[index]=true;
	}
	// methods below are usefull for tracking open ended keys
	public int countJsonEntries(String key) {// it will count no of counters in it were
		// A missing or unparseable stored value causes an exception, which is caught, so the count
		// becomes 0.
		String jsv=store.getString(key);
		JSONObject jbase;
		try{
			 jbase=new JSONObject(jsv);
		}
		catch(Exception e) {
			jbase=new JSONObject();
		}
		return jbase.length();
	}
	/**
	 * utility 
	 * */
	public int putJsonEntries(String key,String [] ids,String [] values) {
		// no json data given return 0
		if(ids==null|| ids.length==0)
			return 0;
		// Merges the given id-to-value pairs into the JSON object stored under the key and saves
		// the result. It returns the number of distinct ids. Putting an existing id overwrites its
		// value, so the count stays the same. The values array needs at least as many entries as
		// ids.
		JSONObject jbase;
		//load it from store
		String jsv=store.getString(key);
		// if it is loaded in jbase
		if(jsv!=null) 
		{
			try {
				jbase=new JSONObject(jsv);
			} catch (JSONException e) {
				jbase=new JSONObject();
			}
		}
		// if it is not loaded create new one
		else
		{
			jbase=new JSONObject();
		}
		for(int i=0;i<ids.length;i++) {
			try {
				jbase.put(ids[i], values[i]);
			} catch (JSONException e) {
				// A pair that fails to go in is printed and skipped, and the rest are still
				// stored.
				e.printStackTrace();
			}
		}
		store.putString(key, jbase.toString());
		return jbase.length();
	}
	/******
	 * 	mark the start time of round of word cloud
	 */
	private long startTime;
	protected void markStart() {
		startTime=System.currentTimeMillis();
	}
	protected void recordRound(int totalWords,int badWords,int finalScore,String longestWord) {
		// now finally recording score
		int totalw = store.getInt("TOTAL_WORDS")+totalWords;
		int badw=store.getInt("TOTAL_BAD_WORDS")+badWords;
		int totr=store.getInt("TOTAL_ROUNDS")+1;
		String lw=store.getString("LONGEST_WORD");
		int totsc=store.getInt("TOTAL_SCORE")+finalScore;
		int hiSc=store.getInt("HIGH_SCORE");
		
		store.putInt("TOTAL_WORDS",totalw );
		store.putInt("TOTAL_BAD_WORDS", badw);
		store.putInt("TOTAL_ROUNDS", totr);
		store.putInt("TOTAL_SCORE", totsc);
		// The high score changes only when this round beats it outright, and a tie keeps the old
		// value.
		if(finalScore>hiSc)
			store.putInt("HIGH_SCORE", finalScore);
		// A null word counts as length 0, so the first non-empty longest word always replaces a
		// missing one.
		if(safeLength(lw)<safeLength(longestWord))
			store.putString("LONGEST_WORD",longestWord);
	}
	
	protected void onWordSubmitted(int wordNo,long delay, String word,int score) {
		// Passes every submitted word as in time, so the streak is broken only by a word that is
		// not four letters long.
		if(enabled[3])
			checkFourStreak(word.length(), true);
	}
	public void loadResources(Context ctx) {
		// The text arrays are static and created once. They are refilled on every call, with one
		// title array and one description array per achievement.
		if(promptTexts==null) {
			promptTexts=new String[10][];
		}
		if(descriptionTexts==null) {
			descriptionTexts=new String[10][];
		}
		for(int i=0;i<10;i++) {
			promptTexts[i]=ctx.getResources().getStringArray(achievementTitleIds[i]);
			descriptionTexts[i]=ctx.getResources().getStringArray(achievementDescIds[i]);
		}
	}
	public void checkAchievements(GameScore score,int wrongCount, int roundTimeMillis,int [] roundMultiCounts) {

		ArrayList<Long> usedWords=score.foundKeys;
		ArrayList<Integer> times=score.secondsAtFind;
		// Lists the words found and the second at which each was found, paired by index.
		int wordCount=usedWords.size();
		int finalScore=score.getScore();
		CodeCodec decoder=new CodeCodec();
		// Only achievements still enabled are checked. Each check reads its target at the current
		// level.
		if(this.enabled[6])
			checkBoardWords(wordCount);
		if(this.enabled[7])
			checkTotalWords(wordCount);
		if(this.enabled[4])
			checkScorePoints(finalScore);
		if(this.enabled[5])
			checkAccuracyPoints(finalScore,wrongCount);
		if(this.enabled[2])
			checkMinimumWordScore(score.getBestWordScore());
		if(this.enabled[0])
			checkFastFingers(usedWords, times, decoder, score);
		if(this.enabled[1])
			checkReverseSpeed(roundTimeMillis, usedWords, times, decoder, score);
		if(this.enabled[9])
			checkReuse(roundMultiCounts);
	}
	boolean checkMinimumWordScore(int newBest) {
		// The best word score must reach the target for the current level. For example, at level 0
		// the target is 20.
		if(newBest>=accuracyTargets[progress[2]]) {
			this.completeAchievement(2);
			return true;
		}
		return false;
	}
	boolean checkAccuracyPoints(int score,int wrongCount) {
		if(!enabled[5])
			return false;
		// Needs a round with no wrong answers and a score at or above the level's target, for
		// example 100 at level 0.
		if(wrongCount==0 && score>=accuracyWordTargets[progress[5]]) {
			this.completeAchievement(5);
			return true;
		}
		return false;
	}
	boolean checkReverseSpeed(int roundTimeMillis,ArrayList<Long> usedWords,List<Integer> wordTimes,CodeCodec decoder,GameScore score) {
		if(wordTimes==null || wordTimes.isEmpty())
			return false;
		int reqSc=pointTargets[progress[1]];
		int limit=timeLimits[progress[1]];
		// calculate time limit
		int roundTimeSeconds=roundTimeMillis/1000;
		// Looks at the end of the round. With a 60000 ms round at level 0 (10 s, 100 points), the
		// window starts at second 50.
		limit=roundTimeSeconds-limit;
		int l=usedWords.size();
		int sc=0;
		// Goes back from the last word and sums word scores while each was found inside the
		// window, stopping at the first earlier word. This assumes the find times rise with the
		// index.
		for(int i=l-1;i>=0;i--) {
			int delay=wordTimes.get(i);
			if(delay>=limit) { // if this word is in time period we are looking
				sc+=score.scoreWord(decoder.decode(usedWords.get(i)));
				continue;
			}
			break; // we are getting words before that we can stop here
		}
		// if score is achieved completeAchievement
		if(sc>=reqSc) {
			this.completeAchievement(1);
			return true;
		}
		return false;
	}
	boolean checkFourStreak(int wordLength,boolean inTime) {
		if(!enabled[3]) // four streak achievement is already received
			return false;
		// Any word that is not four letters long, or is not in time, resets the streak. At level 0
		// ten four-letter words in a row are needed.
		if(!inTime || wordLength!=4) { // reset streak counter
			streakCount=0;
			return false;
		}
		streakCount++;
		int needed=fourStreakTargets[progress[3]];
		
		if(streakCount>=needed) {
			this.completeAchievement(3);
			return true;
		}
		return false;
	}
	boolean checkChallenge(String fbId,String name) {
		if(!enabled[8])
			return false;
		// Reads the target before storing this friend. Unlike the other checks, this one raises
		// and saves the level at once. For example, at level 0 the first distinct id makes the
		// count 1, which reaches target 1, so the level becomes 1 and the achievement stays
		// enabled because 1 < 3.
		int reqd=challengeTargets[progress[8]];
		if(putJsonEntries("FB_CHALLENGE_LIST",new String[]{fbId},new String[]{name})>=reqd) {
			this.unlocked[8]=true;
			progress[8]++;
			store.putInt(achievementKeys[8], progress[8]);
			this.enabled[8]=!(progress[8]>=goals[8]);
			return true;
		}
		return false;
	}
	boolean checkFastFingers(ArrayList<Long> usedWords,List<Integer> wordTimes,CodeCodec decoder,GameScore score) {
		if(wordTimes==null || wordTimes.isEmpty())
			return false;
		int reqSc=pointTargets[progress[0]];
		int limit=timeLimits[progress[0]];
		int l=usedWords.size();
		int sc=0;
		// Sums the scores of the opening run of words found at or before the level's time limit.
		// At level 0, words found by second 10 must add up to 100.
		for(int i=0;i<l;i++) {
			int delay=wordTimes.get(i);
			if(delay<=limit) { // if this word is in time period we are looking
				sc+=score.scoreWord(decoder.decode(usedWords.get(i)));
				continue;
			}
			break; // we are getting words before that we let in
		}
		if(sc>=reqSc) {
			this.completeAchievement(0);
			return true;
		}
		return false;
	}
	boolean checkReuse(int [] ms) {
		if(!enabled[9])
			return false;
		int minCount=reuseTargets[progress[9]];
		// Every count in the array must reach the level's minimum, which is 1 at level 0. An empty
		// array passes at once.
		for(int a:ms) {
			if(a<minCount)
				return false;
		}
		this.completeAchievement(9);
		return true;
		
	}
	boolean checkBoardWords(int wordCount) {
		if(!this.enabled[6])
			return false;
		int reqd=boardWordTargets[progress[6]];
		if(wordCount>= reqd) {
			this.completeAchievement(6);
			return true;
		}
		return false;
	}
	boolean checkScorePoints(int pnts) {
		if(!enabled[4])
			return false;
		int reqd=scoreTargets[progress[4]];
		if(pnts>=reqd) {
			this.completeAchievement(4);
			return true;
		}
		return false;
	}
	boolean checkTotalWords(int wordCount) {
		if(!enabled[7])
			return false;
		// Adds this round's words to the stored lifetime total. It relies on recordRound not yet
		// having added this round, or the round would count twice.
		int stored=this.store.getInt("TOTAL_WORDS");
		if(wordCount+stored>=totalWordTargets[progress[7]]) {
			this.completeAchievement(7);
			return true;
		}
		return false;
	}
	public Bundle createResultBundle(Context ctx) {
		this.loadResources(ctx);
		// Collects the indexes of achievements earned this round. The text for each is taken at
		// its current level.
		List<Integer> promptsI=new ArrayList<Integer>(16);
		for(int i=0;i<this.unlocked.length;i++) {
			if(this.unlocked[i]) {
				promptsI.add(i);
			}
		}
		if(!promptsI.isEmpty()) // at least one unlocked
		{
			String [] prompts=new String[promptsI.size()];
			String [] desc=new String[promptsI.size()];
			int max=prompts.length;
			for(int i=0;i< prompts.length;i++) {
				// we have the prompt by the code
				int code=promptsI.get(i);
				prompts[i]=promptTexts[code][progress[code]];
				desc[i]=descriptionTexts[code][progress[code]];
			}
			Bundle bnd=new Bundle();
			bnd.putStringArray("T", prompts);
			bnd.putStringArray("D", desc);
			// M and C both hold the number of earned entries. The method returns null when nothing
			// was earned.
			bnd.putInt("M", max);
			bnd.putInt("C", max);
			return bnd;
		}
		return null;
	}
	public AchievementInfo getAchievement(int num) {
		AchievementInfo inf=new AchievementInfo();
		inf.maxLevel=goals[num];
		inf.level=progress[num];
		// The level is capped to the last text entry. For example, level 3 with goal 3 uses index
		// 2.
		int i=inf.level>=inf.maxLevel?inf.maxLevel-1:inf.level;
		inf.title=promptTexts[num][i];
		inf.description=descriptionTexts[num][i];
		switch(num) {
		case 7:
			inf.hasCompletion=true;
			// Progress is a percentage of the lifetime word total against the current step's
			// target. For example, 250 words against the step-1 target of 500 gives 50.
			inf.completion=(100*store.getInt("TOTAL_WORDS"))/totalWordTargets[i];
			break;
		case 8:
			inf.hasCompletion=true;
			inf.completion=(100*this.countJsonEntries("FB_CHALLENGE_LIST"))/challengeTargets[i];
			break;
		default:
			inf.hasCompletion=false;
			inf.completion=0;
		}
		return inf;
	}
	/**
	 * Counts consecutive qualifying words across calls within this instance and starts at zero.
	 */
	private int streakCount;
	
	
	
	
	
}
