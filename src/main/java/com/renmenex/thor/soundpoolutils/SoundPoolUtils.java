package com.renmenex.thor.soundpoolutils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

/**
 * One SoundPool for the hint voices; each raw sound is loaded under an index of the caller's
 * choosing and played by that index.
 */
public class SoundPoolUtils {
    /**
     * Volatile so the double-checked lock publishes the fully built instance.
     */
    private static volatile SoundPoolUtils instance;

    private final SoundPool mSoundPool;
    /** index -> SoundPool sound id */
    private final SparseIntArray mSounds = new SparseIntArray();

    private SoundPoolUtils() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Up to 10 streams play at once. Newer devices play as notification speech; older ones
            // use the music stream.
            mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(10)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build())
                    .build();
        } else {
            mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
    }

    public static SoundPoolUtils getInstance() {
        if (instance == null) {
            synchronized (SoundPoolUtils.class) {
                if (instance == null) {
                    instance = new SoundPoolUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the raw resource rawRes and keeps it under index (a later load replaces it).
     */
    public synchronized void initHintSing(Context context, int index, int rawRes) {
        // 0 means nothing is loaded under this index. A previous sound under the index is unloaded
        // first so it does not stay in the pool.
        int old = mSounds.get(index, 0);
        if (old != 0) {
            mSoundPool.unload(old);
        }
        // Loading is asynchronous, so a play right after may find the sound not ready and stay
        // silent. The application context keeps the pool from holding an activity.
        mSounds.put(index, mSoundPool.load(context.getApplicationContext(), rawRes, 1));
    }

    public void play(int index) {
        play(index, 1.0f);
    }

    /**
     * Plays the sound loaded under index once at the given rate (0.5 to 2.0); an index that was
     * never loaded plays nothing.
     */
    public synchronized void play(int index, float rate) {
        int soundId = mSounds.get(index, 0);
        if (soundId != 0) {
            // Full volume on both channels, priority 1, and loop 0, so the sound plays once.
            mSoundPool.play(soundId, 1.0f, 1.0f, 1, 0, rate);
        }
    }
}
