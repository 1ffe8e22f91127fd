package com.priretec.ui.treetable;

import java.io.Serializable;

import javax.swing.tree.TreeNode;

/**
 * Column model over TreeTableNode nodes: each node gives its own column values, and the root's
 * values name the columns.
 */
public class DefaultTreeColumnModel implements TreeColumnModel, Serializable {
	private static final long serialVersionUID = -4185340738049217406L;

	private final TreeNode root;

	public DefaultTreeColumnModel(TreeNode root) {
		this.root = root;
	}

	public TreeNode getRoot() {
		return root;
	}

	public int getColumnCount() {
		return (root instanceof TreeTableNode) ? ((TreeTableNode) root).getColumnCount() : 0;
	}

	public String getColumnName(int column) {
		Object value = (root instanceof TreeTableNode) ? ((TreeTableNode) root).getValueAt(column) : null;
		return value == null ? "" : value.toString();
	}

	public Class<?> getColumnClass(int column) {
		return Object.class;
	}

	/**
	 * A node that is no TreeTableNode has no column values.
	 */
	public Object getValueAt(Object node, int column) {
		return (node instanceof TreeTableNode) ? ((TreeTableNode) node).getValueAt(column) : null;
	}

	public boolean isCellEditable(Object node, int column) {
		return node instanceof MutableTreeTableNode;
	}

	public void setValueAt(Object value, Object node, int column) {
		if (node instanceof MutableTreeTableNode) {
			((MutableTreeTableNode) node).setValueAt(value, column);
		}
	}
}
