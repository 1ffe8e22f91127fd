package com.priretec.courier.search.search.type;

import com.priretec.courier.app.Session;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.search.search.IFieldTypeCondition;
import com.priretec.util.DBMS;
import com.priretec.util.KeywordSubst;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.Format;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Базовый класс для типов условий поиска.
 * 
 */
abstract class FieldTypeCondition implements IFieldTypeCondition {
	// Наименование таблицы, в которой находятся поля по-умолчанию
	public static final String DEFAULT_DBTABLE = "DocField";
	// Название поля, по которому происходит поиск
	public static final String VALUE_DATA_FIELD = "ValueData";

	// Много условий поиска соединяются AND
	protected static final String AND = " AND ";

	// Тип поля, определяющий тип класса условий
	private String fieldType;
	/**
	 * Filled lazily by subclasses that override getFormat; the base getFormat returns null.
	 */
	protected Format format;

	/** Конструктор. */
	FieldTypeCondition(String fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * Возвращает набор подстановок для результата запроса.
	 *
	 * @return Набор подстановок или <code>null</code> - если ничего не
	 *         используется.
	 */
	protected abstract FieldTypeQuery getFieldTypeQuery();

	/**
	 * Установить параметры условий.
	 *
	 * @param stmt
	 *            Запрос поиска в БД.
	 * @param index
	 *            Индекс, с которого начинаем устанавливать параметры условий.
	 * @param c
	 *            Условие.
	 */
	protected abstract int prepareCondition(PreparedStatement stmt, int index, IComparator c) throws SQLException;

	/**
	 * Получить набор подстановок для запроса поиска.
	 *
	 * @param cList
	 *            Список условий (не менее 1).
	 * @param docFieldsUsed
	 *            Используются поля таблицы docField.
	 * @param fieldName
	 *            Наименование поля, по которому осуществлялся поиск.
	 * @param dbTable
	 *            Наименование таблицы поля, по которому осуществлялся поиск.
	 * @return Набор подстановок для условия поиска.
	 */
	@Override
	public String getSelectCondition(List<IComparator> cList, boolean docFieldsUsed, String fieldName, String dbTable) {
		StringBuilder sb = new StringBuilder();

		// Выбор типа
		if (docFieldsUsed) {
			// Doc-field searches use an exists pattern over the field table. Other fields go
			// through appendFieldCondition, which subclasses may redirect.
			appendDocFieldCondition(sb, cList, dbTable, fieldName);
		} else {
			appendFieldCondition(sb, cList, fieldName);
		}

		return sb.toString();
	}

	/**
	 * Установить параметры для условий.
	 *
	 * @param cList
	 *            Список условий (не менее 1).
	 * @param docFieldsUsed
	 *            Используются поля таблицы docField.
	 * @param fieldName
	 *            Наименование поля, по которому осуществлялся поиск.
	 * @param stmt
	 *            Запрос поиска в БД.
	 * @param index
	 *            Индекс, с которого начинаем устанавливать параметры условий.
	 * @param dbTable
	 *            Наименование таблицы поля, по которому осуществлялся поиск.
	 * @param coName
	 *            Наименование поля в таблице.
	 * @return Индекс, на котором завершено установление параметров.
	 */
	@Override
	public int prepareCondition(List<IComparator> cList, boolean docFieldsUsed,
			String fieldName, PreparedStatement stmt, int index, String dbTable, String coName)
			throws SQLException {
		int result = index;

		// With doc fields the first placeholder gets the field name, or coName when a table is
		// given. It is bound before any condition value.
		if (docFieldsUsed) {
			if (dbTable == null) {
				stmt.setString(result++, fieldName);
			} else {
				stmt.setString(result++, coName);
			}
		}

		result = prepareCondition(stmt, result, cList);
		return result;
	}

	@Override
	public String getSystemName() {
		return fieldType;
	}

	@Override
	public Format getFormat() {
		return null;
	}

	@Override
	public String getFormatPattern() {
		return null;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * Получить наименование запроса поиска для указанного условия.
	 *
	 * @param fieldTypeQuery
	 *            Набор подстановок для запроса.
	 * @param c
	 *            Условие.
	 * @return Наименование запроса поиска для указанного условия.
	 */
	protected String getQueryName(FieldTypeQuery fieldTypeQuery, IComparator c) {
		String result;

		// Any other condition code yields null and is skipped.
		switch (c.getCondition()) {
		case IComparator.EQUALS:
			result = fieldTypeQuery.getEquals();
			break;
		case IComparator.GREATER:
			result = fieldTypeQuery.getGreater();
			break;
		case IComparator.SMALLER:
			result = fieldTypeQuery.getSmaller();
			break;
		case IComparator.INCLUDE:
			result = fieldTypeQuery.getInclude();
			break;
		case IComparator.EQUALS_IGNORE_CASE:
			result = fieldTypeQuery.getEqualsIgnoreCase();
			break;
		case IComparator.INCLUDE_IGNORE_CASE:
			result = fieldTypeQuery.getIncludeIgnoreCase();
			break;
		case IComparator.INCLUDE_ALL:
			result = fieldTypeQuery.getIncludeAll();
			break;
		default:
			result = null;
			break;
		}

		return result;
	}

	/**
	 * Разрешить запрос поиска для указанных условий.
	 *
	 * @param dbms
	 *            Интерфейс запросов к БД.
	 * @param queryPrefix
	 *            Префикс запроса поиска.
	 * @param cList
	 *            Список условий поиска.
	 * @return Разрешенный запрос (с подстановками).
	 */
	protected String resolveQuery(DBMS dbms, String queryPrefix, List<IComparator> cList) {
		StringBuilder builder = new StringBuilder();
		FieldTypeQuery fieldTypeQuery = getFieldTypeQuery();
		// A null set is an error here, so subclasses without a set must override this method.
		if (fieldTypeQuery == null) {
			throw new RuntimeException("Набор подстановок для " + fieldType + " не определен!");
		}

		for (IComparator c : cList) {
			// Получим наименование запроса
			String queryName = getQueryName(fieldTypeQuery, c);
			// Comparators without a query name, or whose name has no query, add no text.
			// prepareCondition still binds for every comparator, so names and bindings must stay
			// in step.
			if (queryName != null) {
				// Получим запрос
				String subQuery = dbms.getQuery(queryPrefix + queryName);
				if (subQuery != null) {
					// Each fragment starts with " AND ", so the result is either empty or begins
					// with it.
					builder.append(AND).append(subQuery); // добавим запрос
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Разрешить запрос поиска для указанных условий.
	 *
	 * @param formatQuery
	 *            Формат запроса на поиск.
	 * @param params
	 *            Параметры вставки в запрос.
	 * @return Сформированный запрос.
	 */
	protected String resolveQuery(String formatQuery, Map<String, String> params) {
		KeywordSubst resolver = new KeywordSubst(params);
		return resolver.resolve(formatQuery, -1);
	}

	/**
	 * Установить параметры для условий.
	 *
	 * @param stmt
	 *            Запрос поиска в БД.
	 * @param index
	 *            Индекс, с которого начинаем устанавливать параметры условий.
	 * @param cList
	 *            Список условий (не менее 1).
	 * @return Индекс, на котором завершено установление параметров.
	 */
	protected int prepareCondition(PreparedStatement stmt, int index, List<IComparator> cList)
			throws SQLException {
		int result = index;

		for (IComparator c : cList) {
			result = prepareCondition(stmt, result, c);
		}

		return result;
	}

	// ------------------------------------------------------------------------
	// Методы для формирования подстроки запроса поиска
	// ------------------------------------------------------------------------
	/**
	 * Добавить в строку запроса условия поиска для поля аттачмента докумнта.
	 *
	 * @param sb
	 *            Строка запроса (результат).
	 * @param cList
	 *            Список условий поиска.
	 * @param dbTable
	 *            Наименование таблицы в базе.
	 * @param fieldName
	 *            Наименование колонки в базе.
	 */
	private void appendDocFieldCondition(StringBuilder sb, List<IComparator> cList, String dbTable, String fieldName) {
		Map<String, String> params = new HashMap<String, String>(3);
		String query;
		String queryPrefix;
		// Without a table, values come from DocField.ValueData and the cast subqueries apply. With
		// a table, the named column is used with the uncast ones.
		if (dbTable == null) {
			params.put("table", DEFAULT_DBTABLE);
			params.put("field", VALUE_DATA_FIELD);
			query = "SearchCondition.existsDocField";
			queryPrefix = "SearchCondition.cast.";
		} else {
			params.put("table", dbTable);
			params.put("field", fieldName);
			query = "SearchCondition.existsTableColumn";
			queryPrefix = "SearchCondition.nocast.";
		}
		appendQuery(sb, cList, params, query, queryPrefix);
	}

	/**
	 * Добавить в строку запроса условия поиска для поля документа.
	 *
	 * @param sb
	 *            Строка запроса (результат).
	 * @param cList
	 *            Список условий поиска.
	 * @param fieldName
	 *            Наименование колонки в базе (атрибут или доп.поле в формате
	 *            "ИмяТаблицы.ИмяКолонки").
	 */
	protected void appendFieldCondition(StringBuilder sb, List<IComparator> cList, String fieldName) {
		// "DOC.NUM" gives table DOC and field NUM. Parts after the second are ignored, and a name
		// without a dot throws.
		String[] names = fieldName.split("\\.");
		if (names.length > 1) {
			Map<String, String> params = new HashMap<String, String>(3);
			params.put("table", names[0]);
			params.put("field", names[1]);
			appendQuery(sb, cList, params, "SearchCondition.docAttribute", "SearchCondition.nocast.");
		} else {
			throw new UnsupportedOperationException("Нет поддержки запросов для поля " + fieldName);
		}
	}

	/**
	 * Добавить результирующий запрос в строку запроса поиска.
	 *
	 * @param sb
	 *            Строка результата.
	 * @param cList
	 *            Список условий.
	 * @param params
	 *            Параметры подстановки.
	 * @param queryName
	 *            Наименование запроса, которого будем использовать.
	 * @param queryPrefix
	 *            Префикс наименования подзапроса.
	 */
	protected void appendQuery(StringBuilder sb, List<IComparator> cList,
			Map<String, String> params, String queryName, String queryPrefix) {
		DBMS dbms = Session.getCoreManager().getDBMS();
		// If the DBMS has no query under this name, nothing is appended.
		String queryPattern = dbms.getQuery(queryName);
		if (queryPattern != null) {
			// Цикл по условиям
			String subQuery = resolveQuery(dbms, queryPrefix, cList);
			// The pattern is resolved with the keys "table", "field" and "query".
			params.put("query", subQuery); // запрос
			String sqlQuery = resolveQuery(queryPattern, params);

			// Avoids a doubled " AND " when the resolved pattern already begins with one, so every
			// appended condition starts with exactly one.
			if (!sqlQuery.startsWith(AND)) {
				sb.append(AND);
			}
			sb.append(sqlQuery);
		}
	}

	@Override
	public boolean equals(Object object) {
		// Equality is by exact class only, and hashCode uses the class name, so all instances of
		// one class are interchangeable.
		return object != null && getClass() == object.getClass();
	}

	@Override
	public int hashCode() {
		return getClass().getName().hashCode();
	}
}
