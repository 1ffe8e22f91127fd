/*
 * Declares what the search-condition list offers its actions: the parent window, document types,
 * setting, editing and deleting conditions, building a filter, and access to the condition list,
 * its path and its filter name.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.filter.IFilter;
import com.priretec.ui.action.IActionAccess;

import java.awt.Window;
import java.util.List;

/**
 * Интерфейс доступа к списку условий
 *
 */
public interface IConditionListAccess extends IActionAccess
{
    Window getParentWindow();
    List<DocType> getDocTypes();
    void setCondition(SearchCondition cond);
    void deleteCondition();
    void deleteAllConditions();
    void editCondition();
    IFilter getFilter();
    IFilter getFilter(boolean all);
    void setData(List<SearchCondition> data);
    String getPath();
    String getFilterName();
    void setFilterName(String filterName);
    List<SearchCondition> getData();
}
