/*
 * Reads every row of a result set into memory when it is built and serves the rows by index or by
 * iteration. The list also accepts direct adds, deletes and updates by position. close empties the
 * list, so the row count then drops to zero.
 */
package com.priretec.dictionary.extract;

import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableRecord;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ListDataSupplier implements DataSupplier, Iterable<TableRecord> 
{	
	private List<TableRecord> records = new ArrayList<TableRecord>();
	
	ListDataSupplier(ResultSet resultSet, Table table) throws Exception {
		// The result set is read to its end but is not closed here.
		while (resultSet.next()) {
			records.add(new TableRecord(table.getColumns(), resultSet));
		}
	}

	public int getRowCount() {
		return records.size();
	}

	public TableRecord getRowAt(int row) {
		return records.get(row);
	}

	public void close() {
		records.clear();
	}

	public void addRow(TableRecord data) {
		records.add(data);
	}

	public void deleteRowAt(int row) {
		records.remove(row);
	}

	public void updateRowAt(int row, TableRecord data) {
		records.set(row, data);
	}

	public Iterator<TableRecord> iterator() {
		return records.iterator();
	}
}
