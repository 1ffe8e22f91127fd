/*
 * Folder-aware list of filters in which a new item is a Filter wrapping an AllComparator.
 */
package com.priretec.courier.filterui;

import com.priretec.courier.filter.AllComparator;
import com.priretec.courier.filter.Filter;
import com.priretec.courier.filter.SavedObject;

import java.util.List;
import java.util.Properties;

public class FilterListModel extends FolderingListModel
{
  private Properties property;
  protected FilterListModel(List filters, Properties prop)
  {
    super(filters);
    property = prop;
    init();
  }
  public Object clone()
  {
    // The clone shares the same allItems list but gets its own filtered copy and an empty
    // per-folder selection table.
    return new FilterListModel(allItems, property);
  }
  public SavedObject getNewItem()
  {
    return new Filter(new AllComparator());
  }
}
