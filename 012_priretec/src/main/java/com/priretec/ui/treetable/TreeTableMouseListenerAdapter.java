/*
 * Mouse handling for a TreeTable: a double or higher click fires the open action when it exists
 * and is enabled. A popup trigger shows a menu that is built once in the constructor from the
 * given action list.
 */
package com.priretec.ui.treetable;

import com.priretec.ui.AdvancedPopupMenu;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.treetable.event.TreeTableMouseEvent;
import com.priretec.ui.treetable.event.TreeTableMouseListener;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;

/**
 * Обработчик мыши на дереве<br>
 * 1. popup меню по клику правой кнопки<br>
 * 2. Событие открыть выделенные документы по дабл клику
 * 
 */
public class TreeTableMouseListenerAdapter implements TreeTableMouseListener
{
	private final Action openAction;
	private final AdvancedPopupMenu menu;

	public TreeTableMouseListenerAdapter(ActionList menuList, Action openAction) {
		this.openAction = openAction;
		this.menu = new AdvancedPopupMenu();
		menuList.addToPopupMenu(menu);
		menu.pack();
	}

	@Override
	public void mouseClicked(TreeTableMouseEvent evt)
	{
		// The action receives the event source as its source and "open" as its command, and keeps
		// the click's modifier keys.
		if (evt.getClickCount() > 1 && openAction != null && openAction.isEnabled())
		{
			ActionEvent e =
					new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, "open", evt.getModifiers());
			openAction.actionPerformed(e);
		}
	}


	@Override
	public void mousePressed(TreeTableMouseEvent evt)
	{
		// Popup is checked on both press and release because platforms differ on which of the two
		// is the popup trigger.
		if (evt.isPopupTrigger())
		{
			mousePopup(evt);
		}
	}

	@Override
	public void mouseReleased(TreeTableMouseEvent evt)
	{
		if (evt.isPopupTrigger())
		{
			mousePopup(evt);
		}
	}


	private void mousePopup(MouseEvent evt) {
		 TreeTable table = (TreeTable) evt.getSource();
		// With zero or one row selected, the row under the pointer becomes the selection so the
		// menu acts on it, while a multi-row selection is kept. A point outside all rows gives -1
		// and leaves the selection as it is.
		if (!isMultiSelectedDocs(table)) {
			 int row = table.rowAtPoint(new Point(evt.getX(), evt.getY()));
			if (row >= 0) {
				table.setRowSelectionInterval(row, row);
			}
		}
		menu.show(table, evt.getX(), evt.getY());
	}

	private boolean isMultiSelectedDocs(TreeTable table) {
		 int[] indexes = table.getSelectedRows();
		return indexes != null && indexes.length > 1;
	}
}
