package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.model.Table;

import java.sql.ResultSet;

/**
 * Вспомогательный класс, который переописывает минимальные сущности для
 * формирования SQL-запроса с возможностью просмотра в обе стороны
 * TYPE_SCROLL_INSENSITIVE
 * 
 */

public class InsensitiveSelectQueryBuilder extends SQL92SelectQueryBuilder {
	public InsensitiveSelectQueryBuilder(Table _table) {
		super(_table);
	}

	@Override
	public int getScrollableResultSetType() {
		return ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	/**
	 * Always read-only, whatever the update flag, so type and concurrency never depend on the
	 * tables queried.
	 */
	@Override
	public int getScrollableResultSetConcurrency(boolean update) {
		return ResultSet.CONCUR_READ_ONLY;
	}
}
