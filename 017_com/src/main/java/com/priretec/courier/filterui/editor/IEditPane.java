/*
 * Edit pane contract: supplies mouse and change listeners, a descriptor string, and a boolean
 * check of a ComparatorUI.
 */
package com.priretec.courier.filterui.editor;

import java.awt.event.MouseListener;

import javax.swing.event.ChangeListener;

public interface IEditPane {
	
	MouseListener getListener();
	ChangeListener getChangeListener();
	String getDescriptor(String add);
	boolean checkComparator(ComparatorUI cmp);
}
