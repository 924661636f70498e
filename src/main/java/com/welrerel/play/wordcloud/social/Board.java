package com.welrerel.play.wordcloud.social;

import java.util.Random;

/**
 * The 16 letters of a round's 4x4 board, row by row. The same seed always gives the same letters,
 * drawn with the frequencies of English text so that boards hold words.
 */
public class Board {
	static final String LETTER_POOL =
			"AAAAAAAAABBCCDDDDEEEEEEEEEEEEFFGGGHHIIIIIIIIIJKLLLLMMNNNNNNOOOOOOOOPPQRRRRRRSSSSTTTTTTUUUUVVWWXYYZ";

	char[] letters = new char[16];

	public Board(int seed) {
		Random random = new Random(seed);
		for (int i = 0; i < letters.length; i++)
			letters[i] = LETTER_POOL.charAt(random.nextInt(LETTER_POOL.length()));
	}
}
