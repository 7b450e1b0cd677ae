/*
 * Holds shared integer codes: level types with NONE as -1, dialog result codes 1 to 5, yes/no
 * codes, and DURATION.
 */
package com.elbedor.minesweeper.common;

public class GameData {
    /**
     * 1 × 60 × 60 × 1000 = 3,600,000, which is one hour in milliseconds.
     */
    public static final long DURATION = 1 * 60 * 60 * 1000;
    
    // types of level
    public static final int NONE = -1;
    public static final int EASY = 0;
    public static final int NORMAL = 1;
    public static final int HARD = 2;
    public static final int CUSTOM = 3;

    // type of results...
    public static final int REPLAY = 1;
    public static final int RESUME = 2;
    public static final int EXIT = 3;
    public static final int SETTINGS = 4;
    public static final int PLAY = 5;

    // types of yes / no results...
    public static final int YES = 1000;
    public static final int NO = 1001;
}
