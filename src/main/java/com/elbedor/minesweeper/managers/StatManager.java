/*
 * Keeps persistent game statistics in a private SharedPreferences file named "stat", through one
 * lazily created shared instance. Per-difficulty counters are only increased by inc, and best
 * times are only replaced by saveBestTime, which keeps the smallest time. A stored 0 means no
 * value yet, because a missing key also reads as 0. Writes use apply(), so the next read already
 * sees them.
 */
package com.elbedor.minesweeper.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class StatManager {
    private static StatManager instance = null;

    public static final String STAT = "stat";

    public static StatManager getInstance() {
        if (instance == null)
            instance = new StatManager();
        return instance;
    }

    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(STAT, Context.MODE_PRIVATE);
    }

    private int getIntValue(Context context, Stat name, int defaultValue) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(name.getStat(), defaultValue);
    }

    public int getIntValue(Context context, Stat name) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(name.getStat(), 0);
    }

    private void putIntValue(Context context, Stat name, int value) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name.getStat(), value);
        editor.apply();
    }

    /**
     * This is a read-then-write step, so a missing counter goes from 0 to 1.
     */
    public void inc(Context context, Stat name) {
        int value = getIntValue(context, name) + 1;
        putIntValue(context, name, value);
    }

    /**
     * Example: stored 0 plus time 95 stores 95; stored 95 plus time 120 keeps 95; stored 95 plus
     * time 80 stores 80. A time of 0 is indistinguishable from unset and will be replaced by the
     * next call.
     */
    public void saveBestTime(Context context, Stat name, int time) {
        int bestTime = getIntValue(context, name);
        if (bestTime == 0 || bestTime > time)
            putIntValue(context, name, time);
    }


    public enum Stat {
        PLAYED_EASY("played_easy"),
        PLAYED_NORMAL("played_normal"),
        PLAYED_HARD("played_hard"),
        COMPLETED_EASY("completed_easy"),
        COMPLETED_NORMAL("completed_normal"),
        COMPLETED_HARD("completed_hard"),
        BEST_TIME_EASY("best_time_easy"),
        BEST_TIME_NORMAL("best_time_normal"),
        BEST_TIME_HARD("best_time_hard");

        private String stat;
        Stat(String stat) { this.stat = stat; }
        public String getStat() { return stat; }
    }

}
