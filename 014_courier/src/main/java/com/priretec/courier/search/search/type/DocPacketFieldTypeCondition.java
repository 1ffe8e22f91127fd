/*
 * Attachment-file conditions describe their value as a quoted string. Each time, they hand query
 * building and parameter binding to a new StringFieldTypeCondition, so both steps run with that
 * class's methods rather than the attribute-list overrides inherited from
 * DocAttributeFieldTypeCondition.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Базовый класс для файлов аттачмента документов.
 */
abstract class DocPacketFieldTypeCondition extends DocAttributeFieldTypeCondition {
	// ------------------------------------------------------------------------
	// Конструкторы класса
	// ------------------------------------------------------------------------	

	DocPacketFieldTypeCondition(String fieldType) {
		super(fieldType);
	}

	@Override
	public String getDescription(List<IComparator> cList) {
		String s = "";

		// Для DocPacketFieldTypeCondition 1 элемент
		IComparator c = cList.get(0);
		int oper = c.getCondition();
		// The source is quoted, so INCLUDE with abc reads as: содержит 'abc'.
		Object src = "'" + c.getSource() + "'";

		// Only the four string comparison codes produce text, and any other code returns an empty
		// string; only the first comparator in the list is read, so the list must not be empty.
		switch (oper) {
		case IComparator.EQUALS:
			s = "равно " + src;
			break;
		case IComparator.INCLUDE:
			s = "содержит " + src;
			break;
		case IComparator.EQUALS_IGNORE_CASE:
			s = "равно без учета регистра " + src;
			break;
		case IComparator.INCLUDE_IGNORE_CASE:
			s = "содержит без учета регистра " + src;
			break;
		default:
			break;
		}
		return s;
	}

	@Override
	protected void appendQuery(StringBuilder sb, List<IComparator> cList, 
	Map<String, String> params, String queryName, String queryPrefix) {
		StringFieldTypeCondition condition = new StringFieldTypeCondition();
		condition.appendQuery(sb, cList, params, queryName, queryPrefix);
	}

	@Override
	public int prepareCondition(List<IComparator> cList, boolean docFieldsUsed,
			String fieldName, PreparedStatement stmt, int index, String dbTable, String coName)
			throws SQLException {
		// The full argument list, including docFieldsUsed, dbTable and coName, is passed through
		// unchanged, and the delegate's returned index is returned as is.
		StringFieldTypeCondition condition = new StringFieldTypeCondition();
		return condition.prepareCondition(cList, docFieldsUsed,
				fieldName, stmt, index, dbTable, coName);
	}
}
