package com.priretec.ui.treetable;

import java.awt.Component;

public interface TreeTableCellRenderer {
	/**
	 * Returns the component used for drawing the cell. This method is used to configure
	 * the renderer before it draws the cell.
	 */
	Component getTreeTableCellRendererComponent(final TreeTable treeTable, final Object value,
            final boolean selected, final boolean hasFocus, final int row,
            final int column);

	/**
	 * Same as above plus the node's leaf and expanded state, for example to pick a folder or leaf
	 * look.
	 */
	Component getTreeTableCellRendererComponent(final TreeTable treeTable, final Object value,
            final boolean selected, final boolean hasFocus, final int row,
            final int column, final boolean leaf,
            final boolean expanded);

}
