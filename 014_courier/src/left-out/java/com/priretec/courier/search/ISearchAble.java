/*
 * Contract a search panel fulfils so the search frame can read its query: selection criteria, an
 * exact filter and the folders to search.
 */
package com.priretec.courier.search;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.search.tools.ISearchDocFilter;

import java.util.List;

/**
 * Общий интерфейс для всех методов поиска
 */
public interface ISearchAble {
    public DocSelectCriteria getDocSelectCriteria() throws Exception;

    public ISearchDocFilter getExactFilter();

    public List<Folder> getSelectedFolders();
}
