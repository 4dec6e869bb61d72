/*
 * Stores the game's background, block theme, sound and challenge settings in one private
 * SharedPreferences file, and turns the background choice into drawable ids and colors. One lazily
 * created instance is shared. init must run before any other call, because it binds the context,
 * opens the preferences and decodes the block bitmaps for the stored theme. Changing the theme
 * recycles those bitmaps and decodes the new set, and getBaseBitmap hands them out in turn.
 */
package com.solvorio.games.cleverblocks.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.solvorio.games.cleverblocks.R;

import java.util.ArrayList;

public class SettingsUtil {
    private static final String SHARED_PREF_SETTINGS_NAME = "shared_pref_name_blocks_settings";
    private static final String KEY_BG_SELECTION = "settings_blocks_background_selection";
    private static final String KEY_BLOCKS_THEME_SELECTION = "settings_blocks_theme_selection";
    private static final String KEY_SOUND_SELECTION = "settings_blocks_sound_selection";
    private static final String KEY_CHALLENGE_OPTION_ON = "settings_blocks_challenge_option_on";
    /**
     * Only the starting capacity of the bitmap list; each theme loads ten bitmaps.
     */
    private static final int MAX_BASE_BITMAP_NUM = 12;
    /**
     * Half-transparent white (alpha 128 of 255), the map color on a dark background; COLOR_DARK is
     * the matching half-transparent black used on the default background.
     */
    private static final int COLOR_LIGHT = Color.argb(128, 255, 255, 255);
    private static final int COLOR_DARK = Color.argb(128, 0, 0, 0);
    private static SettingsUtil sInstance;
    private SharedPreferences mPref;
    /**
     * One editor is reused for every write, and each persist method commits synchronously so later
     * reads through mPref see the new value.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Bitmaps of the current block theme; mBaseBitmapIndex is the position getBaseBitmap returns
     * next.
     */
    private ArrayList<Bitmap> mBaseBitmaps;
    private int mBaseBitmapIndex;
    private Context mContext;

