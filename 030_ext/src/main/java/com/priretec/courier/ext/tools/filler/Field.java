/*
 * Reads or writes one document value, named as a plain field or as table.column with an optional
 * :row. The name is parsed when set, resolved on open against the destination or source content as
 * the dest flag chooses, and dropped on close. The row comes from the enclosing IFillerGroup when
 * it gives one, or else from the name. fill copies from the child filler, and a Field child can
 * pass a whole column or selected rows.
 */
package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.table.IDocTable;

import ru.priretec.clf.Importance;

class Field extends FillerElement implements IFillerValue {
	
	private DocField field;
	private IDocTable table;
	private String fieldName;
	private String column; // имя столбца
	private int row; // строка
	private boolean dest;

	void setDest(boolean dest) {
		this.dest = dest;
	}
	
	void setName(String name) {
		super.setName(name);
		fieldName = name;
		parse();
	}

	public String getValue() throws Exception {
		String value = "";
		if (isTable()) {
			int index = getRow();
			if (index >= 0) {
				Object obj = table.getValue(index, column);
				if (obj != null)
					value = obj.toString();
			}
		} else {
			value = field.getValue();
		}
		if (logger.isLoggable(Importance.FINE))
			logger.fine(this + " return value \"" + value + '"'); 
		return value;
	}

	public void fill() throws Exception {
		if (logger.isLoggable(Importance.FINE))
			logger.fine("fill " + this + " from " + getChild()); 
		if (getChild() instanceof Field) {
			Field other = (Field) getChild();
			putValue(other);
		} else {
			String value = getChild().getValue();
			if (logger.isLoggable(Importance.FINE))
				logger.fine("fill " + this + " value \"" + value + '"');
			putValue(value);
		}
	}
	
	public void open() {
		super.open();
		init();
	}

	public void close() {
		super.close();
		field = null;
		table = null;
	}

	public String toString() {
		String text = (dest ? "field " : "source ") + fieldName;
		if (column != null) {
			text += "." + column;
			if (row >= 0)
				text += ":" + row;
		}
		return text;
	}
	
	private DocContent getContent() {
		return dest ? getDestDoc() : getSrcDoc();
	}

	private int getRowInDestTable() {
		return getGroup().getRowInDestTable();
	}

	private int getRowInSrcTable() {
		return getGroup().getRowInSrcTable();
	}

	private int[] getRowsInSrcTable() {
		return getGroup().getRowsInSrcTable();
	}

	// имя вида "таблица.столбец:строка" или просто имя поля
	private void parse() {
		// Example: "orders.qty:2" gives table orders, column qty and row 2. "orders.qty" or
		// "orders.qty:x" gives row -1, meaning every row. A name without a dot is a plain field,
		// and any colon stays in its name.
		int point = fieldName.indexOf('.');
		int colon = fieldName.indexOf(':');
		if (point >= 0) {
			if (colon >= 0) {
				try {
					row = Integer.parseInt(
							fieldName.substring(colon + 1));
				} catch (NumberFormatException exc) {
					row = -1;
				}
				fieldName = fieldName.substring(0, colon);
			} else {
				row = -1;
			}
			column = fieldName.substring(point + 1);
			fieldName = fieldName.substring(0, point);
		} else {
			column = null;
		}
		field = null;
		table = null;
	}

	private void init() {
		if (column != null) {
			table = getContent().getTable(fieldName);
			field = null;
			if (table == null) {
				logger.severe(toString()
						+ ". Incorrect table name");
			}
		} else {
			field = getContent().getField(fieldName);
			table = null;
			if (field == null) {
				logger.severe(toString()
						+ ". Incorrect field name");
			}
		}
	}	

    private boolean isTable() {
		return table != null;
	}

    /**
     * A non-negative group row, destination or source as dest chooses, overrides the row from the
     * name. With name row 2, group row -1 gives 2 and group row 5 gives 5.
     */
    private int getRow() {
    	int i;
    	if (dest) {
    		i = getRowInDestTable();
    		if (i >= 0)
    			return i;
    	} else {
    		i = getRowInSrcTable();
    		if (i >= 0)
    			return i;
    	}
    	return row;
    }

	/**
	 * A plain source field copies its text, and a source table with a known row copies that cell.
	 * When the group has selected source rows, those rows are copied. Otherwise the whole source
	 * column is copied.
	 */
	private void putValue(Field other) {
		if (!other.isTable()) {
			putValue(other.field.getValue());
		} else if (other.getRow() >= 0) {
			putValueFromOtherTableRow(other, other.getRow());
		} else if (isSelectOtherTableRows()) {
			putValuesFromOtherTableRows(other, getRowsInSrcTable());
		} else {
			putValuesFromOtherTable(other);
		}
	}

	private void putValueFromOtherTableRow(Field other, int row) {
		putValue(other.table.getValue(row, other.column));
	}
	
	private boolean isSelectOtherTableRows() {
		int[] indexRows = getRowsInSrcTable();
		return indexRows != null && indexRows.length > 0;
	}
	
	/**
	 * Selected source rows are packed into destination rows 0 to n-1, so source rows {4, 7} land
	 * in rows 0 and 1. The table is grown only when it is short, passing the last index needed.
	 */
	private void putValuesFromOtherTableRows(Field other, int[] indexRows) {
		IDocTable thisTable = table;
		IDocTable otherTable = other.table;
		int rows = indexRows.length;
		String thisColumn = column;
		String otherColumn = other.column;
		if (thisTable.getRowCount() < rows) {
			thisTable.addRowsTo(rows - 1); 
		}
		for (int i = 0; i < rows; i++) {
			thisTable.setValue(otherTable.getValue(
					indexRows[i], otherColumn), i, thisColumn);
		}
	}

	private void putValuesFromOtherTable(Field other) {
		IDocTable thisTable = table;
		IDocTable otherTable = other.table;
		int rows = otherTable.getRowCount();
		String thisColumn = column;
		String otherColumn = other.column;
		if (thisTable.getRowCount() < rows) {
			thisTable.addRowsTo(rows - 1);
		}
		for (int i = 0; i < rows; i++) {
			thisTable.setValue(otherTable.getValue(i, otherColumn), i, thisColumn);
		}
	}

	/**
	 * A plain field gets an empty string for null. With a known row, the table is first grown to
	 * reach that row. Otherwise every row gets the same value, and an empty table first gains row
	 * 0, so rows becomes 1.
	 */
	private void putValue(Object value) {
		// добавить значение
		if (!isTable()) {
			field.setValue(value != null ? value.toString() : "");
		} else if (getRow() >= 0) {
			if (table.getRowCount() <= getRow()) {
				table.addRowsTo(getRow());
			}
			table.setValue(value, getRow(), column);
		} else { // для всей таблицы
			int rows = table.getRowCount();
			if (rows == 0) {
				table.addRowsTo(rows++);
			}
			for (int i = 0; i < rows; i++) {
				table.setValue(value, i, column);
			}
		}
	}

	private IFillerGroup getGroup() {
		return (IFillerGroup) getOwner(IFillerGroup.class);
	}
	
}
