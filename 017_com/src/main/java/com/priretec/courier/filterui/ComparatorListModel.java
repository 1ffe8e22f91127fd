/*
 * Folder-aware list of sort comparators that starts empty and is filled later through setData.
 * getItem resolves the selected name against every loaded comparator, not only those shown for the
 * current folder.
 */
package com.priretec.courier.filterui;

import com.priretec.courier.filter.DocComparator;
import com.priretec.courier.filter.SavedObject;

import java.util.ArrayList;

public class ComparatorListModel extends FolderingListModel
{
  public ComparatorListModel()
  {
    super(new ArrayList());
    init();
  }
  public DocComparator getItem()
  {
    return (DocComparator)itemForName((String)current);
  }
  public SavedObject getNewItem()
  {
    return new DocComparator();
  }
}
