/*
 * One sort key pairing a table column with a direction; equality and hash use both, while the text
 * form shows only the column.
 */
package com.priretec.dictionary.model;

public class OrderByColumn {
	private TableColumn column;
	private boolean ascending;

	/**
	 * Leaves column null and ascending false, for bean tools that create instances before setting
	 * properties.
	 */
	public OrderByColumn() {
		
	}
	public OrderByColumn(TableColumn _column, boolean _ascending) {
		column = _column;
		ascending = _ascending;
	}

	public TableColumn getColumn() {
		return column;
	}

	public void setColumn(TableColumn _column) {
		column = _column;
	}

	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(boolean _ascending) {
		ascending = _ascending;
	}

	@Override
	public boolean equals(Object other) {
		boolean result = (other == this);

		if (!result) {
			if (other instanceof OrderByColumn) {
				OrderByColumn otherOrderByColumn = (OrderByColumn) other;
				result = otherOrderByColumn.getColumn().equals(getColumn())
						&& otherOrderByColumn.isAscending() == isAscending();
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		// A null column hashes as 0; the same column ascending and descending differ by exactly 1
		// (31*h+1 versus 31*h).
		int result = (column != null) ? column.hashCode() : 0;
		return 31 * result + (ascending ? 1 : 0);
	}

	/**
	 * Returns an empty string when no column is set, so lists never display "null".
	 */
	public String toString() {
		return getColumn() != null ? getColumn().toString() : ""; //$NON-NLS-1$
	}

}
