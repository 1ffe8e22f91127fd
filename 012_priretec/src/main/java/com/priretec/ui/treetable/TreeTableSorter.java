package com.priretec.ui.treetable;

import javax.swing.RowSorter;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;

/**
 * Sorter of a tree table: it orders the children of each node, so the rows keep their tree
 * structure. The rows of the table are the visible nodes in that order, so row indices need no
 * conversion.
 */
public abstract class TreeTableSorter<M extends TreeModel, C extends TreeColumnModel> extends RowSorter<TableModel> {

	/**
	 * Index in the tree model of the child shown at viewIndex under parent.
	 */
	public abstract int convertChildIndexToModel(Object parent, int viewIndex);

	/**
	 * Index shown under parent of the child at modelIndex in the tree model.
	 */
	public abstract int convertChildIndexToView(Object parent, int modelIndex);

	/**
	 * The children of parent changed in the tree model.
	 */
	public abstract void childrenChanged(Object parent);

	/**
	 * Values of children of parent changed in the tree model.
	 */
	public abstract void childrenUpdated(Object parent);

	@Override
	public int convertRowIndexToModel(int index) {
		return index;
	}

	@Override
	public int convertRowIndexToView(int index) {
		return index;
	}

	@Override
	public int getViewRowCount() {
		return getModelRowCount();
	}

	@Override
	public int getModelRowCount() {
		return getModel().getRowCount();
	}

	// The table rows follow the tree, whose model events reach the sorter through
	// childrenChanged and childrenUpdated, so the table's row events need nothing more.

	@Override
	public void modelStructureChanged() {
	}

	@Override
	public void allRowsChanged() {
	}

	@Override
	public void rowsInserted(int firstRow, int endRow) {
	}

	@Override
	public void rowsDeleted(int firstRow, int endRow) {
	}

	@Override
	public void rowsUpdated(int firstRow, int endRow) {
	}

	@Override
	public void rowsUpdated(int firstRow, int endRow, int column) {
	}
}
