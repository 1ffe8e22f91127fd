/*
 * Deletes rows from the table's schema-qualified name, limited by the WHERE clause that the
 * inherited update machinery builds from an extract condition.
 */
package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.model.Table;
import com.priretec.util.DBMS;

/**
 * Обработчик SQL DELETE
 */
@SuppressWarnings("serial")
public class DeleteQuery extends UpdateQuery {
	public DeleteQuery(Table _table, DBMS _db) {
		super(_table, _db);
	}

	@Override
	protected String getInternalSQL() {
		StringBuffer result = new StringBuffer("DELETE FROM ");
		result.append(getSqlBuilder().getShemaTableName(table));
		appendWhereClause(result);
		return result.toString();
	}

	/**
	 * The condition is stored first and its values are then bound starting at parameter 1. The
	 * result is the JDBC affected-row count.
	 */
	public int execute(ExtractCondition cond) throws java.lang.Exception {
		setCondition(cond);
		setWhereArguments(cond, 1);
		return ps.executeUpdate();
	}
}
