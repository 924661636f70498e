package com.welrerel.play.wordcloud.social;

import java.util.Random;

/**
 * The 16 letters of a round's 4x4 board, row by row. The same seed always gives the same letters:
 * six vowels and ten consonants, each drawn with its frequency in English text and put in a
 * random place, so that boards hold words.
 */
public class Board {
	static final String VOWELS = "AAAAAAAAAEEEEEEEEEEEEIIIIIIIIIOOOOOOOOUUUU";
	static final String CONSONANTS = "BBCCDDDDFFGGGHHJKLLLLMMNNNNNNPPQRRRRRRSSSSTTTTTTVVWWXYYZ";

	char[] letters = new char[16];

	public Board(int seed) {
		Random random = new Random(seed);
		for (int i = 0; i < letters.length; i++) {
			String pool = i < 6 ? VOWELS : CONSONANTS;
			letters[i] = pool.charAt(random.nextInt(pool.length()));
		}
		for (int i = letters.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			char swap = letters[i];
			letters[i] = letters[j];
			letters[j] = swap;
		}
	}
}
