/*
 * Records game starts, finished levels, and whether the rating prompt has been marked as shown,
 * all in SharedPreferences. isShowRateDialog combines these values; once persistRateNotified is
 * called, it returns false for good.
 */
package com.solvorio.games.cleverblocks.util;

import android.content.Context;
import android.content.SharedPreferences;

public class RateNotifUtil {
	private static final String SHARED_PREF_NAME = "blocks_rate_market_notify_pref";
	private static final String KEY_LEVEL_FINISHED_COUNT = "blocks_key_level_finish_count";
	private static final String KEY_START_GAME_COUNT = "blocks_key_start_game_count";
	private static final String KEY_ALREADY_NOTIFIED = "blocks_key_rate_notified_already";
	
	private static RateNotifUtil instance;
	
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	private RateNotifUtil(Context context) {
		pref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		editor = pref.edit();
	}
	
	public static RateNotifUtil getInstance(Context context) {
		if(instance == null)
			instance = new RateNotifUtil(context);
		return instance;
	}
	
	public void persistRateNotified() {
		editor.putBoolean(KEY_ALREADY_NOTIFIED, true);
		editor.commit();
	}
	
	public boolean isRateNotified() {
		return pref.getBoolean(KEY_ALREADY_NOTIFIED, false);
	}
	
	/**
	 * Reads the count, adds one and commits it straight away, so the count survives if the process
	 * is killed.
	 */
	public void increaseGamePlayCount() {
		int count = pref.getInt(KEY_START_GAME_COUNT, 0);
		count++;
		
		editor.putInt(KEY_START_GAME_COUNT, count);
		editor.commit();
	}
	
	public void increaseFinishedLevelCount() {
		int count = pref.getInt(KEY_LEVEL_FINISHED_COUNT, 0);
		count++;
		editor.putInt(KEY_LEVEL_FINISHED_COUNT, count);
		editor.commit();
	}
	
	/**
	 * Example: 4 starts and 60 finished levels gives true; 9 starts and 59 levels gives false. The
	 * notified flag overrides both counts.
	 */
	public boolean isShowRateDialog() {
		if (isRateNotified())
			return false;
		
		int startGameCount = pref.getInt(KEY_START_GAME_COUNT, 0);
		int finishedLevelCount = pref.getInt(KEY_LEVEL_FINISHED_COUNT, 0);
		
		return startGameCount >= 10 || finishedLevelCount >= 60;
	}
}
