/*
 * Builds SQL-89 style selects for Caché, where an outer join is marked with =* instead of the
 * plain equals sign.
 */
package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.model.Table;

class CacheSelectQueryBuilder extends SQL89SelectQueryBuilder {
	CacheSelectQueryBuilder(Table _table) {
		super(_table);
	}

	/**
	 * Для Caché внешнее соединение записывается как "=*".
	 */
	@Override
	protected void appendJoinCondition(StringBuffer result, SelectTable table) {
		result.append(getRefSourceColumn(table));
		result.append('=');
		// Example: a non-hard link from A.REF to B.ID gives A.REF=*B.ID, and a hard link gives
		// A.REF=B.ID.
		if (!table.isHardLink())
			result.append('*');
		result.append(getRefTargetColumn(table));
	}
}
