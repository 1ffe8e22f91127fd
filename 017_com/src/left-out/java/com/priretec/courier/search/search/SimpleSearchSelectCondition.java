/*
 * Adds an optional filter to a document query that requires some DocField row of the document to
 * have ValueData equal to, or LIKE, one bound string. getSelectQuery writes the clause with one
 * placeholder and setWhereValues binds it. Both skip everything under the same isAllDocs test, so
 * the clause and its value are either both present or both absent.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SimpleSearchSelectCondition
	   implements IDocSelectCondition {

private String docFieldFilter;
private int condition;

public SimpleSearchSelectCondition(String _docFieldFilter, int _condition) {
docFieldFilter = _docFieldFilter;
condition = _condition;
}

private boolean isAllDocs() {
// Condition 5, a null filter or an empty filter each mean no restriction is added.
return condition == 5 || docFieldFilter==null || docFieldFilter.length()==0;
}

public String getSelectQuery(String query) {
if (isAllDocs()) {
	return query;
} else {
	String eq = " LIKE ";
	// Condition 0 compares exactly; every other code uses LIKE.
	if (condition == 0) eq = "=";
	return new StringBuffer().append(query)
		.append(" AND EXISTS ")

		.append("(SELECT ValueData FROM DocField WHERE ")
		.append("DocField.Doc=Doc.ID AND ")
		.append("ValueData").append(eq).append("?")
		.append(")")
		.toString();
}
}

public int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
if (!isAllDocs()) {
	String str = docFieldFilter;
	// For codes 4 and 2 the value is wrapped in percent signs so it matches anywhere, e.g. abc is
	// bound as %abc%; other LIKE codes bind the text as typed.
	if (condition == 4 || condition == 2) {
		str = new StringBuffer("%").append(docFieldFilter).append("%").toString();
	}
	stmt.setString(index++,str);
}
return index;
}

}
