/*
 * Swing action with an extra visible flag. Changes to the flag reach property listeners as
 * "visible", in the same way enabled changes do.
 */
package com.priretec.ui.action;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class HideableAction extends AbstractAction
{
	protected boolean visible = true;

	public HideableAction() {
		super();
	}

	public HideableAction(String name) {
		super(name);
	}

	public HideableAction(String name, Icon icon) {
		super(name, icon);
	}

	public boolean isVisible() {
		return visible;
	}

	public synchronized void setVisible(boolean newValue) {
		boolean oldValue = visible;
		visible = newValue;
		// Property change support drops events whose old and new values are equal, so setting the
		// same value notifies no one.
		firePropertyChange("visible", new Boolean(oldValue), new Boolean(newValue));
	}

	public String toString() {
		// "Name" is the key behind Action.NAME, so this returns the constructor's name, or null if
		// none was given.
		return (String) getValue("Name");
	}


}
