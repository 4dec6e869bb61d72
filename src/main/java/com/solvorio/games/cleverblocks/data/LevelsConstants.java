/*
 * Maps a pack id (0 to 3) and a zero-based level index to per-pack values. These are the localized
 * pack label, the XML resource name, a level id unique across packs, the pack's level count, and
 * the count needed to unlock the next pack. Each lookup is a switch on packId. An unknown id
 * yields null, 0 or Integer.MAX_VALUE depending on the method.
 */
package com.solvorio.games.cleverblocks.data;

import android.content.Context;
import android.content.res.Resources;

import com.solvorio.games.cleverblocks.R;

public class LevelsConstants {

	public static final int			PACK_ID_BEGINNER	= 0;
	public static final int			PACK_ID_STANDARD	= 1;
	public static final int			PACK_ID_DIFFICULT	= 2;
	public static final int			PACK_ID_EXPERT		= 3;

	/**
	 * These counts are returned by getTotalLevelNumberFromPack and used as the basis for the
	 * unlock thresholds.
	 */
	public static final int			PACK_LEVELS_COUNT_BEGINNER	= 150;
	public static final int			PACK_LEVELS_COUNT_STANDARD	= 200;
	public static final int			PACK_LEVELS_COUNT_DIFFICULT	= 200;
	public static final int			PACK_LEVELS_COUNT_EXPERT	= 300;

	/**
	 * Bases lie 10000 apart, so ids from different packs cannot collide while levelIndex stays
	 * below 9999.
	 */
	private static final int		LEVEL_ID_BASE_BEGINNER	= 10000;
	private static final int		LEVEL_ID_BASE_STANDARD	= 20000;
	private static final int		LEVEL_ID_BASE_DIFFICULT	= 30000;
	private static final int		LEVEL_ID_BASE_EXPERT	= 40000;

	/**
	 * A fraction of the pack's level count; the product is truncated to an int.
	 */
	private static final float 	UNLOCK_NEW_PACK_RATE_BEGINNER 	= .85f;
	private static final float 	UNLOCK_NEW_PACK_RATE_OTHERS 	= .90f;

	private static final String	PACK_BEGINNER_NAME_PREFIX	= "beginner_";
	private static final String	PACK_STANDARD_NAME_PREFIX	= "standard_";
	private static final String	PACK_DIFFICULT_NAME_PREFIX	= "difficult_";
	private static final String	PACK_EXPERT_NAME_PREFIX		= "expert_";

	/**
	 * Returns null for an unknown packId.
	 */
	public static String packIdToPackLabel(Context context, int packId) {
		Resources resources = context.getResources();

		String packName = null;

		switch (packId) {
		case PACK_ID_BEGINNER:
			packName = resources.getString(R.string.level_pack_beginner);
			break;

		case PACK_ID_STANDARD:
			packName = resources.getString(R.string.level_pack_standard);
			break;

		case PACK_ID_DIFFICULT:
			packName = resources.getString(R.string.level_pack_difficult);
			break;

		case PACK_ID_EXPERT:
			packName = resources.getString(R.string.level_pack_expert);
			break;

		default:
			break;
		}
		return packName;
	}

	public static String findXmlFileName(int packId, int levelIndex) {
		String resFileName = null;
		// The name is one-based. For example, beginner pack index 0 gives "beginner_1". An unknown
		// pack returns null.
		String suffix = String.valueOf(levelIndex + 1);
		switch (packId) {
		case PACK_ID_BEGINNER:
			resFileName = PACK_BEGINNER_NAME_PREFIX + suffix;
			break;

		case PACK_ID_STANDARD:
			resFileName = PACK_STANDARD_NAME_PREFIX + suffix;
			break;

		case PACK_ID_DIFFICULT:
			resFileName = PACK_DIFFICULT_NAME_PREFIX + suffix;
			break;

		case PACK_ID_EXPERT:
			resFileName = PACK_EXPERT_NAME_PREFIX + suffix;
			break;

		default:
			break;
		}
		return resFileName;
	}

	/**
	 * For example, standard pack index 4 gives 20000 + 4 + 1 = 20005. An unknown pack returns 0
	 * directly and skips the increment.
	 */
	public static int getLevelUniqueId(int packId, int levelIndex) {
		int uniqueId = 0;
		switch (packId) {
		case PACK_ID_BEGINNER:
			uniqueId = LEVEL_ID_BASE_BEGINNER + levelIndex;
			break;

		case PACK_ID_STANDARD:
			uniqueId = LEVEL_ID_BASE_STANDARD + levelIndex;
			break;

		case PACK_ID_DIFFICULT:
			uniqueId = LEVEL_ID_BASE_DIFFICULT + levelIndex;
			break;

		case PACK_ID_EXPERT:
			uniqueId = LEVEL_ID_BASE_EXPERT + levelIndex;
			break;

		default:
			return 0;
		}
		// The position index begin with 0, so add one
		uniqueId += 1;
		return uniqueId;
	}

	/**
	 * Returns 0 for an unknown packId.
	 */
	public static int getTotalLevelNumberFromPack(int packId) {
		int levelNumberFromPack = 0;
		switch (packId) {
		case PACK_ID_BEGINNER:
			levelNumberFromPack = PACK_LEVELS_COUNT_BEGINNER;
			break;

		case PACK_ID_STANDARD:
			levelNumberFromPack = PACK_LEVELS_COUNT_STANDARD;
			break;

		case PACK_ID_DIFFICULT:
			levelNumberFromPack = PACK_LEVELS_COUNT_DIFFICULT;
			break;

		case PACK_ID_EXPERT:
			levelNumberFromPack = PACK_LEVELS_COUNT_EXPERT;
			break;

		default:
			break;
		}
		return levelNumberFromPack;
	}
	
	public static int needUnlockedLevelsToUnlockNewPack(int packId) {
		int amount = Integer.MAX_VALUE;
		switch (packId) {
		case PACK_ID_BEGINNER:
			// 150 × 0.85 = 127.5, which the cast truncates to 127.
			amount = (int) (PACK_LEVELS_COUNT_BEGINNER * UNLOCK_NEW_PACK_RATE_BEGINNER);
			break;

		case PACK_ID_STANDARD:
			amount = (int) (PACK_LEVELS_COUNT_STANDARD * UNLOCK_NEW_PACK_RATE_OTHERS);
			break;

		case PACK_ID_DIFFICULT:
			amount = (int) (PACK_LEVELS_COUNT_DIFFICULT * UNLOCK_NEW_PACK_RATE_OTHERS);
			break;

		case PACK_ID_EXPERT:
			amount = (int) (PACK_LEVELS_COUNT_EXPERT * UNLOCK_NEW_PACK_RATE_OTHERS);
			break;

		default:
			// An unknown pack gets Integer.MAX_VALUE, a threshold that no count of levels can
			// reach.
			amount = Integer.MAX_VALUE;
			break;
		}
		return amount;
	}
}
