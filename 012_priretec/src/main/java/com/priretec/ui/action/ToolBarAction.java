/*
 * Pops up, under the button that fired it, a menu of the toolbar's hidden entries: each hidden
 * button's action, unless it is a HideableAction that reports itself invisible, plus a separator
 * for each hidden non-button component.
 */
package com.priretec.ui.action;

import com.priretec.ui.AdvancedPopupMenu;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class ToolBarAction extends AbstractAction
{
	JToolBar toolBar;

	public ToolBarAction(JToolBar toolBar)
	{
		super(">");
		this.toolBar = toolBar;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (toolBar == null)
			return;
		AdvancedPopupMenu popupMenu = new AdvancedPopupMenu();
		Component c = (Component) e.getSource();
		int ncomponents = toolBar.getComponentCount();
		Component[] component = toolBar.getComponents();
		for (int i = 0; i < ncomponents; i++)
		{
			// Components still visible on the toolbar are left out of the menu.
			if (component[i].isVisible())
				continue;
			if (component[i] instanceof JButton)
			{
				Action a = ((JButton) component[i]).getAction();
				if (a != null && (!(a instanceof HideableAction) || ((HideableAction) a).isVisible()))
					popupMenu.add(a);
			}
			else
				popupMenu.addSeparator();
		}
		popupMenu.show(c, 0, c.getHeight());
	}
}
