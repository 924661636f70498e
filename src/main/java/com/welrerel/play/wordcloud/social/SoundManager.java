/*
 * Holds static sound state for the whole app: a SoundPool with four loaded effects, play helpers
 * gated by soundEnabled and muted, and a long[] dictionary deserialized from a raw resource.
 * loadSounds and loadDictionary must both run before any play call, and isSoundNotReady reports
 * whether either is still missing. Each loader does nothing once its field is set.
 */
package com.welrerel.play.wordcloud.social;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

public class SoundManager {

	public static SoundPool soundPool;
	public static boolean soundEnabled = true;
	/**
	 * These are sound ids returned by SoundPool.load. They are valid only after loadSounds has
	 * run.
	 */
	public static int tileTapSound;
	public static int isWordSound;
	public static int buzzSound;
	public static int beepSound;
	
	public static long[] dictionary;
	
	public static float volume = 1.0f;
	public static boolean muted = false;
	
	public static void playSound(int soundId) {
		if (soundEnabled && !muted) soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
	}
	
	public static void playSoundAtVolume(int soundId, float v) {
		if (soundEnabled && !muted) {
			// The requested volume is capped by the global volume, so v 0.8 with volume 0.5 plays
			// at 0.5. playSound ignores volume and plays at 1.
			v = Math.min(v, volume);
			soundPool.play(soundId, v, v, 1, 0, 1f);
		}
	}
	
	public static void loadDictionary(Context context) {
		if (dictionary == null) {
			// A failed read leaves dictionary null, so the next call tries again.
			dictionary = readDictionary(context);
		}
	}
	
	public static boolean isSoundNotReady() {
		
		return dictionary == null || soundPool == null;
	}
	
	public static long[] readDictionary(Context context) {
		
		long[] dictionary = null;
		
		// Both streams are closed on success and on failure.
		try (InputStream is = context.getResources().openRawResource(R.raw.dictionary);
				ObjectInputStream objectStream = new ObjectInputStream(is)) {

			// The resource must hold a single serialized long[]. Any other type throws a
			// ClassCastException, which none of these catch blocks handle.
			dictionary = (long[]) objectStream.readObject();
			
			return dictionary;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// This line is reached only after an exception, which has been printed and swallowed.
		return null;
	}
	
	public static void loadSounds(Context context) {
		if (soundPool == null) {
			
			// At most 4 sounds play at once, on the music stream. SoundPool loads asynchronously,
			// so a play right after loading may be silent.
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			tileTapSound = soundPool.load(context, R.raw.tile_tap_low, 1);
			isWordSound = soundPool.load(context, R.raw.is_word, 1);
			buzzSound = soundPool.load(context, R.raw.buzz, 1);
			beepSound = soundPool.load(context, R.raw.beep, 1);
		}
	}
	
}
