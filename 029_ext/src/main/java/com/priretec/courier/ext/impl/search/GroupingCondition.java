/*
 * Turns a group's filters into one SQL fragment: each filter that is a FilterCondition contributes
 * its own fragment, joined by its and/or connector, with nested groups wrapped in parentheses.
 * getSelectQuery also records the built conditions in text order, and setWhereValues walks that
 * record, so it must run after getSelectQuery.
 */
package com.priretec.courier.ext.impl.search;

import com.priretec.courier.ext.oapi.search.Filter;
import com.priretec.courier.ext.oapi.search.FilterGroup;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupingCondition implements QueryCondition {
	
	private List<Filter> filters = new ArrayList<Filter>();
	private List<String> subTypes = new ArrayList<String>();
	private List<QueryCondition> conditions = new ArrayList<QueryCondition>();
	
	GroupingCondition(List<Filter> filters, List<String> subTypes) {
		this.filters = filters;
		this.subTypes = subTypes;
	}
	
	public CharSequence getSelectQuery() throws Exception {
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<this.filters.size(); i++) {
			Filter filter = this.filters.get(i);
			String type = this.subTypes.get(i);
			QueryCondition condition = null;
			if (filter instanceof FilterCondition) {
				condition = ((FilterCondition)filter).getCondition();
				this.conditions.add(condition);
				// The first connector is ignored; a later filter whose connector is neither and
				// nor or is dropped from both the text and the binding list.
				if (i > 0) {
					if ("and".equalsIgnoreCase(type) || "or".equalsIgnoreCase(type)) {
						buf.append(' ').append(type).append(' ');
					} else {
						this.conditions.remove(condition);
						continue;
					}
				}
				CharSequence subQuery = condition.getSelectQuery();
				if (filter instanceof FilterGroup) {
					buf.append('(').append(subQuery).append(')');
				} else {
					buf.append(subQuery);
				}
			}
		}
		return buf.toString();
	}
	
	public int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
		for (QueryCondition condition : this.conditions) {
			index = condition.setWhereValues(stmt, index);
		}
		return index;
	}
}
