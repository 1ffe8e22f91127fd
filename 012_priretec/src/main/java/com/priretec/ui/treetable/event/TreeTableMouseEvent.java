package com.priretec.ui.treetable.event;

import com.priretec.ui.treetable.TreeTable;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Mouse event of a TreeTable, with the row and column under the mouse (-1 outside every row or
 * column).
 */
public class TreeTableMouseEvent extends MouseEvent {
	private static final long serialVersionUID = 2150337593604624962L;

	private final int row;
	private final int column;

	public TreeTableMouseEvent(TreeTable source, MouseEvent e) {
		super(source, e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(), e.getXOnScreen(),
				e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
		Point p = e.getPoint();
		row = source.rowAtPoint(p);
		column = source.columnAtPoint(p);
	}

	public TreeTable getTreeTable() {
		return (TreeTable) getSource();
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}
}
