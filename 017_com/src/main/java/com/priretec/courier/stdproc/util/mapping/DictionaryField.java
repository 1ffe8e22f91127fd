/*
 * Names one dictionary column and reads that column from a record as a string.
 */
package com.priretec.courier.stdproc.util.mapping;

import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;

public class DictionaryField {
	private String columnName;

	public DictionaryField() {
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumntName() {
		return columnName;
	}

	/**
	 * columnName must be set first; the assert only runs when assertions are enabled. The result
	 * is null when the record has no such cell.
	 */
	public String getValue(TableRecord targetRecord) {
		assert columnName != null;

		String result = null;
		TableCell cell = targetRecord.getCell(columnName);
		if (cell != null) {
			result = cell.getValueAsString();
		}
		return result;
	}
}
