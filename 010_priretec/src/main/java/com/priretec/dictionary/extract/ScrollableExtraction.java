package com.priretec.dictionary.extract;

import com.priretec.dictionary.extract.query.InsensitiveSelectQueryBuilder;
import com.priretec.dictionary.extract.query.ScrollableSelectQuery;
import com.priretec.dictionary.extract.query.SelectQuery;
import com.priretec.dictionary.model.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Экстракция, при загрузке данных использующая скроллируемый result set.
 *
 */
class ScrollableExtraction extends Extraction {

	private SelectQuery query;

	/**
	 * Конструктор
	 * @param _table - таблица сущности (не null)
	 * @param _condition - условие экстракции (допустим null)
	 * @throws Exception
	 */
	ScrollableExtraction(Table _table, ExtractCondition _condition) throws Exception {
		super(_table);
		// No mutator is set here. reload() sets it once a result set exists.
		setCondition(_condition);
	}

	/**
	 * Загрузка данных через запрос к БД
	 */
	@Override
    public void reload() throws Exception {
		// The old query is closed first, which also invalidates the old supplier's result set.
		if (query != null) {
			query.close();
		}

		// выполняем запрос к БД
		query = new ScrollableSelectQuery(table, db, condition, order);
		ResultSet resultSet;
		try {
			resultSet = query.execute();
		} catch (SQLException e) {

			// DB2 base error
			String sqlType = table.getDataBase().getSQLType();
			// On DB2 only, the query is retried once with the insensitive builder. Any other
			// failure is rethrown.
			if ("DB2".equals(sqlType)) { //$NON-NLS-1$

				// повторяем запрос с построителем InsensitiveSelectQueryBuilder
				query.setSqlBuilder(new InsensitiveSelectQueryBuilder(table));
				resultSet = query.execute();
			} else {
				throw e;
			}
		}

		// устанавливаем поставщика данных и мутатор
		RSDataSupplier data = new RSDataSupplier(resultSet, table);
		setSupplier(data);

		// The supplier also serves as mutator, writing through the updatable result set. It is
		// replaced on every reload so it always uses the current result set.
		if (!table.isReadOnly()) {
			setMutator(data);
		}
	}

	@Override
    public void close() throws Exception {
		if (query != null) {
			query.close();
		}
		super.close();
	}

}
