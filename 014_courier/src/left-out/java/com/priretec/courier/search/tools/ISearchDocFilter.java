/*
 * Search document filter contract: an IFilter that can also reduce a whole document list.
 */
package com.priretec.courier.search.tools;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.filter.IFilter;

import java.util.List;

public interface ISearchDocFilter extends IFilter{
	public List<Doc> getFilteredList(List<Doc> docList) throws Exception;
}
