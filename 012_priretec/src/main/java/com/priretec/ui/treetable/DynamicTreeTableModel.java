package com.priretec.ui.treetable;

import java.lang.reflect.Method;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Tree-table model over tree nodes whose cells are read and written by the node's own methods,
 * named for each column (a getter, and a setter or null for a read-only column).
 */
public class DynamicTreeTableModel extends DefaultTreeModel implements TreeTableModel {
	private static final long serialVersionUID = -3296633707961506931L;

	private final String[] columnNames;
	private final String[] methodNames;
	private final String[] setterMethodNames;
	private final Class<?>[] cTypes;

	public DynamicTreeTableModel(TreeNode root, String[] columnNames, String[] getterMethodNames,
			String[] setterMethodNames, Class<?>[] cTypes) {
		super(root);
		this.columnNames = columnNames;
		this.methodNames = getterMethodNames;
		this.setterMethodNames = setterMethodNames;
		this.cTypes = cTypes;
	}

	public void addNodeTo(Object parentRow, Object newChildRow) {
		MutableTreeNode parent = (MutableTreeNode) parentRow;
		insertNodeInto((MutableTreeNode) newChildRow, parent, parent.getChildCount());
	}

	public void removeNodeFrom(Object parentRow, Object childRow) {
		removeNodeFromParent((MutableTreeNode) childRow);
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Class<?> getColumnClass(int column) {
		return cTypes[column];
	}

	/**
	 * The value of the node's getter for the column; null when the column has none or it fails.
	 */
	public Object getValueAt(Object node, int column) {
		if (methodNames[column] == null) return null;
		try {
			Method method = node.getClass().getMethod(methodNames[column]);
			return method.invoke(node);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Only columns with a setter are editable, and the tree column, which takes the clicks.
	 */
	public boolean isCellEditable(Object node, int column) {
		return cTypes[column] == TreeTableModel.class || setterMethodNames[column] != null;
	}

	public void setValueAt(Object value, Object node, int column) {
		if (setterMethodNames[column] == null) return;
		try {
			// The setter is found by name, so it may take a primitive such as boolean.
			for (Method method : node.getClass().getMethods()) {
				if (method.getName().equals(setterMethodNames[column]) && method.getParameterTypes().length == 1) {
					method.invoke(node, value);
					nodeChanged((TreeNode) node);
					return;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
