/*
 * Wraps a SoundPool for short sound effects. Raw resource ids are loaded once through addSound and
 * then played by the same id at the device's current music volume. Each method catches and prints
 * its own exceptions, so failures are logged rather than thrown to the caller.
 */
package com.solvorio.games.cleverblocks.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolUtil {
    /**
     * At most four sounds from this pool play at once.
     */
    private static final int MAX_STREAMS = 4;
    private SoundPool soundPool;
    private AudioManager audioManager;
    /**
     * Maps each resource id given to addSound to the sample id the pool returned for it.
     */
    private HashMap<Integer, Integer> soundMap;
    private Context context;

    public SoundPoolUtil(Context context) {
        try {
            this.context = context;
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            soundMap = new HashMap<>();
            soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addSound(int sound) {
        try {
            // Adding the same resource id again loads it again and overwrites the mapping.
            soundMap.put(sound, soundPool.load(context, sound, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playSound(int sound) {
        try {
            float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Example: at music volume 7 of 15 both channels play at about 0.47. An id never
            // passed to addSound looks up null, and unboxing it throws inside the try, so nothing
            // plays.
            float volume = currentVolume / maxVolume;
            soundPool.play(soundMap.get(sound), volume, volume, 1, 0, 1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            soundPool.release();
            // After release, any later call fails on the null pool and is only printed.
            soundPool = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
