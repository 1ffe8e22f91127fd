/*
 * Top-level editor panel that can be rebuilt from a saved object, stores state and accepts a
 * change listener.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filter.SavedObject;
import com.priretec.ui.IStateable;

import javax.swing.event.ChangeListener;

public interface IMainUI extends IStateable {
	
	public void resetUI(SavedObject saved);
  public void addChangeListener(ChangeListener l);
}
