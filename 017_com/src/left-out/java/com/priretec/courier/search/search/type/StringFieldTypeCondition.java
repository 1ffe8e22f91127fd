/*
 * Handles text conditions for search: it describes the first comparator in readable Russian and
 * binds its values into a prepared SQL statement. Both methods read only the first element of the
 * list, so the list must not be empty.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

public class StringFieldTypeCondition extends FieldTypeCondition {

	public String getDescription(Vector cList) {
		String s = "";
		IComparator c = (IComparator)cList.firstElement();
		int oper = c.getCondition();
		Object src = "'"+c.getSource()+"'";
		switch (oper) {
			case 0:
				s = "равно "+src;
				break;
			case 2:
				s = "содержит "+src;
				break;
			case 3:
				s = "равно без учета регистра "+src;
				break;
			case 4:
				s = "содержит без учета регистра "+src;
				break;
			// Code 5 ignores the source; unknown codes give an empty string.
			case 5:
				s = "содержит все документы";
				break;
		}
		return s;
	}

	/**
	 * Binds the field name first when docFieldsUsed, then the value, and returns the next free
	 * index. Example: index 1, docFieldsUsed, code 4, source "abc" binds the field name at 1 and
	 * "%abc%" at 2, then returns 3. Code 5 binds no value.
	 */
	public int prepareCondition(Vector cList, boolean docFieldsUsed, String fieldName, PreparedStatement stmt, int index) throws SQLException {
		if (docFieldsUsed) {
			stmt.setString(index++,fieldName);
		}
		IComparator c = (IComparator)cList.firstElement();
		int oper = c.getCondition();
		Object src = c.getSource();
		switch (oper) {
			case 0:
			case 3:
				stmt.setString(index++, src.toString());
				break;
			case 2:
			case 4:
				// Contains-style codes wrap the value in % wildcards for a LIKE match.
				stmt.setString(index++, "%"+src.toString()+"%");
				break;
		}
		return index;
	}

}
