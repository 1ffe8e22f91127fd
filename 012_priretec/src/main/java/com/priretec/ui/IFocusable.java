/*
 * Lets a component say whether focus may leave it in one of four directions.
 */
package com.priretec.ui;

public interface IFocusable {
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int UP = 3;
	public static final int DOWN = 4;

	boolean canGoAway(int direction);

}
