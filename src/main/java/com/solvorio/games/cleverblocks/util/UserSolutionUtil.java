/*
 * Persists per-level solutions and lock states in two private SharedPreferences files, keyed by a
 * prefix plus the id LevelsConstants.getLevelUniqueId gives each pack and level. A level counts as
 * solved when a solution string is stored for it, and as locked unless an unlocked state is
 * stored. The single shared instance unlocks the first five levels of the beginner pack on first
 * use, and clearAndInit returns to that starting state.
 */
package com.solvorio.games.cleverblocks.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvorio.games.cleverblocks.data.LevelsConstants;

/**
 * Simple utility class to get/set level lock state and solution
 */
public class UserSolutionUtil {
    /**
     * A level with no stored state reads as STATE_LOCKED.
     */
    private static final int STATE_LOCKED = 0;
    private static final int STATE_UNLOCKED = 1;
    private static final String SHARED_PREF_NAME_SOLUTION = "blocks_solution_pref_name";
    private static final String SHARED_PREF_NAME_LOCK_STATE = "blocks_lock_state_pref_name";
    private static final String KEY_LEVEL_LOCK_STATE_ID_BASE = "blocks_key_lvl_lock_state_id_";
    private static final String KEY_LOCK_STATE_INITIALIZE = "blocks_key_lock_state_init";
    private static final String KEY_SOLUTION_LEVEL_BASE = "blocks_solution_lvl_base_";
    private static final int INIT_UNLOCKED_COUNT_PER_PACK = 5; // first 5 are unlocked
    private static UserSolutionUtil sInstance;
    private SharedPreferences mSolutionPref;
    private SharedPreferences.Editor mSolutionEditor;
    private SharedPreferences mLockStatePref;
    private SharedPreferences.Editor mLockStateEditor;
    private Context mContext;

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static UserSolutionUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserSolutionUtil(context);
        }
        return sInstance;
    }

    private UserSolutionUtil(Context context) {
        mContext = context;

        // Solution stuff
        mSolutionPref = context.getSharedPreferences(SHARED_PREF_NAME_SOLUTION, Context.MODE_PRIVATE);
        mSolutionEditor = mSolutionPref.edit();

        // Level lock state stuff
        mLockStatePref = mContext.getSharedPreferences(SHARED_PREF_NAME_LOCK_STATE, Context.MODE_PRIVATE);
        mLockStateEditor = mLockStatePref.edit();
        // The flag lives in the lock-state file, so the beginner unlock runs once per install, or
        // again after that file is cleared.
        boolean initialized = mLockStatePref.getBoolean(KEY_LOCK_STATE_INITIALIZE, false);

        // Unlock the first pack on first use
        if (!initialized) {
            unlockPack(LevelsConstants.PACK_ID_BEGINNER);
            mLockStateEditor.putBoolean(KEY_LOCK_STATE_INITIALIZE, true);
            mLockStateEditor.commit();
        }
    }

    public void saveUserSolution(int levelPackId, int levelId, UserSolution solution) {
        // A null solution stores nothing. A solution with no blocks flattens to null, and putting
        // null in SharedPreferences removes the key, so that level then reads as unsolved.
        if (solution == null) return;
        int levelUniqueId = LevelsConstants.getLevelUniqueId(levelPackId, levelId);
        String key = KEY_SOLUTION_LEVEL_BASE + levelUniqueId;
        String toStore = solution.flatten();
        mSolutionEditor.putString(key, toStore);
        mSolutionEditor.commit();
    }

    public UserSolution getUserSolution(int levelPackId, int levelId) {
        int levelUniqueId = LevelsConstants.getLevelUniqueId(levelPackId, levelId);
        String key = KEY_SOLUTION_LEVEL_BASE + levelUniqueId;
        String flattenedSolution = mSolutionPref.getString(key, null);
        if (flattenedSolution == null) return null;
        return UserSolution.unflatten(flattenedSolution);
    }

    public boolean isLevelSolved(int levelPackId, int levelId) {
        int levelUniqueId = LevelsConstants.getLevelUniqueId(levelPackId, levelId);
        String key = KEY_SOLUTION_LEVEL_BASE + levelUniqueId;
        // Only checks that a string exists; it is not parsed.
        return mSolutionPref.getString(key, null) != null;
    }

    /**
     * Checks level ids 0 through total-1 with one preference read each, so with 20 levels and 7
     * stored solutions it returns 7.
     */
    public int getSolvedLevelNumberFromPack(int packId) {
        int total = LevelsConstants.getTotalLevelNumberFromPack(packId);
        int solved = 0;
        for (int i = 0; i < total; i++) {
            if (isLevelSolved(packId, i)) solved++;
        }
        return solved;
    }

    public boolean isLevelLocked(int levelPackId, int levelId) {
        int levelUniqueId = LevelsConstants.getLevelUniqueId(levelPackId, levelId);
        int lockState = mLockStatePref.getInt(KEY_LEVEL_LOCK_STATE_ID_BASE + levelUniqueId, STATE_LOCKED);
        return lockState == STATE_LOCKED;
    }

    public void unlockLevel(int levelPackId, int levelId) {
        int levelUniqueId = LevelsConstants.getLevelUniqueId(levelPackId, levelId);
        int lockState = mLockStatePref.getInt(KEY_LEVEL_LOCK_STATE_ID_BASE + levelUniqueId, STATE_LOCKED);
        // Skipping the write when already unlocked avoids an unneeded commit.
        if (lockState == STATE_UNLOCKED) return; // already unlocked, do nothing
        mLockStateEditor.putInt(KEY_LEVEL_LOCK_STATE_ID_BASE + levelUniqueId, STATE_UNLOCKED);
        mLockStateEditor.commit();
    }

    public boolean isPackLocked(int packId) {
        // A pack counts as unlocked exactly when its level 0 is.
        return isLevelLocked(packId, 0);
    }

    /**
     * Unlocks levels 0 to 4 of the pack in one commit. If level 0 is already unlocked it returns
     * at once and levels 1 to 4 are left as they are; later levels need unlockLevel.
     */
    public void unlockPack(int packId) {
        if (!isPackLocked(packId)) return;
        for (int i = 0; i < INIT_UNLOCKED_COUNT_PER_PACK; i++) {
            int levelUniqueId = LevelsConstants.getLevelUniqueId(packId, i);
            mLockStateEditor.putInt(KEY_LEVEL_LOCK_STATE_ID_BASE + levelUniqueId, STATE_UNLOCKED);
        }
        mLockStateEditor.commit();
    }

    /**
     * Both files are cleared and committed before unlockPack runs, because unlockPack reads the
     * committed state and would return early if the beginner pack still looked unlocked. The init
     * flag is set again afterwards so a new instance does not repeat the unlock.
     */
    public void clearAndInit() {
        mSolutionEditor.clear();
        mSolutionEditor.commit();
        mLockStateEditor.clear();
        mLockStateEditor.commit();

        unlockPack(LevelsConstants.PACK_ID_BEGINNER);
        mLockStateEditor.putBoolean(KEY_LOCK_STATE_INITIALIZE, true);
        mLockStateEditor.commit();
    }

}
