package com.priretec.dictionary.extract;

import com.priretec.dictionary.extract.query.InsensitiveSelectQueryBuilder;
import com.priretec.dictionary.extract.query.ROScrollableSelectQuery;
import com.priretec.dictionary.extract.query.SelectQuery;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableRecord;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Экстракция с использованием скроллируемого результат сета
 */
class ScrollViewExtraction extends Extraction {

	private SelectQuery query;

	/**
	 * Конструктор
	 * @param _table - таблица сущности (не null)
	 * @param _condition - условие экстракции (допустим null)
	 * @throws Exception
	 */
	public ScrollViewExtraction(Table _table, ExtractCondition _condition) throws Exception {
		super(_table);
		// The scroll query is read-only, so writes go through a separate SQLDataMutator. Read-only
		// tables get no mutator.
		if (!table.isReadOnly()) {
			setMutator(new SQLDataMutator(table, db));
		}
		setCondition(_condition);
	}

	/**
	 * Перезагрузка экстракта - выполнение запроса
	 */
	public void reload() throws Exception {
		// The previous query is closed before it is replaced, so its statement is not left open.
		if (query != null) {
			query.close();
		}

		// выполняем запрос к БД
		query = new ROScrollableSelectQuery(table, db, condition, order);
		ResultSet resultSet;
		try {
			resultSet = query.execute();
		} catch (SQLException e) {

			// для БД DB2 возможны ошибки
			String sqlType = table.getDataBase().getSQLType();
			// Only for DB2 is the failed query retried, once, with InsensitiveSelectQueryBuilder.
			// A second failure propagates, and other databases rethrow the first error.
			if ("DB2".equals(sqlType)) { //$NON-NLS-1$
				// повторяем запрос с построителем InsensitiveSelectQueryBuilder
				query.setSqlBuilder(new InsensitiveSelectQueryBuilder(table));
				resultSet = query.execute();
			} else {
				throw e;
			}

		}

		setSupplier(new RSDataSupplier(resultSet, table));
	}

	@Override
    public void close() throws Exception {
		if (query != null) {
			query.close();
		}
		super.close();
	}

	@Override
    public void addRow(TableRecord data) throws Exception {
		super.addRow(data);
		// The result set does not reflect writes, so every change is followed by a full reload.
		reload();
	}

	@Override
    public void deleteRowAt(int row) throws Exception {
		super.deleteRowAt(row);
		reload();
	}

	@Override
    public void updateRowAt(int row, TableRecord data) throws Exception {
		super.updateRowAt(row, data);
		reload();
	}
}
