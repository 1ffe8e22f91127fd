package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.model.Table;

import java.sql.ResultSet;

/**
 * Реализация построителя запросов для DB2
 */

class DB2SelectQueryBuilder extends SQL92SelectQueryBuilder {
	String tableName;

	DB2SelectQueryBuilder(Table _table) {
		super(_table);
		tableName = _table.getTableName();
	}

	@Override
	public int getScrollableResultSetType() {
		// Joins and views scroll insensitively; a single plain table scrolls sensitively.
		return haveJoin() ? ResultSet.TYPE_SCROLL_INSENSITIVE : ResultSet.TYPE_SCROLL_SENSITIVE;
	}

	@Override
	public int getScrollableResultSetConcurrency(boolean update) {
		// The result set is updatable only for a single plain table and only when the caller asks;
		// otherwise it is read-only.
		return haveJoin() ? ResultSet.CONCUR_READ_ONLY : (update ? ResultSet.CONCUR_UPDATABLE
				: ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Есть ли в запросе объединение таблиц или выборка идёт из представления
	 * (VIEW). В этих случаях набор данных только для чтения.
	 */
	private boolean haveJoin() {
		if (tables.size() > 1)
			// есть объединение таблиц в запросе
			return true;
		// A view is recognised only by a name starting with VIEW, in any letter case.
		if (tableName.toUpperCase().startsWith("VIEW"))
			// представление
			return true;
		return false;
	}
}
