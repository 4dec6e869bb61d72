/*
 * Saves, for each pack, the level position a quick start should resume from, in SharedPreferences
 * under a key built from the pack id. A pack with nothing saved reads as position 0.
 */
package com.solvorio.games.cleverblocks.util;

import android.content.Context;
import android.content.SharedPreferences;

public class QuickStartUtil {
	private static final String SHARED_PREF_QUICK_START_NAME = "pref_name_blocks_quick_start_util";
	private static final String KEY_PACK_ID_BASE = "key_quick_start_pack_id_";
	
	private static QuickStartUtil sInstance;
	
	private Context mContext;
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
	
	/**
	 * Public, so instances besides the getInstance singleton can exist; all of them share the same
	 * preference file.
	 */
	public QuickStartUtil(Context context) {
		mContext = context;
		mPref = mContext.getSharedPreferences(SHARED_PREF_QUICK_START_NAME, Context.MODE_PRIVATE);
		mEditor = mPref.edit();
	}
	
	public static QuickStartUtil getInstance(Context context) {
		if (sInstance == null)
			sInstance = new QuickStartUtil(context);
		return sInstance;
	}
	
	public void saveQuickStartLevel(int packId, int levelPosition) {
		mEditor.putInt(KEY_PACK_ID_BASE + packId, levelPosition);
		mEditor.commit();
	}
	
	public int getQuickStartLevelPosition(int packId) {
		return mPref.getInt(KEY_PACK_ID_BASE + packId, 0);
	}
	
	/**
	 * Removes every pack's saved position, so each pack returns to position 0.
	 */
	public void clear() {
		mEditor.clear();
		mEditor.commit();
	}
	
}
