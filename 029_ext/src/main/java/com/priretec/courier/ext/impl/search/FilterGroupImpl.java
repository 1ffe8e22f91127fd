/*
 * Combines filters with and/or connectors kept in a parallel list, index for index. isFilter
 * evaluates them left to right with no precedence, and getCondition hands both lists to
 * GroupingCondition to build the SQL.
 */
package com.priretec.courier.ext.impl.search;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.search.Filter;
import com.priretec.courier.ext.oapi.search.FilterGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * @see FilterGroup
 */
public class FilterGroupImpl implements FilterGroup, FilterCondition, FilterConstant {
	
	private static final int ADD_AND = 0;
	private static final int ADD_OR = 1;
	private List<Filter> filters = new ArrayList<Filter>();
	private List<String> subTypes = new ArrayList<String>();

	public void add(Filter filter) {
		this.add(filter, "and");
	}

	public void add(Filter filter, String addType) {
		this.filters.add(filter);
		this.subTypes.add(addType);
	}

	public int getType() {
		return 0;
	}

	public void setType(int filterType) {
	}

	public boolean isFilter(Document document) {
		int count = this.filters.size();
		boolean result = false;
		// Example A and B or C, with A false, B true and C true: B is skipped because result is
		// false, then the or step evaluates C, giving true. An empty group gives false.
		for (int i=0; i<count; i++) {
			if (i > 0) {
				int type = this.getAddType(this.subTypes.get(i));
				if (type==ADD_AND && !result) continue;
				if (type==ADD_OR && result) return true;
			}
			result = this.filters.get(i).isFilter(document);
		}
		return result;
	}

	public QueryCondition getCondition() {
		return new GroupingCondition(this.filters, this.subTypes);
	}


	private int getAddType(String add) {
		int rc = -1;
		if (add.equalsIgnoreCase("and")) {
			rc = ADD_AND;
		} else if (add.equalsIgnoreCase("or")) {
			rc = ADD_OR;
		} 
		return rc;
	}
}
