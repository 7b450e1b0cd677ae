/*
 * Holds game-wide session data in one lazily created shared instance. A stack of GameState values
 * records screen states: the newest is on top, and pop returns to the one before it. The moves,
 * star and ticks counters are plain fields that stay in memory only, so they are not saved between
 * runs.
 */
package com.elbedor.minesweeper.managers;

import android.util.Log;

import java.util.Stack;

public class GameManager {

    private static GameManager instance = null;
    public static final int MAX_UNDO_COUNT = 5;

    public static GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
        }
        return instance;
    }

    private Stack<GameState> gameState = new Stack<GameState>();

    /**
     * Throws EmptyStackException when nothing has been pushed or after clearGameState.
     */
    public GameState peekGameState() {
        return gameState.peek();
    }

    public void clearGameState() { gameState.clear(); }

    public GameState popGameState() {
        // The log line peeks first, so an empty stack throws before pop is reached.
        Log.v("NOVA_TEST", "Pop: " + gameState.peek());
        return gameState.pop();
    }

    public void pushGameState(GameState state) {
        Log.v("NOVA_TEST", "Push: " + state);
        gameState.push(state);
    }

    private int moves;
    private int star;
    private int ticks;

    public int getMoves() {
        return moves;
    }

    public void setMoves(int moves) {
        this.moves = moves;
    }

    public int getTicks() {
        return ticks;
    }

    public void setTicks(int ticks) {
        this.ticks = ticks;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public enum GameState {
        MENU,
        PAUSED,
        SETTINGS,
        HELP,
        GAME,
        COMPLETED,
        GAME_OVER,
        GET_HEAL,
    }
}
