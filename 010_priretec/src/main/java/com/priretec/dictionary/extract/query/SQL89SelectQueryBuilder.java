/*
 * Builds a SELECT in SQL-89 form. Columns are comma-separated, every select table goes into FROM
 * as a comma list, and each join and each extract condition becomes one WHERE term joined by AND.
 * Subclasses override appendJoinCondition to add outer-join markers.
 */
package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.model.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Построитель запросов по спецификации ANSI SQL-89
 */
class SQL89SelectQueryBuilder extends SelectQueryBuilder {

	SQL89SelectQueryBuilder(Table _table) {
		super(_table);
	}

	/**
	 * The default join term is a plain equality, so every link acts as an inner join.
	 */
	protected void appendJoinCondition(StringBuffer result, SelectTable table) {
		result.append(getRefSourceColumn(table));
		result.append('=');
		result.append(getRefTargetColumn(table));
	}

	public String getSQL() {
		StringBuffer result = new StringBuffer("SELECT ");
		StringBuffer whereResult = new StringBuffer();

		Iterator<SelectColumn> i = columns.iterator();
		while (i.hasNext()) {
			SelectColumn column = i.next();
			result.append(getFullColumnName(column));
			if (i.hasNext())
				result.append(',');
		}

		result.append(" FROM ");
		List<String> where = new ArrayList<String>();

		// The first table drives the query and has no join term; each later table adds one.
		boolean firstTable = true;
		Iterator<SelectTable> i1 = tables.iterator();
		while (i1.hasNext()) {
			SelectTable table = i1.next();
			result.append(getTableDeclaration(table));

			if (!firstTable) {
				// whereResult is reused as scratch space, so it is cleared before each term and
				// copied into the list.
				whereResult.setLength(0);
				appendJoinCondition(whereResult, table);
				where.add(whereResult.toString());
			} else
				firstTable = false;

			if (i1.hasNext())
				result.append(',');
		}

		if (!conditions.isEmpty()) {
			Iterator<ExtractCondition> i2 = conditions.iterator();
			while (i2.hasNext()) {
				whereResult.setLength(0);
				appendWhereCondition(whereResult, i2.next());
				where.add(whereResult.toString());
			}
		}

		// Example: tables A and B plus one condition give FROM A,B WHERE A.REF=B.ID AND cond. With
		// one table and no conditions, no WHERE is written.
		if (!where.isEmpty()) {
			result.append(" WHERE ");
			Iterator<String> i2 = where.iterator();

			while (i2.hasNext()) {
				result.append(i2.next());
				if (i2.hasNext())
					result.append(" AND ");
			}
		}

		appendOrderClause(result);

		return result.toString();
	}
}
