/*
 * Popup menu that builds submenus for multi-actions, copies accelerators and help ids from
 * actions, and shifts itself so it stays inside the screen.
 */
package com.priretec.ui;

import com.priretec.ui.action.MultiAction;
import com.priretec.ui.action.MultiActionMenu;
import com.priretec.ui.help.HelpManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Замена JPopupMenu - переделывает элементы подменю.
 * 
 * @see JPopupMenu
 */
public class AdvancedPopupMenu extends JPopupMenu {

	public AdvancedPopupMenu() {
		super();
	}

	public AdvancedPopupMenu(String label) {
		super(label);
	}

	/**
	 * A MultiAction becomes a MultiActionMenu submenu. Other actions get the default item with the
	 * action's ACCELERATOR_KEY set as its shortcut. Both kinds get the help id stored under
	 * "HelpID".
	 */
	protected JMenuItem createActionComponent(Action a) {
		JMenuItem result;
		if (a instanceof MultiAction) {
			result = new MultiActionMenu((MultiAction) a);
		} else {
			result = super.createActionComponent(a);
			result.setAccelerator((KeyStroke) a.getValue(Action.ACCELERATOR_KEY));
		}
		HelpManager.setHelpIDString(result, (String) a.getValue("HelpID"));
		return result;
	}

	/**
	 * Works out the screen position of the menu's bottom-right corner and moves the origin back by
	 * the menu size on any axis that passes the screen edge. For example, an invoker at screen x
	 * 900 with x 100 and width 150 gives 1150, which is beyond 1024, so x becomes -50.
	 */
	public void show(Component invoker, int x, int y) {
		Point p;
		if (invoker != null) {
			p = invoker.getLocationOnScreen();
		} else {
			p = new Point();
		}
		p.translate(x, y);
		Dimension menuSize = getSize();
		// Before the first display the size is still zero, so the preferred size is used for the
		// edge test.
		if (menuSize.width == 0) {
			menuSize = getPreferredSize();
		}

		p.translate(menuSize.width, menuSize.height);
		Dimension screenSize = getToolkit().getScreenSize();
		if (p.x > screenSize.width) {
			x -= menuSize.width;
		}

		if (p.y > screenSize.height) {
			y -= menuSize.height;
		}
		super.show(invoker, x, y);
	}
}
