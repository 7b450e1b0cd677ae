/*
 * Declares one method that takes no arguments and returns nothing, which implementing classes must
 * supply.
 */
package com.elbedor.minesweeper.interfaces;

public interface IOnBackPressed {
    void onBackPressed();
}
