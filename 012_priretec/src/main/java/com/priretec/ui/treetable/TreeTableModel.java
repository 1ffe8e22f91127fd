/*
 * Tree model extended with columns read and written per row object, plus adding and removing child
 * rows, so one model can feed both the tree and the columns.
 */
package com.priretec.ui.treetable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel
		extends
		TreeModel {

	void addNodeTo(Object parentRow, Object newChildRow);

	void removeNodeFrom(Object parentRow, Object childRow);

	public int getColumnCount();

	public String getColumnName(int column);

	public Class<?> getColumnClass(int column);

	public Object getValueAt(Object row, int column);

	public boolean isCellEditable(Object row, int column);

	public void setValueAt(Object value, Object row, int column);

}
