/*
 * Maps string keys to short sounds loaded from assets into one SoundPool. Callers chain
 * addSoundFromAsset calls and later call play with a key.
 */
package com.fm1031.app.activity.rout;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.fm1031.app.util.Log;

import java.io.IOException;
import java.util.HashMap;

/**
 * 按键音效
 */
public class SoundEffectHelper {
    private static final String TAG = "SoundEffectHelper";

    private Context mContext;
    /**
     * Up to two sounds can play at once, on the music stream.
     */
    private SoundPool mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    private HashMap<String, Integer> soundIds = new HashMap<String, Integer>();

    public SoundEffectHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public SoundEffectHelper addSoundFromAsset(String key, String assetPath) {
        try {
            soundIds.put(key, mSoundPool.load(mContext.getAssets().openFd(assetPath), 1));
        } catch (IOException e) {
            // On failure the key stays unmapped, so play with that key does nothing.
            Log.e(TAG, "load sound failed: " + assetPath);
        }
        return this;
    }

    public void play(String key) {
        Integer soundId = soundIds.get(key);
        if (soundId != null) {
            // Plays at full volume on both channels, with no loop and at normal rate. SoundPool
            // loads asynchronously, so a play right after adding a sound may be silent.
            mSoundPool.play(soundId, 1f, 1f, 0, 0, 1f);
        }
    }
}
