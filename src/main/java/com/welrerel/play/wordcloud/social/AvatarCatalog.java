/*
 * Maps avatar ids to drawable resources and caches the loaded drawables. An id is the index into
 * avatarResIds, while avatarIds gives the display order, and indexOfAvatarId turns an id back into
 * its display position.
 */
package com.welrerel.play.wordcloud.social;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AvatarCatalog {

	/**
	 * Display order of the ids. Each id is also an index into avatarResIds: 0 is blank, 1 to 6 and
	 * 24 to 34 are male, and 7 to 23 are female.
	 */
	public static final int[] avatarIds = new int[] {1, 2, 3, 4, 5, 6, 
													 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34,
													  0,
													  7,  8,  9, 10, 11, 12, 13, 14, 15, 16, 17, 
													 18, 19, 20, 21, 22, 23};
	
	public static final int[] avatarResIds = new int[] {R.drawable.blank, 
		R.drawable.male_1, R.drawable.male_2, R.drawable.male_3, R.drawable.male_4, R.drawable.male_5, R.drawable.male_6,
		R.drawable.female_1, R.drawable.female_2, R.drawable.female_3, R.drawable.female_4, R.drawable.female_5,
		R.drawable.female_6, R.drawable.female_7, R.drawable.female_8, R.drawable.female_9, R.drawable.female_10,
		R.drawable.female_11, R.drawable.female_12, R.drawable.female_13, R.drawable.female_14, R.drawable.female_15,
		R.drawable.female_16, R.drawable.female_17, R.drawable.male_7, R.drawable.male_8, R.drawable.male_9, 
		R.drawable.male_10, R.drawable.male_11, R.drawable.male_12, R.drawable.male_13, R.drawable.male_14, 
		R.drawable.male_15, R.drawable.male_16, R.drawable.male_17};
	
	/**
	 * Filled lazily, with one slot for each entry of avatarResIds and shared by every caller. A
	 * cached Drawable is one shared instance, so a change to it shows wherever it is used.
	 */
	public static Drawable[] drawableCache;
	
	// Unknown ids fall back to the position of the blank avatar
	public static int indexOfAvatarId(int id) {
		for (int i = 0; i < avatarIds.length; i++) {
			if (id == avatarIds[i]) {
				return i;
			}
		}
		// For example, id 24 returns 6, and id 99 returns 17, the position of id 0.
		return 17;
	}
	
	public static Drawable getAvatarDrawable(int index, Context context) {
		if (drawableCache == null) {
			drawableCache = new Drawable[avatarResIds.length];
		}
		// An index past the end is redirected to index 0, the blank drawable. Only indexes that
		// are too large are redirected.
		if (index >= avatarResIds.length) return getAvatarDrawable(0, context);
		if (drawableCache[index] == null) {
			drawableCache[index] = context.getResources().getDrawable(avatarResIds[index]);
		}
		return drawableCache[index];
	}
}