    public static SettingsUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsUtil();
        }
        return sInstance;
    }

    private SettingsUtil() {}

    /**
     * Must be called before any other method, since until then mPref, mEditor and mBaseBitmaps are
     * null. onBlockThemeChanged runs last because it needs the preferences to read the theme and
     * the context to decode resources.
     */
    public void init(Context context) {
        mContext = context;
        mPref = context.getSharedPreferences(SHARED_PREF_SETTINGS_NAME, Context.MODE_PRIVATE);
        mEditor = mPref.edit();
        mBaseBitmaps = new ArrayList<>(MAX_BASE_BITMAP_NUM);
        onBlockThemeChanged();
    }

    /**
     * 0 <--> default
     * any other value <--> dark bg
     */
    public void persistBgSelection(int preferredBgIndex) {
        // Skips the disk write when the stored value already matches; a missing key reads as 0, so
        // passing 0 on a fresh install writes nothing.
        if (getBgSelection() == preferredBgIndex) {
            return;
        }
        mEditor.putInt(KEY_BG_SELECTION, preferredBgIndex);
        mEditor.commit();
    }

    public boolean isDarkBg() {
        // Any nonzero value counts as dark, not just 1.
        return getBgSelection() != 0;
    }

    private int getBgSelection() {
        return mPref.getInt(KEY_BG_SELECTION, 0);
    }

    /**
     * 0 <--> first Tetris theme
     * 1 <--> second Tetris theme
     * 2 <--> one piece theme
     */
    public void persistBlockThemeSelection(int preferredBlockThemeIndex) {
        // Returning early also avoids recycling and decoding the bitmaps again when the theme is
        // unchanged.
        if (getBlockThemeSelection() == preferredBlockThemeIndex) {
            return;
        }
        mEditor.putInt(KEY_BLOCKS_THEME_SELECTION, preferredBlockThemeIndex);
        mEditor.commit();
        // Re generate base bitmaps only when theme selection changes
        onBlockThemeChanged();
    }

    public boolean isTetrisTheme() {
        int selection = getBlockThemeSelection();
        // Only 0 and 1 count; the one piece theme (2) and any other stored value return false.
        return selection == 0 || selection == 1;
    }

    /**
     * Hands out the theme's bitmaps round robin. The index is clamped at 0 and wrapped before use,
     * so with ten bitmaps an index of 10 becomes 0 and the eleventh call returns the first bitmap
     * again. It throws if no bitmaps are loaded, as before init.
     */
    public Bitmap getBaseBitmap() {
        int bitmapNum = mBaseBitmaps.size();
        if (bitmapNum == 0) throw new RuntimeException("Error, base bitmaps are not ready!");
        if (mBaseBitmapIndex < 0) mBaseBitmapIndex = 0;
        if (mBaseBitmapIndex >= bitmapNum) mBaseBitmapIndex %= bitmapNum;
        Bitmap toReturn = mBaseBitmaps.get(mBaseBitmapIndex);
        mBaseBitmapIndex++;
        return toReturn;
    }

    private int getBlockThemeSelection() {
        return mPref.getInt(KEY_BLOCKS_THEME_SELECTION, 0);
    }

    /**
     * Frees the old theme's bitmaps before loading new ones. Any bitmap obtained earlier from
     * getBaseBitmap is recycled too, so callers must fetch fresh ones after a theme change.
     */
    private void onBlockThemeChanged() {
        int bitmapNum = mBaseBitmaps.size();
        if (bitmapNum != 0) {
            for (int i = 0; i < bitmapNum; i++) {
                mBaseBitmaps.get(i).recycle();
            }
            mBaseBitmaps.clear();
        }

        switch (getBlockThemeSelection()) {
            case 0:
                makeBaseBitmapsForTetrisTheme(0);
                break;

            case 1:
                makeBaseBitmapsForTetrisTheme(1);
                break;

            case 2:
                makeBaseBitmapsForOnePieceTheme();
                break;

            // A stored selection outside 0 to 2 falls back to the first Tetris theme.
            default:
                makeBaseBitmapsForTetrisTheme(0);
                break;
        }

        // Restarting at 0 makes the new set hand out its first bitmap first.
        mBaseBitmapIndex = 0;
    }

    /**
     * Generate Bitmaps of blocks
     * @param baseIndex 0/1
     *                  0 <--> first Tetris theme
     *                  1 <--> second Tetris theme
     */
    private void makeBaseBitmapsForTetrisTheme(int baseIndex) {
        // Clears again so the list holds exactly the ten bitmaps added below.
        mBaseBitmaps.clear();
        Resources res = mContext.getResources();

        // Any baseIndex other than 0 loads the second Tetris set.
        if (baseIndex == 0) {
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_1));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_2));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_3));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_4));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_5));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_6));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_7));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_8));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_9));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_10));
        } else {
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_1));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_2));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_3));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_4));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_5));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_6));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_7));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_8));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_9));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_10));
        }
    }

    private void makeBaseBitmapsForOnePieceTheme() {
        mBaseBitmaps.clear();
        Resources res = mContext.getResources();
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_1));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_2));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_3));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_4));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_5));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_6));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_7));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_8));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_9));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_10));
    }

    /**
     * Writes even when the value is unchanged, unlike the background and theme setters.
     */
    public void persistSoundEffect(boolean isOn) {
        mEditor.putBoolean(KEY_SOUND_SELECTION, isOn);
        mEditor.commit();
    }

    public boolean isSoundEffectOn() {
        // Sound counts as on until a value is saved; the challenge option below also defaults to
        // on.
        return mPref.getBoolean(KEY_SOUND_SELECTION, true);
    }

    public void persistChallengeOption(boolean isChallengeOptionOn) {
        mEditor.putBoolean(KEY_CHALLENGE_OPTION_ON, isChallengeOptionOn);
        mEditor.commit();
    }

    public boolean isChallengeOptionOn() {
        return mPref.getBoolean(KEY_CHALLENGE_OPTION_ON, true);
    }

    /**
     * Each getter from here on picks one of two values by isDarkBg, so they all switch together
     * when persistBgSelection changes the stored value.
     */
    public int getMainBgRes() {
        int toReturn;
        if (isDarkBg()) {
            toReturn = R.drawable.main_bg_2;
        } else {
            toReturn = R.drawable.main_bg;
        }
        return toReturn;
    }

    public int getGameLogoRes() {
        int toReturn;
        if (isDarkBg()) {
            toReturn = R.drawable.game_logo_2;
        } else {
            toReturn = R.drawable.game_logo;
        }
        return toReturn;
    }

    public int getTextColorAgainstBg() {
        int toReturn;
        if (isDarkBg()) {
            // Opaque white text on a dark background and opaque black on the default one;
            // getBlockPathGeneratingColor returns the same pair.
            toReturn = 0xFFFFFFFF;
        } else {
            toReturn = 0xFF000000;
        }
        return toReturn;
    }

    /**
     * Unlike the text color, this stays half-transparent on either background.
     */
    public int getMapColorAgainstBg() {
        int toReturn;
        if (isDarkBg()) {
            toReturn = COLOR_LIGHT;
        } else {
            toReturn = COLOR_DARK;
        }
        return toReturn;
    }

    public int getBlockPathGeneratingColor() {
        int toReturn;
        if (isDarkBg()) {
            toReturn = 0xFFFFFFFF;
        } else {
            toReturn = 0xFF000000;
        }
        return toReturn;
    }

    public int getHintButtonRes() {
        int toReturn;
        if (isDarkBg()) {
            toReturn = R.drawable.hint_button_2;
        } else {
            toReturn = R.drawable.hint_button;
        }
        return toReturn;
    }

}
