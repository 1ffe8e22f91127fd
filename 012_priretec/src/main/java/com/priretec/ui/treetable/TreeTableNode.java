package com.priretec.ui.treetable;

import javax.swing.tree.TreeNode;

/**
 * Tree node that also supplies a value for each table column.
 */
public interface TreeTableNode extends TreeNode {

	/**
	 * Returns the value to be displayed for column 'column'
	 * 
	 * @param column
	 *            the column to display
	 * @return the value
	 */
	Object getValueAt(int column);

	/**
	 * Returns the number of columns
	 * 
	 * @return the number of columns
	 */
	int getColumnCount();

}
