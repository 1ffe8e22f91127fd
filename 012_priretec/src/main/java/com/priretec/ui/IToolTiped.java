/*
 * Reads and sets the tool tip text of a component.
 */
package com.priretec.ui;

public interface IToolTiped {
	public void setToolTipText(String text);
	public String getToolTipText();
}
