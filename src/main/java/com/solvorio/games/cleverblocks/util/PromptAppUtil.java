/*
 * Counts games played in SharedPreferences for deciding when to suggest other apps. It is reached
 * through getInstance, and each increment reads, adds one and commits at once.
 */
package com.solvorio.games.cleverblocks.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PromptAppUtil {
	private static final String SHARED_PREF_NAME = "prompt_other_apps_pref_blocks";

	private static final String KEY_PLAY_GAME_COUNT_VERSION_2 = "key_play_game_count_for_prompt_blocks_v2";

	private static PromptAppUtil sInstance;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	private PromptAppUtil(Context context) {
		pref = context.getSharedPreferences(SHARED_PREF_NAME,
				Context.MODE_PRIVATE);
		editor = pref.edit();
	}

	public static PromptAppUtil getInstance(Context context) {
		if (sInstance == null)
			sInstance = new PromptAppUtil(context);
		return sInstance;
	}

	public void increaseGamePlayCountForPrompt() {
		int originalCount = getGamePlayCountForPrompt();
		originalCount++;

		// Once the count reaches this cap it drops back to 1000, so it stays large but never gets
		// near int overflow.
		final int MAX_INCREASE_COUNT = 100000000;
		if (originalCount >= MAX_INCREASE_COUNT)
			originalCount = 1000;

		editor.putInt(KEY_PLAY_GAME_COUNT_VERSION_2, originalCount);
		editor.commit();
	}

	public int getGamePlayCountForPrompt() {
		return pref.getInt(KEY_PLAY_GAME_COUNT_VERSION_2, 0);
	}
}
