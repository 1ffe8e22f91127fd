/*
 * A search-result document table with one extra leading column that shows each document's folder
 * path. Every other column, name, class and tooltip is taken from the parent model, shifted by
 * one. Folder paths are built by walking the parent chain and are kept in a static map keyed by
 * folder database id, which all instances share.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.view.docview.ditable.DocInfoTableModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultTableModel extends DocInfoTableModel {
  static final int DOC_FOLDER = 0;

  public int getColumnCount() {
    return super.getColumnCount() + 1;
  }

  public String getColumnName(int columnIndex) {
    if (columnIndex < 1)
      return "Папка";
    else
      return super.getColumnName(columnIndex - 1);
  }

  public Class getColumnClass(int columnIndex) {
    if (columnIndex < 1)
      return Folder.class;
    else
      return super.getColumnClass(columnIndex - 1);
  }

  public String getColumnToolTip(int columnIndex) {
    if (columnIndex < 1)
      return "Папка";
    else
      return super.getColumnToolTip(columnIndex - 1);
  }

  // кэш полных путей папок по идентификатору папки в БД
  static final Map FOLDER_PATHS = new HashMap(5);
  public Object getValueAt(int rowIndex, int columnIndex) {
    Object value = null;
    if (getData() != null) {
      Doc di = columnIndex == DOC_FOLDER ? getDocInfo(rowIndex) : null;
      if (di != null && columnIndex == DOC_FOLDER) {
        Folder folder = di.getFolder();

        // A path is built once per folder id and then served from the cache. Entries are never
        // removed here.
        value = FOLDER_PATHS.get(new Integer(folder.getDBID()));
        if (value == null) {
          value = getFullPath(folder);
          FOLDER_PATHS.put(new Integer(folder.getDBID()), value);
        }
      }
      else {
        // остальные колонки сдвинуты на одну из-за колонки папки
        int column = columnIndex != -1 ? columnIndex - 1 : columnIndex;
        // When column 0 has no document for the row, it ends up here with column -1, which is
        // passed through unchanged.
        value = super.getValueAt(rowIndex, column);
      }
    }
    return value;
  }

  private static String getFullPath(Folder folder) {
    StringBuffer buffer = new StringBuffer(10);
    if (folder != null) {
      List folders = getFoldersInPath(folder);
      // The list runs from child to root, so reading it backwards puts the root first. For C
      // inside B inside A, the list is [C, B, A] and the result is "A | B | C".
      for (int index = folders.size() - 1; index >= 0; index--) {
        buffer.append(((Folder) folders.get(index)).getName());
        if (index != 0)
          buffer.append(" | ");
      }
    }
    return buffer.toString();
  }

  private static List getFoldersInPath(Folder folder) {
    List folders = new ArrayList(10);
    // The list starts with the given folder and then appends its ancestors through recursion,
    // ending at the root.
    folders.add(folder);

    Folder parentFolder = folder.getParent();
    if (parentFolder != null)
      folders.addAll(getFoldersInPath(parentFolder));

    return folders;
  }
}
