package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;
import com.priretec.util.DBMS;
import com.priretec.util.DescriptorDB;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Базовый класс для полей документов, хранящихся в дополнительных полях и
 * атрибутах.
 */
abstract class DocAttributeFieldTypeCondition extends FieldTypeCondition {
	/**
	 * Holds the comma-separated database ids of the selected values. It is set by createAttributes
	 * and substituted into the query as "attributes".
	 */
	protected String attributes;

	// ------------------------------------------------------------------------
	// Конструкторы класса
	// ------------------------------------------------------------------------
	public DocAttributeFieldTypeCondition(String fieldType) {
		super(fieldType);
	}

	@Override
	protected FieldTypeQuery getFieldTypeQuery() {
		return null; // запрос выбирается по числу значений в resolveQuery
	}

	@Override
	public String getDescription(List<IComparator> cList) {
		String s = "";

		// Для DocState 1 элемент
		IComparator c = cList.get(0);
		int oper = c.getCondition();
		Object src = c.getSource();

		switch (oper) {
		case IComparator.EQUALS:
			s += src;
			break;
		default:
			break;
		}
		return s;
	}

	@Override
	protected String resolveQuery(DBMS dbms, String queryPrefix, List<IComparator> cList) {
		// Must run before the pattern is resolved, because resolveQuery(formatQuery, params) reads
		// the field it fills.
		createAttributes(cList);

		// В зависимости от количества значений атрибута от 0 до n
		int size = cList.size();
		// The query is chosen by value count: one value, many values, or the empty query for an
		// empty list.
		if (size == 1) {
			return dbms.getQuery(getOneValueQueryName());
		} else if (size > 1) {
			return dbms.getQuery(getManyValuesQueryName());
		}
		return dbms.getQuery(getEmptyValueQueryName());
	}

	protected void createAttributes(List<IComparator> cList) {
		StringBuilder builder = new StringBuilder();

		for (IComparator c : cList) {
			if (builder.length() > 0) {
				builder.append(',');
			}

			DescriptorDB descriptorDB = (DescriptorDB)c.getSource();
			// Sources must be DescriptorDB, and ids 3 and 7 give "3,7".
			builder.append(descriptorDB.getDBID());
		}

		attributes = builder.toString();
	}

	protected String getEmptyValueQueryName() {
		return "SearchCondition.attribute.empty";
	}

	protected String getManyValuesQueryName() {
		return "SearchCondition.attribute.many";
	}

	protected String getOneValueQueryName() {
		return "SearchCondition.attribute.one";
	}

	/**
	 * Установить параметры условий.
	 * 
	 * @param stmt Запрос поиска в БД.
	 * @param index Индекс, с которого начинаем устанавливать параметры условий.
	 * @param c Условие.
	 */
	@Override
	protected int prepareCondition(PreparedStatement stmt, int index, IComparator c) throws SQLException {
		// The ids are written into the SQL text, so no parameter is bound.
		return index;
	}

	@Override
	protected String resolveQuery(String formatQuery, Map<String, String> params) {
		params.put("attributes", attributes);
		return super.resolveQuery(formatQuery, params);
	}
}
