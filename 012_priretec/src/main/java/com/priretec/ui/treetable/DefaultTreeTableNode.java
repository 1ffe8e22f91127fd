/*
 * A DefaultMutableTreeNode that carries one row of column values for a tree table; reads and
 * writes past the end of the array are ignored instead of failing.
 */
package com.priretec.ui.treetable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class DefaultTreeTableNode extends DefaultMutableTreeNode
		implements
		MutableTreeTableNode {
	private static final long serialVersionUID = -14918681967185997L;

	protected Object[] rowData;

	public DefaultTreeTableNode() {
		this("");
	}

	public DefaultTreeTableNode(Object... rowData) {
		// Calling with no arguments gives zero columns; only an explicit null array is refused.
		if (rowData == null) {
			throw new NullPointerException();
		}

		this.rowData = rowData;
	}

	@Override
	public Object getValueAt(int column) {
		return (column < rowData.length) ? rowData[column] : null;
	}

	@Override
	public void setValueAt(Object value, int column) {
		if (column < rowData.length) {
			rowData[column] = value;
		}
	}

	@Override
	public TreeNode getChildAt(int index) {
		TreeNode tn = null;
		// An out-of-range index yields null, and remove relies on that to ignore bad indices.
		try {
			tn = super.getChildAt(index);
		} catch (ArrayIndexOutOfBoundsException ex) {
		}
		return tn;
	}

	@Override
	public void remove(int childIndex) {
		if (getChildAt(childIndex) != null) {
			super.remove(childIndex);
		}
	}

	@Override
	public int getColumnCount() {
		return rowData.length;
	}

}
