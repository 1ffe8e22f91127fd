package com.priretec.ui.action;

import com.priretec.ui.IStateable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * The class implements set of actions whose user is possible to change by
 * adding and removing items. It is convenient by creating menu and toolbars.
 * The class is used by Logic and UI parts of system. Control of state of all
 * actions goes through this class
 * 
 */
public class ActionList implements Cloneable, IStateable, Iterable<Action> {
	/**
	 * Null entries are allowed and stand for separators in menus and toolbars.
	 */
	private List<Action> list;
	private Action defaultAction;

	/**
	 * Creates empty ActionList.
	 */
	public ActionList() {
		list = new ArrayList<Action>();
	}

	/**
	 * Copies the list of actions of the given ActionList.
	 * @param alist copied action list.
	 */
	private ActionList(ActionList alist) {
		// The copy has a new list but the same Action objects; defaultAction is not copied.
		list = new ArrayList<Action>(alist.list);
	}

	/**
	 * Adds the Action to this ActionList.
	 * @param a Action to add.
	 */
	public void addAction(Action a) {
		list.add(a);
	}

	/**
	 * Removes the Action from this ActionList.
	 * @param a Action to remove.
	 */
	public void removeAction(Action a) {
		list.remove(a);
	}

	/**
	 * Returns the List of all actions of this ActionList.
	 * @return List of all actions of this ActionList.
	 */
	public List<Action> getActionList() {
		// A read-only view that still reflects later adds and removes.
		return Collections.unmodifiableList(list);
	}

	/**
	 * Returns the Iterator of all actions.
	 * 
	 * @return the <code>Iterator</code>
	 */
	public Iterator<Action> getActions() {
		// This is the backing list's iterator, so its remove() changes this list, unlike
		// getActionList.
		return list.iterator();
	}

	/**
	 * Returns the Action that is used as a default handler for double-click on
	 * list or table.
	 * @return the default handler for double click.
	 */
	public Action getDefaultAction() {
		return defaultAction;
	}

	/**
	 * Sets the Action that is used as a default handler for double-click on
	 * list or table.
	 * @param a the default handler for double click.
	 */
	public void setDefaultAction(Action a) {
		defaultAction = a;
	}

	/**
	 * Disables or enables all Actions.
	 * @param b whether or not to enable this Action.
	 */
	public void setEnabled(boolean b) {
		for (Action action : list) {
			// Null separator entries are skipped.
			if(action!=null) action.setEnabled(b);
		}

	}

	/**
	 * Disables or enables all dependent Actions.
	 */
	public void syncEnabled() {
		for (Action action : list) {
			// Only ResponsibleAction entries take part.
			if (action instanceof ResponsibleAction) {
				((ResponsibleAction) action).syncEnabled();
			}

		}
	}

	/**
	 * Adds Action to the menu.
	 * @param menu the menu to add.
	 */
	public void addToMenu(JMenu menu) {
		for (Action action : list) {
			// A null entry becomes a separator, keeping menus, popups and toolbars in the same
			// order.
			if (action != null)
				menu.add(action);
			else
				menu.addSeparator();
		}
	}

	/**
	 * Adds Action to the popup menu.
	 * @param menu a popup menu to add.
	 */
	public void addToPopupMenu(JPopupMenu menu) {
		for (Action action : list) {
			if (action != null)
				menu.add(action);
			else
				menu.addSeparator();
		}
	}

	/**
	 * Adds Action to the toolbar.
	 * @param bar a toolbar to add.
	 */
	public void addToToolBar(JToolBar bar) {
		for (Action action : list) {
			if (action != null)
				bar.add(action);
			else
				bar.addSeparator();
		}
	}

	/**
	 * Returns the number of actions in this list.
	 * @return the number of actions.
	 */
	public int size() {
		return list.size();
	}

	/**
	 * True if this ActionList doesn't contain any elements.
	 * @return boolean - false if this ActionList isn't empty, or true
	 *         otherwise.
	 */
	public boolean isEmpty() {
		return list.isEmpty();
	}

	public void saveState(Properties prop, String partKey) {
		for (Action action : list) {
			if (action instanceof IStateable) {
				((IStateable) action).saveState(prop, partKey);
			}

		}
	}

	public void restoreState(Properties prop, String partKey) {
		for (Action action : list) {
			if (action instanceof IStateable) {
				((IStateable) action).restoreState(prop, partKey);
			}
		}
	}

	public Object clone() {
		// Shares the Action instances with this list; see the copy constructor.
		return new ActionList(this);
	}

    /**
     * Makes ActionList usable in for-each loops through the mutable iterator.
     */
    public Iterator<Action> iterator() {
        return getActions();
    }

}
