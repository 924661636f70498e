package com.welrerel.play.wordcloud.social;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Scores one round: the points of each letter, the running total and the best word, with the
 * words found and the second of the round at which each was found.
 */
public class GameScore {
	static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	static final int[] POINTS = {1, 3, 3, 2, 1, 4, 2, 4, 1, 8, 5, 1, 3, 1, 1, 3, 10, 1, 1, 1, 1, 4, 4, 8, 4, 10};

	Map<Character, Integer> letterScores = new HashMap<Character, Integer>();
	/** Positions in the round's sorted word list, codes and seconds of the words found, in order. */
	ArrayList<Integer> foundIndices = new ArrayList<Integer>();
	ArrayList<Long> foundKeys = new ArrayList<Long>();
	ArrayList<Integer> secondsAtFind = new ArrayList<Integer>();
	String bestWord = "";
	private int score;
	private int bestWordScore;
	private Set<String> scoredWords = new HashSet<String>();

	public GameScore() {
		for (int i = 0; i < ALPHABET.length(); i++)
			letterScores.put(ALPHABET.charAt(i), POINTS[i]);
	}

	/**
	 * The sum of the word's letter points.
	 */
	public int getWordScore(String word) {
		int points = 0;
		for (char letter : word.toCharArray()) {
			Integer letterPoints = letterScores.get(letter);
			points += letterPoints == null ? 0 : letterPoints;
		}
		return points;
	}

	/**
	 * Returns the word's points; only the first call for a word adds them to the total and may
	 * make it the best word.
	 */
	public int scoreWord(String word) {
		int points = getWordScore(word);
		if (scoredWords.add(word)) {
			score += points;
			if (points > bestWordScore) {
				bestWordScore = points;
				bestWord = word;
			}
		}
		return points;
	}

	public int getScore() {
		return score;
	}

	public String getBestWord() {
		return bestWord;
	}

	public int getBestWordScore() {
		return bestWordScore;
	}
}
