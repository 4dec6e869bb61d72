/*
 * Keeps hint state in SharedPreferences: one global count of hints still available, plus the
 * number of hints used for each level. The class also works out which levels earn a hint, how many
 * hints a level allows based on its block count, and which block ids those hints reveal, in order.
 * Use it through getInstance; each change is written immediately with commit.
 */
package com.solvorio.games.cleverblocks.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvorio.games.cleverblocks.data.LevelsConstants;

public class HintsUtil {
	private static final String SHARED_PREF_HINTS_UTIL_NAME = "pref_name_blocks_hints_util";
	private static final String KEY_UNIQUE_LEVEL_ID_BASE = "hints_unqiue_lvl_id_";
	/**
	 * Level numbers in one numbering across all packs; reaching one of them earns a hint.
	 */
	private static final int[] ADD_HINT_SOLVED_LEVEL_POINT = { 3, 9, 18, 28, 36,
			46, 55, 70, 83, 98, 110, 118, 128, 143, 154, 165, 175, 189, 199,
			207, 222, 236, 247, 259, 274, 283, 291, 304, 312, 325, 336, 346,
			356, 369, 379, 391, 403, 411, 420, 430, 442, 456, 470, 478, 492,
			503, 516, 528, 542, 551, 562, 571, 579, 589, 602, 610, 625, 638,
			652, 664, 674, 684, 696, 706, 715, 725, 734, 743, 752, 760, 770,
			778, 790, 798, 812, 822, 835, 846, 855, 868, 883, 894, 905, 914,
			925, 939, 950, 964, 978, 993, 1003, 1012, 1027, 1042, 1054, 1065,
			1077, 1088, 1103, 1113, 1127, 1139, 1153, 1167, 1178, 1186, 1198,
			1212, 1223, 1231, 1240, 1254, 1267, 1279, 1290, 1300, 1309, 1324,
			1334, 1344, 1355, 1366, 1381, 1389, 1401, 1411, 1419, 1433, 1448,
			1463, 1472, 1482, 1495 };
	/**
	 * Returned as the global count whenever nothing has been stored yet, including after clear.
	 */
	private static final int ORIGINAL_HINTS_TOTAL_AVAILABLE = 30;

	private static final String KEY_TOTAL_HINTS_AVAILABLE = "hints_total_available_count";

	private static HintsUtil sInstance;

	private Context mContext;
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;

	private HintsUtil(Context context) {
		mContext = context;

		mPref = mContext.getSharedPreferences(SHARED_PREF_HINTS_UTIL_NAME,
				Context.MODE_PRIVATE);
		mEditor = mPref.edit();
	}

	/**
	 * The first Context passed is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static HintsUtil getInstance(Context context) {
		if (sInstance == null)
			sInstance = new HintsUtil(context);
		return sInstance;
	}

	/**
	 * Example: beginner position 2 gives level 3, which is in the table, so the result is true;
	 * standard position 0 gives 151. An unknown pack gives 0, which matches no entry.
	 */
	public boolean isReachEarnHintPoint(int packId, int currLevelPosition) {
		// 1-based level number counted across all packs
		int levelNumber;
		switch (packId) {
		case LevelsConstants.PACK_ID_BEGINNER:
			levelNumber = currLevelPosition + 1;
			break;
		case LevelsConstants.PACK_ID_STANDARD:
			levelNumber = currLevelPosition + 151;
			break;
		case LevelsConstants.PACK_ID_DIFFICULT:
			levelNumber = currLevelPosition + 351;
			break;
		case LevelsConstants.PACK_ID_EXPERT:
			levelNumber = currLevelPosition + 551;
			break;
		default:
			levelNumber = 0;
			break;
		}
		for (int hintSolvedPoint : ADD_HINT_SOLVED_LEVEL_POINT) {
			if (levelNumber == hintSolvedPoint)
				return true;
		}
		return false;
	}

	public void increaseTotalAvailableHints() {
		int originalCount = getTotalAvailableHintsCount();
		mEditor.putInt(KEY_TOTAL_HINTS_AVAILABLE, originalCount + 1);
		mEditor.commit();
	}

