/*
 * Declares registering and unregistering Swing ChangeListener objects to receive change
 * notifications.
 */
package com.priretec.courier.filterui.editor;

import javax.swing.event.ChangeListener;

public interface IChangeNotify {
public void addChangeListener(ChangeListener l);
public void removeChangeListener(ChangeListener l);
}
