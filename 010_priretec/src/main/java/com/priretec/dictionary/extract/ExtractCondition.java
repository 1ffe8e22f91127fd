/*
 * Holds the cells that a row filter matches on, plus a flag for exact search. Equality and the
 * hash code look only at each cell's column, in order, and at the exact flag. Cell values are
 * never compared.
 */
package com.priretec.dictionary.extract;

import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExtractCondition {
	
	private List<TableCell> cells;
	private boolean exactSearch;
	
	/**
	 * Leaves cells null, which isEmpty treats as no filter.
	 */
	public ExtractCondition() {}
	
	public ExtractCondition(TableCell cell) {
		this(cell, false);
	}
	
	public ExtractCondition(TableCell cell, boolean _exactSearch) {
		cells = new ArrayList<TableCell>();
		cells.add(cell);
		exactSearch = _exactSearch;
	};

	public ExtractCondition(List<TableCell> _cells) {
		// Keeps the caller's list itself rather than a copy, and leaves exact search off.
		cells = _cells;
	}

	public ExtractCondition(List<TableCell> _cells, boolean _exactSearch) {
		cells = _cells;
		exactSearch = _exactSearch;
	}

	public boolean isEmpty() {
		return cells == null  ||  cells.size() == 0;
	}
	
	public boolean isExactSearch() {
		return exactSearch;
	}

	public Iterator<TableCell> cellsIterator() {
		return cells.iterator();
	}

	void fillRecord(TableRecord row) {
		if (isEmpty()) {
			return;
		}

		for (TableCell cell: cells) {
			// Each filter cell is written into the row, so the row shows the current filter
			// values.
			row.updateCell(cell);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || !(o instanceof ExtractCondition)) {
			return false;
		}

		ExtractCondition cond = (ExtractCondition)o;

		// Two empty conditions are equal whatever their exact flags are.
		if (isEmpty()) {
			return cond.isEmpty();
		}

		if (cells.size() != cond.cells.size() || exactSearch != cond.exactSearch) {
			return false;
		}

		Iterator<TableCell> i = cells.iterator();
		Iterator<TableCell> ci = cond.cells.iterator();

		while (i.hasNext()) {
			TableCell cell = i.next();
			TableCell ccell = ci.next();

			// Only columns are compared, so filters on the same columns with different values are
			// equal.
			if (!cell.getColumn().equals(ccell.getColumn())) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		if (isEmpty()) {
			return 1;
		}
		final int prime = 31;
		int result = 1;
		for (TableCell cell: cells) {
			result = prime * result + cell.getColumn().hashCode();
		}
		// Example: one cell whose column hashes to 5, with exact search off, gives 31*(31+5)+1237
		// = 2353.
		result = prime * result + (exactSearch ? 1231 : 1237);
		return result;
	}

}
