package com.priretec.ui.table;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * Sorts the rows of the wrapped model by one model column, or by a comparator of model rows. The
 * wrapped model keeps its own order; only the view order changes. With no sorting column and no
 * comparator the rows keep the model order.
 */
public class TableSorter<T> extends TableMap {
	private static final long serialVersionUID = -1364287945853719340L;

	/** Model column the rows are sorted by, -1 for none. */
	protected int sortColumn = -1;
	protected boolean ascending = true;
	protected boolean caseIgnored;
	protected Comparator<Integer> comparator;

	/** Model row shown at each view row. */
	private Integer[] indexes = new Integer[0];
	/** View row of each model row. */
	private int[] rows = new int[0];

	public TableSorter(TableModel model) {
		super(model);
		reallocateIndexes();
	}

	/**
	 * The innermost model beneath every TableMap wrapper.
	 */
	public TableModel getOwner() {
		TableModel tm = getModel();
		while (tm instanceof TableMap) tm = ((TableMap) tm).getModel();
		return tm;
	}

	/**
	 * Sorts by the model column; sorting by the same column again turns the order round.
	 */
	public void sortByColumnIndex(int column) {
		if (column == sortColumn) {
			ascending = !ascending;
		} else {
			sortColumn = column;
			ascending = true;
		}
		comparator = null;
		sort();
		fireTableDataChanged();
	}

	/**
	 * Sorts by the comparator of model rows, which replaces the column order; null gives the model
	 * order.
	 */
	public void setComparator(Comparator<Integer> comparator) {
		this.comparator = comparator;
		sort();
		fireTableDataChanged();
	}

	/**
	 * Drops the sorting column and sorts by the comparator only.
	 */
	public void sortWithComparator(Comparator<Integer> comparator) {
		sortColumn = -1;
		ascending = true;
		setComparator(comparator);
	}

	public void setCaseIgnored(boolean ignore) {
		caseIgnored = ignore;
		sort();
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return indexes.length;
	}

	@Override
	public int convertRowToModel(int row) {
		return (row < 0 || row >= indexes.length) ? row : indexes[row];
	}

	@Override
	public int convertModelToRow(int modelRow) {
		return (modelRow < 0 || modelRow >= rows.length) ? -1 : rows[modelRow];
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		reallocateIndexes();
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			fireTableStructureChanged();
		} else if (!isSorted()) {
			// Without any order the rows are the model rows, so the event is passed on as it is.
			fireTableChanged(e);
		} else {
			fireTableDataChanged();
		}
	}

	private boolean isSorted() {
		return sortColumn >= 0 || comparator != null;
	}

	private void reallocateIndexes() {
		int count = model.getRowCount();
		indexes = new Integer[count];
		for (int i = 0; i < count; i++) indexes[i] = i;
		sort();
	}

	private void sort() {
		int count = indexes.length;
		for (int i = 0; i < count; i++) indexes[i] = i;
		if (comparator != null) {
			Arrays.sort(indexes, comparator);
		} else if (sortColumn >= 0 && sortColumn < model.getColumnCount()) {
			Arrays.sort(indexes, new ColumnComparator());
		}
		rows = new int[count];
		for (int i = 0; i < count; i++) rows[indexes[i]] = i;
	}

	/**
	 * Compares two model rows by the sorting column. Empty values come first; strings follow the
	 * locale's collation, ignoring case when asked.
	 */
	private class ColumnComparator implements Comparator<Integer> {
		private final Collator collator = Collator.getInstance();

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public int compare(Integer row1, Integer row2) {
			Object o1 = model.getValueAt(row1, sortColumn);
			Object o2 = model.getValueAt(row2, sortColumn);
			int result;
			if (o1 == null || o2 == null) {
				result = (o1 == null) ? ((o2 == null) ? 0 : -1) : 1;
			} else if (o1 instanceof String && o2 instanceof String) {
				result = caseIgnored ? collator.compare(((String) o1).toLowerCase(), ((String) o2).toLowerCase())
						: collator.compare(o1, o2);
			} else if (o1 instanceof Comparable && o1.getClass().isInstance(o2)) {
				result = ((Comparable) o1).compareTo(o2);
			} else {
				result = collator.compare(o1.toString(), o2.toString());
			}
			// Equal values keep the model order.
			return (result == 0) ? row1.compareTo(row2) : (ascending ? result : -result);
		}
	}
}
