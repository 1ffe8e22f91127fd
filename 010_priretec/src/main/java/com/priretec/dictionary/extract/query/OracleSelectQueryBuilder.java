/*
 * Builds SQL-89 selects for Oracle. Outer joins get the (+) marker on the key side, and each
 * cell's WHERE term tests for NULL, equality or a case-insensitive LIKE.
 */
package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;

/*
 * Реализация построителя запросов для Oracle.
 */
class OracleSelectQueryBuilder extends SQL89SelectQueryBuilder {
	OracleSelectQueryBuilder(Table _table) {
		super(_table);
	}

	@Override
	protected void appendJoinCondition(StringBuffer result, SelectTable table) {
		result.append(getRefSourceColumn(table));
		result.append('=');
		result.append(getRefTargetColumn(table));
		// Example: a non-hard link gives A.REF=B.ID(+), so rows of A are kept when no B row
		// matches.
		if (!table.isHardLink()) {
			result.append("(+)");
		}
	}

	@Override
	protected void appendWhereCondition(StringBuffer result, TableCell cell,
			boolean exactSearch) {
		TableColumn column = cell.getColumn();
		SelectColumn scolumn = originalColumns.get(column);
		Object value = cell.getValue();
		// A null value becomes IS NULL with no placeholder. Exact searches and non-LIKE columns
		// use =?. Otherwise both sides are upper-cased, so a LIKE pattern matches regardless of
		// case.
		if (value == null) {
			result.append(getFullColumnName(scolumn));
			result.append(" IS NULL");
		} else if (exactSearch || !column.isLikeSearch()) {
			result.append(getFullColumnName(scolumn));
			result.append("=?");
		} else {
			result.append("UPPER(");
			result.append(getFullColumnName(scolumn));
			result.append(") LIKE UPPER(?)");
		}
	}
}
