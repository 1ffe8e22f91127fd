/*
 * Adds a condition to a document query that requires a DocField row with the given name whose
 * value matches the given comparison. getSelectQuery adds one placeholder and setWhereValues binds
 * one value, so both must be called in the same order as the other conditions sharing the
 * statement.
 */
package com.priretec.courier.grouping;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * Условие выборки по значению поля
 *
 */
public class FieldValueSelectCondition implements IDocSelectCondition
{
	private String fieldName;
	private String value;
	private int condition;
	
	public FieldValueSelectCondition(String fieldName, String value, int condition)
	{
		this.fieldName = fieldName;
		this.value = value;
		this.condition = condition;
	}
	
	public String getSelectQuery(String query)
	{
		String param  = getParam("DocField.ValueData");

		// Doubled quotes are MessageFormat's escape for a single quote, so the field name ends up
		// inside a SQL literal such as DocField.Name='Status'.
		MessageFormat msg = new MessageFormat(
			"{0} AND EXISTS (SELECT 1 FROM DocField WHERE DocField.Name=''{1}'' AND DocField.Doc=Doc.ID AND {2})");
		return msg.format(new Object[] {query, fieldName, param});
	}

	public int setWhereValues(PreparedStatement stmt, int index) throws SQLException
	{
		String str = value;
		// для условий LIKE (2) и LIKE без учёта регистра (4) ищем вхождение подстроки
		if ( condition==IComparator.INCLUDE || 
			condition==IComparator.INCLUDE_IGNORE_CASE)
			str = new StringBuffer("%").append(value).append('%').toString();
		stmt.setString(index++, str);
		// Returns the next free parameter index; index 3 binds position 3 and returns 4.
		return index;
	}
	
	private String getParam(String column)
	{
		String format;
		switch (condition)
		{
		case IComparator.GREATER:
			format = "{0} > ?"; break;
		case IComparator.SMALLER:
			format = "{0} < ?"; break;
		case IComparator.INCLUDE:
			format = "{0} LIKE ?"; break;
		case IComparator.EQUALS_IGNORE_CASE:
			format = "UCASE({0}) = UCASE(?)"; break;
		case IComparator.INCLUDE_IGNORE_CASE:
			format = "UCASE({0}) LIKE UCASE(?)"; break;
		// Equality and any unrecognised condition code compare with a plain equals sign.
		default:
			format = "{0} = ?";
		}
		MessageFormat msg = new MessageFormat(format);
		return msg.format(new Object[] {column});
	}
	
}
