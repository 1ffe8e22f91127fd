/*
 * Reads and sets the hot-key character of a component.
 */
package com.priretec.ui;

public interface IHotFocusComponent {
	public char getHotKey();
	public void setHotKey(char key);
}
