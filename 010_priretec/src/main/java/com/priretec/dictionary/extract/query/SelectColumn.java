/*
 * Pairs a table column with the select table it is read through, so the column can be qualified by
 * that table's alias or name.
 */
package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.model.TableColumn;

/**
 * Одна колонка из таблицы
 */
class SelectColumn {
	private TableColumn column;
	private SelectTable table;

	SelectColumn(TableColumn _column, SelectTable _table) {
		column = _column;
		table = _table;
	}

	public TableColumn getColumn() {
		return column;
	}

	public SelectTable getTable() {
		return table;
	}
}
