/*
 * The same scrolling select as the updatable variant, except it always asks the builder for
 * read-only concurrency by passing false.
 */
package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.model.SortingOrder;
import com.priretec.dictionary.model.Table;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;

/**
 * Обработчик SQL SELECT с возможностью передвижения курсора назад/вперед
 * 
 * 
 */

public class ROScrollableSelectQuery extends SelectQuery {
	public ROScrollableSelectQuery(Table _table, DBMS _db, ExtractCondition _condition,
			SortingOrder _order) throws Exception {
		super(_table, _db, _condition, _order);
	}

	/**
	 * RO = Read Only
	 */
	protected PreparedStatement createStatement(String query) throws Exception {
		// Logs the SQL at debug level before preparing, as the base createStatement does, because
		// this override replaces that method.
		Msg.message(Msg.DEBUG, query);
		// Example: InsensitiveSelectQueryBuilder returns TYPE_SCROLL_INSENSITIVE with
		// CONCUR_READ_ONLY whatever the flag.
		return createStatement(query, getSqlBuilder()
				.getScrollableResultSetType(), getSqlBuilder()
				.getScrollableResultSetConcurrency(false));
	}

	protected PreparedStatement createStatement(String query,
			int resultSetType, int resultSetConcurrency) throws Exception {
		return db.prepareStatement(query, resultSetType,
				resultSetConcurrency);
	}
}
