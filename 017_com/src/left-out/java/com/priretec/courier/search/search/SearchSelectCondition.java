/*
 * Builds an SQL fragment from a list of search conditions and binds its parameters. getSelectQuery
 * appends the select text of each used condition to the given query. setWhereValues binds the same
 * used conditions in the same order. Both calls must see the same list so that placeholders and
 * values line up.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class SearchSelectCondition
	   implements IDocSelectCondition {

private List conditions;

public SearchSelectCondition(List _conditions) {
conditions = _conditions;
}

public String getSelectQuery(String query) {
StringBuffer sb = new StringBuffer();
Iterator it = conditions.iterator();
while (it.hasNext()) {
	SearchCondition sCond = (SearchCondition)it.next();
	if (sCond.isUsed()) {
		sb.append(sCond.getSelectCondition());
	}
}
return new StringBuffer().append(query).append(sb.toString()).toString();
}

public int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
Iterator it = conditions.iterator();
while (it.hasNext()) {
	SearchCondition sCond = (SearchCondition)it.next();
	if (sCond.isUsed()) {
		// Each used condition binds its own placeholders and returns the next free index, which is
		// passed on to the next condition.
		index = sCond.prepareCondition(stmt,index);
	}
}
return index;
}

}
