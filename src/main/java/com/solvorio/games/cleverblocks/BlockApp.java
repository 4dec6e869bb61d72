/*
 * Sets up the app-wide singletons and the ads SDK once per process, and serves parsed level data
 * to screens through a small in-memory cache. onCreate must finish before getLevelData is called,
 * because the cache map is only created there. A cache miss resolves the pack and position to an
 * XML resource, parses it, and stores the result under the level's unique id.
 */
package com.solvorio.games.cleverblocks;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.solvorio.games.cleverblocks.data.LevelData;
import com.solvorio.games.cleverblocks.data.LevelDataPullParser;
import com.solvorio.games.cleverblocks.data.LevelsConstants;
import com.solvorio.games.cleverblocks.util.HintsUtil;
import com.solvorio.games.cleverblocks.util.ResUtil;
import com.solvorio.games.cleverblocks.util.ScreenUtil;
import com.solvorio.games.cleverblocks.util.SettingsUtil;
import com.solvorio.games.cleverblocks.util.UserSolutionUtil;

import java.util.HashMap;

public class BlockApp extends Application {
	
	private static final String TAG = "BlockApp";
	/**
	 * Taken from the generated build flags.
	 */
	public static final boolean DEBUG = BuildConfig.DEBUG;
	/**
	 * Intent extra keys that GameActivity reads to choose the pack and the level within it.
	 */
	public static final String EXTRA_LEVELS_PACK_ID = "blocks_levels_pack_id";
	public static final String EXTRA_LEVEL_POSITION_IN_PACK = "blocks_position_in_pack_levels";
	
	private HashMap<Integer, LevelData> levelsDataCache;
	/**
	 * The cache holds at most this many levels before it is emptied.
	 */
	private static final int MAX_CACHE_SIZE = 128;

	public BlockApp() {
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Context context = getApplicationContext();
		ScreenUtil.getInstance().init(context);
		SettingsUtil.getInstance().init(context);
		UserSolutionUtil.getInstance(context);
		HintsUtil.getInstance(getApplicationContext());
		
		// Initial capacity is double the limit, so at the default 0.75 load factor the map can
		// hold 192 entries before resizing, above the 128 it ever holds.
		levelsDataCache = new HashMap<Integer, LevelData>(MAX_CACHE_SIZE * 2);
		
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});
	}

	public LevelData getLevelData(int packId, int levelPosition) {
		// The cache is dropped all at once rather than evicting single entries, so the 128th
		// distinct lookup empties it and starts over.
		if (levelsDataCache.size() >= MAX_CACHE_SIZE) {
			levelsDataCache.clear();
		}
		// Pack and position are folded into one integer key, so the same level asked for from
		// different screens shares one cached object.
		int levelUniqueId = LevelsConstants.getLevelUniqueId(packId, levelPosition);
		if (levelsDataCache.containsKey(levelUniqueId)) {
			return levelsDataCache.get(levelUniqueId);
		}
		// A cache miss maps the level to an XML file name and then to its resource id, and parses
		// it on the calling thread.
		int levelDataXmlResId = ResUtil.getXmlResId(LevelsConstants.findXmlFileName(packId, levelPosition));
		LevelData levelData = LevelDataPullParser.parseXmlLevelsData(getApplicationContext(), levelDataXmlResId);
		levelsDataCache.put(levelUniqueId, levelData);
		return levelData;
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
}
