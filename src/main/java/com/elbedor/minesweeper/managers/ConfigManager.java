/*
 * Reads and writes the app's typed settings in a private SharedPreferences file named "config",
 * through one lazily created shared instance. Each Config constant supplies the key string, and
 * each getter or setter fetches the preferences again from whatever Context is passed in. Writes
 * go through apply(), so a later read sees the new value at once. Switch-like settings are stored
 * as the ints of the Value enum.
 */
package com.elbedor.minesweeper.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigManager {
    private static ConfigManager instance = null;

    public static final String CONFIG = "config";

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static ConfigManager getInstance() {
        if (instance == null)
            instance = new ConfigManager();
        return instance;
    }

    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
    }

    /**
     * defaultValue is returned only when the key has never been written.
     */
    public int getIntValue(Context context, Config name, int defaultValue) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(name.getConfig(), defaultValue);
    }

    /**
     * A missing key reads as 0, which equals Value.OFF.
     */
    public int getIntValue(Context context, Config name) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(name.getConfig(), 0);
    }

    public void putIntValue(Context context, Config name, int value) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name.getConfig(), value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following getIntValue already returns value.
        editor.apply();
    }

    public long getLongValue(Context context, Config name) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getLong(name.getConfig(), 0);
    }

    public void putLongValue(Context context, Config name, long value) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(name.getConfig(), value);
        editor.apply();
    }

    public String getStringValue(Context context, Config name) {
        SharedPreferences preferences = getSharedPreferences(context);
        // Returns null when this key has never been stored.
        return preferences.getString(name.getConfig(), null);
    }

    public void putStringValue(Context context, Config name, String value) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name.getConfig(), value);
        editor.apply();
    }

    /**
     * These strings are the stored keys, so renaming one makes values saved under the old key
     * unreachable.
     */
    public enum Config {
        SOUND_VOLUME("sound_volume"),
        MUSIC_VOLUME("music_volume"),
        VIBRATION_STATUS("vibration_status"),
        ADS_REMOVED("ads_removed"),
        COLUMNS("columns"),
        ROWS("rows"),
        MINES("mines");

        private String config;
        Config(String config) { this.config = config; }
        public String getConfig() { return config; }
    }

    /**
     * Stored as plain ints through putIntValue and getIntValue, so ON is 1 and OFF is 0.
     */
    public enum Value {
        ON(1),
        OFF(0);
        Value(int value) { this.value = value; };
        public int getValue() { return value; }
        private int value;
    }
}
