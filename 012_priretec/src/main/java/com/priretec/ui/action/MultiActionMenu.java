/*
 * Menu built from a MultiAction that lists the entries of the action's ActionList as menu items
 * and rebuilds them whenever the action's list is replaced.
 */
package com.priretec.ui.action;

import com.priretec.ui.AdvancedMenu;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

public class MultiActionMenu extends AdvancedMenu {
	public MultiActionMenu(MultiAction a) {
		super(a);
		ActionList alist = a.getActionList();
		if (alist != null) {
			alist.addToMenu(this);
		}
	}

	protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
		PropertyChangeListener l = super.createActionPropertyChangeListener(a);
		// Wraps the standard listener so list changes are handled here, while all other property
		// changes still reach the default handling.
		return new ActionChangeHandler(l, a);
	}

	private class ActionChangeHandler implements PropertyChangeListener {
		private PropertyChangeListener parent;
		private Action action;

		public ActionChangeHandler(PropertyChangeListener p, Action a) {
			parent = p;
			action = a;
		}

		public void propertyChange(PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName();
			if (propertyName.equals(MultiAction.ACTION_LIST)) {
				MultiAction ma = (MultiAction) action;
				// All items are removed before the new list is added, so entries from the old list
				// do not remain.
				removeAll();
				ActionList list = ma.getActionList();
				if (list != null) {
					list.addToMenu(MultiActionMenu.this);
				}
			}
			else if (parent != null) {
				parent.propertyChange(evt);
			}
		}
	}
}
