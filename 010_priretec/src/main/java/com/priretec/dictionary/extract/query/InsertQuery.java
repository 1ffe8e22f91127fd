/*
 * Builds and runs a parameterised INSERT for a table. One updateColumns list supplies the column
 * names, the VALUES placeholders and the bound values, so all three keep one order.
 */
package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.util.DBMS;

/**
 * Обработчик SQL INSERT
 */

@SuppressWarnings("serial")
public class InsertQuery extends UpdateQuery {
	/**
	 * Defaults the column list to the table's own insert columns.
	 */
	public InsertQuery(Table _table, DBMS _db) throws Exception {
		this(_table, _db, _table.getInsertColumns());
	}

	public InsertQuery(Table _table, DBMS _db, ColumnList _insertColumns)
			throws Exception {
		super(_table, _db, _insertColumns);
	}

	@Override
	public String getInternalSQL() {
		StringBuffer result = new StringBuffer("INSERT INTO ");
		result.append(getSqlBuilder().getShemaTableName(table));
		result.append(" (");
		appendSQLColumnList(result, updateColumns, true, null);
		result.append(") VALUES (");
		appendSQLColumnList(result, updateColumns, false, "?");
		result.append(')');
		return result.toString();
	}

	/**
	 * Prepares the statement on first use. It then binds the record's values for updateColumns
	 * from parameter 1 and returns the affected row count.
	 */
	public int execute(TableRecord data) throws Exception {
		if (ps == null)
			updateQuery();

		setDataArguments(updateColumns, data, 1);

		return ps.executeUpdate();
	}
}
