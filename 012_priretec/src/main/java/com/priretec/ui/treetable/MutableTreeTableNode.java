package com.priretec.ui.treetable;

import javax.swing.tree.MutableTreeNode;

/**
 * Tree-table node whose column values and children can be changed.
 */
public interface MutableTreeTableNode extends TreeTableNode, MutableTreeNode {
	/**
	 * Sets the value of column 'column'
	 *
	 * @param aValue
	 *            the new value
	 * @param column
	 *            the column to change
	 */
	void setValueAt(Object aValue, int column);

}
