/*
 * Wraps a Filter as a search document filter: list filtering and the single-document check both
 * forward to it, and clone builds a new wrapper around the same Filter instance.
 */
package com.priretec.courier.search.tools;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.filter.ENotCompare;
import com.priretec.courier.filter.Filter;

import java.util.List;

public class AdvancedSearchDocFilter extends SearchDocFilter {

	private Filter filter;	
	
	public AdvancedSearchDocFilter(Filter filter){
		super();
		this.filter = filter;
	}

	@Override
	public List<Doc> getFilteredList(List<Doc> docList) throws Exception {
		return filter.getShow(docList);
	}

	public boolean isShow(Doc doc) throws ENotCompare {
		return filter.isShow(doc);
	}
	
	@Override
	public Object clone(){
		return new AdvancedSearchDocFilter(filter);
	}
}
