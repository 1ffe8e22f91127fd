package com.priretec.ui.treetable;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;

/**
 * Sorts the children of each node by one column. A header click sorts by its column ascending,
 * a second click descending. Comparable values of one class compare by themselves, others by their
 * text; empty values come first.
 */
public class DefaultTreeTableSorter<M extends TreeModel, C extends TreeColumnModel> extends TreeTableSorter<M, C> {

	private final M treeModel;
	private final C columnModel;
	private final TableModel tableModel;
	private List<SortKey> sortKeys = Collections.emptyList();
	private boolean sortsOnUpdates;
	/**
	 * Per parent: the model index of the child at each view index.
	 */
	private final Map<Object, int[]> viewToModel = new HashMap<Object, int[]>();

	public DefaultTreeTableSorter(M treeModel, C columnModel, TableModel tableModel) {
		this.treeModel = treeModel;
		this.columnModel = columnModel;
		this.tableModel = tableModel;
	}

	/**
	 * Whether a change of values in the tree model sorts their node's children again.
	 */
	public void setSortsOnUpdates(boolean sortsOnUpdates) {
		this.sortsOnUpdates = sortsOnUpdates;
	}

	@Override
	public TableModel getModel() {
		return tableModel;
	}

	@Override
	public void toggleSortOrder(int column) {
		SortOrder order = SortOrder.ASCENDING;
		if (!sortKeys.isEmpty() && sortKeys.get(0).getColumn() == column
				&& sortKeys.get(0).getSortOrder() == SortOrder.ASCENDING) {
			order = SortOrder.DESCENDING;
		}
		setSortKeys(Collections.singletonList(new SortKey(column, order)));
	}

	@Override
	public void setSortKeys(List<? extends SortKey> keys) {
		List<SortKey> old = sortKeys;
		sortKeys = (keys == null) ? Collections.<SortKey>emptyList()
				: Collections.unmodifiableList(new ArrayList<SortKey>(keys));
		if (!sortKeys.equals(old)) {
			viewToModel.clear();
			fireSortOrderChanged();
		}
	}

	@Override
	public List<? extends SortKey> getSortKeys() {
		return sortKeys;
	}

	@Override
	public int convertChildIndexToModel(Object parent, int viewIndex) {
		int[] order = getOrder(parent);
		return (order == null || viewIndex < 0 || viewIndex >= order.length) ? viewIndex : order[viewIndex];
	}

	@Override
	public int convertChildIndexToView(Object parent, int modelIndex) {
		int[] order = getOrder(parent);
		if (order == null) return modelIndex;
		for (int i = 0; i < order.length; i++) {
			if (order[i] == modelIndex) return i;
		}
		return -1;
	}

	@Override
	public void childrenChanged(Object parent) {
		if (parent == null) viewToModel.clear();
		else viewToModel.remove(parent);
	}

	@Override
	public void childrenUpdated(Object parent) {
		if (sortsOnUpdates) childrenChanged(parent);
	}

	/**
	 * The sorted order of parent's children, or null while nothing is sorted.
	 */
	private int[] getOrder(final Object parent) {
		if (sortKeys.isEmpty() || sortKeys.get(0).getSortOrder() == SortOrder.UNSORTED) return null;
		int[] order = viewToModel.get(parent);
		if (order == null || order.length != treeModel.getChildCount(parent)) {
			final int column = sortKeys.get(0).getColumn();
			final boolean descending = sortKeys.get(0).getSortOrder() == SortOrder.DESCENDING;
			int count = treeModel.getChildCount(parent);
			List<Integer> indices = new ArrayList<Integer>(count);
			for (int i = 0; i < count; i++) indices.add(i);
			Collections.sort(indices, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					int result = compareValues(
							columnModel.getValueAt(treeModel.getChild(parent, a), column),
							columnModel.getValueAt(treeModel.getChild(parent, b), column));
					return descending ? -result : result;
				}
			});
			order = new int[count];
			for (int i = 0; i < count; i++) order[i] = indices.get(i);
			viewToModel.put(parent, order);
		}
		return order;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static int compareValues(Object a, Object b) {
		if (a == null || b == null) return (a == null ? 0 : 1) - (b == null ? 0 : 1);
		if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
		return Collator.getInstance().compare(a.toString(), b.toString());
	}
}