	/**
	 * Does nothing at 0 or below, so this method never makes the stored count negative.
	 */
	public void decreaseTotalAvailableHints() {
		if (getTotalAvailableHintsCount() <= 0)
			return;
		int originalCount = getTotalAvailableHintsCount();
		mEditor.putInt(KEY_TOTAL_HINTS_AVAILABLE, originalCount - 1);
		mEditor.commit();
	}

	public int getTotalAvailableHintsCount() {
		return mPref.getInt(KEY_TOTAL_HINTS_AVAILABLE,
				ORIGINAL_HINTS_TOTAL_AVAILABLE);
	}

	public void saveHintsUsedForLevel(int packId, int levelPosition,
			int hintsUsed) {
		mEditor.putInt(KEY_UNIQUE_LEVEL_ID_BASE
				+ LevelsConstants.getLevelUniqueId(packId, levelPosition), hintsUsed);
		mEditor.commit();
	}

	/**
	 * The stored value is capped at the level's maximum, so hints-left arithmetic cannot go below
	 * zero.
	 */
	public int getHintsUsedForLevel(int packId, int levelPosition,
			int levelBlockNumber) {
		int hintsUsed = mPref.getInt(KEY_UNIQUE_LEVEL_ID_BASE
				+ LevelsConstants.getLevelUniqueId(packId, levelPosition), 0);
		int maxHintNumber = getMaxHintNumberForLevel(levelBlockNumber);
		if (hintsUsed > maxHintNumber)
			hintsUsed = maxHintNumber;
		return hintsUsed;
	}

	public int getHintsLeftForLevel(int packId, int levelPosition,
			int levelBlockNumber) {
		int maxHintNumber = getMaxHintNumberForLevel(levelBlockNumber);
		return maxHintNumber
				- getHintsUsedForLevel(packId, levelPosition, levelBlockNumber);
	}

	/**
	 * The array length equals the level's hint maximum. Up to 3 blocks, ids run from 1 upward (0
	 * blocks gives an empty array); from 4 up, a fixed order is used for each block count. A
	 * negative count returns null.
	 */
	public static int[] getHintBlockIds(int levelBlockNumber) {
		if(levelBlockNumber < 0)
			return null;

		int maxHintNumber = getMaxHintNumberForLevel(levelBlockNumber);
		int[] ids = new int[maxHintNumber];

		if (levelBlockNumber <= 3) {
			for (int i = 0; i < ids.length; i++)
				ids[i] = i + 1;
		} else {
			switch (levelBlockNumber) {
			case 4:
				ids[0] = 3;
				ids[1] = 1;
				ids[2] = 4;
				break;
			case 5:
				ids[0] = 5;
				ids[1] = 2;
				ids[2] = 4;
				break;
			case 6:
				ids[0] = 5;
				ids[1] = 1;
				ids[2] = 3;
				break;
			case 7:
				ids[0] = 4;
				ids[1] = 2;
				ids[2] = 7;
				break;
			case 8:
				ids[0] = 5;
				ids[1] = 2;
				ids[2] = 7;
				ids[3] = 3;
				break;
			case 9:
				ids[0] = 4;
				ids[1] = 9;
				ids[2] = 7;
				ids[3] = 5;
				break;
			default: //>=10
				ids[0] = 4;
				ids[1] = 10;
				ids[2] = 6;
				ids[3] = 2;
				ids[4] = 8;
				break;
			}
		}

		return ids;
	}

	/**
	 * Removes every key, including the global count, which then falls back to 30.
	 */
	public void clear() {
		mEditor.clear();
		mEditor.commit();
	}

	/**
	 * The maximum is the block count for up to 3 blocks, 3 for 4 to 7 blocks, 4 for 8 or 9, and 5
	 * for 10 or more.
	 */
	private static int getMaxHintNumberForLevel(int levelBlockNumber) {
		int maxHintNumber = 0;
		if (levelBlockNumber <= 3)
			maxHintNumber = levelBlockNumber;
		else if (levelBlockNumber <= 7)
			maxHintNumber = 3;
		else if (levelBlockNumber <= 9)
			maxHintNumber = 4;
		else
			maxHintNumber = 5;
		return maxHintNumber;
	}
}
