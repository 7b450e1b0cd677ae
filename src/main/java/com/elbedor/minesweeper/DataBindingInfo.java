/*
 * Declares an empty public class with only a no-argument constructor.
 */
package com.elbedor.minesweeper;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
