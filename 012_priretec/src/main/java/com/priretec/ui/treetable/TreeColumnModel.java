package com.priretec.ui.treetable;

/**
 * Columns of a tree table: their names and classes, and the value of each column for a tree node.
 * Column 0 is the one drawn as the tree.
 */
public interface TreeColumnModel {

	public int getColumnCount();

	public String getColumnName(int column);

	public Class<?> getColumnClass(int column);

	/**
	 * Here node is a tree node, not a row index.
	 */
	public Object getValueAt(Object node, int column);

	public boolean isCellEditable(Object node, int column);

	public void setValueAt(Object value, Object node, int column);
}
