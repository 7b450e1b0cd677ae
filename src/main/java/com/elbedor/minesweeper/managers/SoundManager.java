/*
 * Plays short sound effects through one SoundPool that can mix at most 15 streams on the music
 * stream. load(context) must run before play: it fills soundMap with the sample id that SoundPool
 * returns for each Sound. play scales the 0 to MAX_VOLUME setting to SoundPool's 0.0 to 1.0 range
 * and skips playback entirely at zero.
 */
package com.elbedor.minesweeper.managers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.elbedor.minesweeper.R;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {
    private static SoundManager instance = null;

    private SoundPool soundPool;
    private Map<Sound, Integer> soundMap;
    private int volume;

    public static final int MAX_VOLUME = 32;

    public static SoundManager getInstance() {
        if (instance == null)
            instance = new SoundManager();
        return instance;
    }

    public SoundManager() {
        soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);
        soundMap = new HashMap<Sound, Integer>();
    }

    /**
     * SoundPool loads samples asynchronously, so a sound played right after this call may not be
     * ready yet.
     */
    public void load(Context context) {
        soundMap.put(Sound.CLICK, soundPool.load(context, R.raw.click, 1));
        soundMap.put(Sound.DEAL, soundPool.load(context, R.raw.deal, 1));
        soundMap.put(Sound.DRAG, soundPool.load(context, R.raw.drag, 1));
        soundMap.put(Sound.DROP, soundPool.load(context, R.raw.place, 1));
        soundMap.put(Sound.COMPLETED, soundPool.load(context, R.raw.completed, 1));
        soundMap.put(Sound.GAME_OVER, soundPool.load(context, R.raw.explode, 1));
        soundMap.put(Sound.ENTER, soundPool.load(context, R.raw.enter, 1));
        soundMap.put(Sound.EXIT, soundPool.load(context, R.raw.exit, 1));
        soundMap.put(Sound.ERROR, soundPool.load(context, R.raw.error, 1));
        soundMap.put(Sound.CONTACT, soundPool.load(context, R.raw.inject, 1));
    }

    public Map<Sound, Integer> getSoundMap() {
        return soundMap;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void play(Sound sound) {
        // Example: a volume of 16 gives 16/32 = 0.5 on both channels, and a volume of 0 gives 0.0,
        // so nothing plays.
        float volume = (float)getVolume()/MAX_VOLUME;
        if (volume > 0.0f) {
            // If load has not run, get returns null and unboxing it throws NullPointerException;
            // the arguments are priority 1, no loop and normal rate.
            soundPool.play(soundMap.get(sound), volume, volume, 1, 0, 1.0f);
            Log.v("NOVA_TEST", "Sound: " + sound);
        }
    }

    public enum Sound {
        DEAL,
        DRAG,
        DROP,
        CLICK,
        ERROR,
        COMPLETED,
        GAME_OVER,
        ENTER,
        EXIT,
        CONTACT
    }

}
