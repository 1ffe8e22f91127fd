/*
 * Lets a search panel supply the document selection criteria and exact filter for a new search.
 */
package com.priretec.courier.search;

import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.search.tools.ISearchDocFilter;

public interface ISearchAble {
   public DocSelectCriteria getDocSelectCriteria() throws Exception;
   public ISearchDocFilter getExactFilter(); 
}
