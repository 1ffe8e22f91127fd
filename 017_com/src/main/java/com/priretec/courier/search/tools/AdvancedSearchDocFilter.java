/*
 * Adapts a Filter to ISearchDocFilter. Both methods pass straight through to the wrapped filter,
 * and any exception it throws reaches the caller.
 */
package com.priretec.courier.search.tools;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.filter.Filter;

import java.util.List;

public class AdvancedSearchDocFilter implements ISearchDocFilter {
	private Filter filter;

	public AdvancedSearchDocFilter(Filter filter){
		this.filter = filter;
	}

	/*
	 * @see com.priretec.courier.search.tools.ISearchDocFilter#getFilteredList(java.util.List)
	 */
	public List getFilteredList(List docList) throws Exception {
		return filter.getShow(docList);
	}

	/*
	 * @see com.priretec.courier.search.tools.ISearchDocFilter#isShow(com.priretec.courier.doc.Doc)
	 */
	public boolean isShow(Doc doc) throws Exception {
		return filter.isShow(doc);
	}



}
