/*
 * Mouse handler for a table that shows its action list as a popup menu on the popup trigger and
 * runs the list's default action on a double-click.
 */
package com.priretec.ui.table;

import com.priretec.ui.AdvancedPopupMenu;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.action.ActionList;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class DefaultTablePopupHandler extends MousePopupAdapter {
	private JTable table;
	private ActionList alist;
	
	public DefaultTablePopupHandler(JTable _table, ActionList _alist) {
		table = _table;
		alist = _alist;
	}
	
	@Override
	public void mousePopup(MouseEvent evt) {
		int row = table.rowAtPoint(evt.getPoint());
		// Right-clicking an unselected row selects only that row; a click inside the existing
		// selection keeps it as it is.
		if (row >= 0 && !table.isRowSelected(row)) {
			table.setRowSelectionInterval(row, row);
		}
		
        JPopupMenu menu = new AdvancedPopupMenu();
		alist.addToPopupMenu(menu);
        menu.pack();
        menu.show(table, evt.getX(), evt.getY());	
	}
	
	@Override
	public void mouseDoubleClicked(MouseEvent evt) {
		Action defaultAction = alist.getDefaultAction();
    	if (defaultAction == null) return;
    	
    	// The action receives the original event source and modifiers, with "open" as the command.
    	ActionEvent e = new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, "open", evt.getModifiers());
    	defaultAction.actionPerformed(e);
	}
}
