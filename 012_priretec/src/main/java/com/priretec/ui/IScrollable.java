/*
 * Reports the size of the view shown in a scrolling area.
 */
package com.priretec.ui;

import java.awt.Dimension;

public interface IScrollable {

	public Dimension getViewSize();
}
