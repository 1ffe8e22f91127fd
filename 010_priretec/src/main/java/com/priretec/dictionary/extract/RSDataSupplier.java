/*
 * Serves and edits rows directly on a scrollable, updatable JDBC result set rather than a copy.
 * Reads move the cursor to the requested row, and inserts, deletes and updates change the result
 * set in place before calling the base class. The row count is computed again after each insert or
 * delete.
 */
package com.priretec.dictionary.extract;

import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.sql.ResultSet;
import java.util.Iterator;

/**
 * RS Data Supplier
 */
class RSDataSupplier extends DefaultDataMutator implements DataSupplier {

	private ResultSet resultSet;
	private int rowCount;

	/**
	 * Конструктор
	 * @param resultSet - результат запроса
	 * @param table - таблица
	 * @throws Exception
	 */
	RSDataSupplier(ResultSet resultSet, Table table) throws Exception {
		super(table);
		this.resultSet = resultSet;
		// last() is false for an empty set, giving 0; with 5 rows the cursor sits on row 5, so
		// getRow() returns 5.
		rowCount = resultSet.last() ? resultSet.getRow() : 0;
	}

	private void moveToRow(int row) throws Exception {
		// Turns the zero-based row index into JDBC's one-based position, so row 0 becomes
		// absolute(1).
		resultSet.absolute(row + 1);
	}

	@Override
    public int getRowCount() {
		return rowCount;
	}

	@Override
    public TableRecord getRowAt(int row) throws Exception {
		moveToRow(row);
		return new TableRecord(table.getColumns(), resultSet);
	}

	@Override
    public void close() throws Exception {
	}

	@Override
    public void addRow(TableRecord data) throws Exception {
		data.generateIdentifiers();
		resultSet.moveToInsertRow();
		updateCurrentRow(data);
		resultSet.insertRow();
		// Moves the cursor off the insert row before counting.
		resultSet.moveToCurrentRow();
		rowCount = resultSet.last() ? resultSet.getRow() : 0;

		super.addRow(data);
	}

	@Override
    public void deleteRowAt(int row, TableRecord data) throws Exception {
		moveToRow(row);
		resultSet.deleteRow();
		rowCount = resultSet.last() ? resultSet.getRow() : 0;

		super.deleteRowAt(row, data);
	}

	@Override
    public void updateRowAt(int row, TableRecord data) throws Exception {
		moveToRow(row);
		updateCurrentRow(data);
		resultSet.updateRow();

		super.updateRowAt(row, data);
	}

	private void updateCurrentRow(TableRecord data) throws Exception {
		// JDBC columns start at 1 and are filled in the order of table.getColumns(), so that order
		// has to match the column order of the query.
		int index = 1; // номер колонки
		Iterator<TableColumn> i = table.getColumns().iterator();
		while (i.hasNext()) {
			TableColumn column = i.next();
			Object value = data.getCell(column).getValue();

			if (value != null) {
				resultSet.updateObject(index++, value);
			} else {
				resultSet.updateNull(index++);
			}
		}
	}
}
