/*
 * Table column that shows each document's folder path as folder names from the root down, joined
 * by " | ", so Root containing Mail gives "Root | Mail". Paths are cached by folder DBID, and a
 * cached path is returned without walking the parent chain again. A document with no folder shows
 * null.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.view.docview.ditable.column.AbstractDocTableColumn;
import com.priretec.util.SoftHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchResultDocTableColumn extends AbstractDocTableColumn
{
  private Map<Integer, String> mapFolderPath = new SoftHashMap(10);

  public SearchResultDocTableColumn(String name, String toolTip) {
    super(name, toolTip);
  }

  public Class<String> getColumnClass()
  {
    return String.class;
  }

  public Object getValue(Doc doc) {
    Folder folder = doc.getFolder();
    String result = null;
    if (folder != null) {
      result = this.mapFolderPath.get(folder.getDBID());
      if (result == null) {
        result = getFullPath(folder);
        this.mapFolderPath.put(folder.getDBID(), result);
      }
    }

    return result;
  }

  private String getFullPath(Folder folder)
  {
    StringBuffer result = new StringBuffer(10);
    if (folder != null) {
      List<String> path = getFoldersInPath(folder);
      for (String name : path) {
        result.append(name).append(" | ");
      }
      // Drops the trailing " | ". A non-null folder always adds at least one name, so the length
      // is at least three.
      result.setLength(result.length() - 3);
    }
    return result.toString();
  }

  private List<String> getFoldersInPath(IFolder folder) {
    List<String> result = new ArrayList<>();
    while (folder != null) {
      result.add(0, folder.getName());
      folder = folder.getParentFolder();
    }
    return result;
  }
}
