/*
 * Selection condition requiring a DocField row with the given name whose value compares to one
 * bound parameter. getSelectQuery appends an EXISTS subquery whose comparison comes from getParam.
 * setWhereValues binds that single value at the current index, so the two methods must agree on
 * one placeholder.
 */
package com.priretec.courier.ext.grouping;

import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * Реализация условия отбора документов по значению поля документа.
 */
public class FieldValueSelectCondition implements IDocSelectCondition {
	
	private String fieldName;
	private String value;
	private int condition;
	
	public FieldValueSelectCondition(String fieldName, String value, int condition) {
		this.fieldName = fieldName;
		this.value = value;
		this.condition = condition;
	}
	
	/**
	 * @see com.priretec.courier.grouping.IDocSelectCondition#getSelectQuery(java.lang.String)
	 */
	public String getSelectQuery(String query) {
		String param = getParam("DocField.ValueData");
		// Имя поля подставляется в SQL-литерал, поэтому апострофы экранируются
		String name = fieldName == null ? null : fieldName.replace("'", "''");
		// In MessageFormat two apostrophes yield one literal quote, so for field Sum the clause
		// reads DocField.Name='Sum'.
		MessageFormat msg = new MessageFormat(
				"{0} AND EXISTS (SELECT 1 FROM DocField " +
						"WHERE DocField.Name=''{1}'' " +
						"AND DocField.Doc=Doc.ID " +
						"AND {2})");
		query = msg.format(new Object[] {query, name, param});
		return query;
	}
	
	/**
	 * @see com.priretec.courier.grouping.IDocSelectCondition#setWhereValues(java.sql.PreparedStatement, int)
	 */
	public int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
		String str = value;
		// Для условий LIKE значение ищется как подстрока
		if (condition == 2 || condition == 4) {
			// Conditions 2 and 4 use LIKE, so value abc is bound as %abc%.
			str = '%' + value + '%';
		}
		stmt.setString(index++, str);
		return index;
	}
	
	private String getParam(String pn) {
		String format;
		// Code 1 means greater, -1 less, 3 and 4 compare upper-cased, and any other code is
		// equality.
		switch (condition) {
			case 1:
				format = "{0} > ?";
				break;
			case 2:
				format = "{0} LIKE ?";
				break;
			case 3:
				format = "UCASE({0}) = UCASE(?)";
				break;
			case 4:
				format = "UCASE({0}) LIKE UCASE(?)";
				break;
			case -1:
				format = "{0} < ?";
				break;
			default:
				format = "{0} = ?";
				break;
		}
		MessageFormat msg = new MessageFormat(format);
		return msg.format(new Object[] {pn});
	}
}
