package com.priretec.ui.treetable;

import java.awt.Component;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Label renderer of tree-table cells. A TreeTable asks it through getTreeTableCellRendererComponent,
 * in the tree column with the node's leaf and expanded state; subclasses change the look there.
 */
public class DefaultTreeTableCellRenderer extends DefaultTableCellRenderer implements TreeTableCellRenderer {
	private static final long serialVersionUID = 3207340575425547367L;

	public Component getTreeTableCellRendererComponent(TreeTable treeTable, Object value, boolean selected,
			boolean hasFocus, int row, int column) {
		return super.getTableCellRendererComponent(treeTable, value, selected, hasFocus, row, column);
	}

	public Component getTreeTableCellRendererComponent(TreeTable treeTable, Object value, boolean selected,
			boolean hasFocus, int row, int column, boolean leaf, boolean expanded) {
		return super.getTableCellRendererComponent(treeTable, value, selected, hasFocus, row, column);
	}
}
