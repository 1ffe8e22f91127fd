/*
 * Builds an SQL fragment, once per organisation, that limits a document query to archive-type
 * folders found anywhere below the organisation's root folder. getSelectQuery only appends that
 * fragment to the caller's query text. The folder ids are written into the SQL itself, so
 * setWhereValues binds nothing and returns the index it was given.
 */
package com.priretec.courier.arch;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Класс, формирующий условие выборки документов, относящихся к архивным
 * разделам организации.
 */
public class ArchiveableFoldersSelectCondition
    implements IDocSelectCondition {
  private String selectConditionString;

  public ArchiveableFoldersSelectCondition(LocalOrg localOrg) {
    init(localOrg);
  }

  /**
   * Meant for subclasses, which must call init before getSelectQuery is used.
   */
  protected ArchiveableFoldersSelectCondition() {
  }

  protected void init(LocalOrg localOrg) {
    Folder folder = localOrg.getRootFolder();
    List validFolderIDs = getFoldersIdentificators(folder);
    selectConditionString = getSelectConditionString(validFolderIDs);
  }

  /**
   * Walks the tree depth-first. The root itself is never tested, but every descendant is,
   * including folders nested inside archive folders.
   */
  protected List getFoldersIdentificators(Folder rootFolder) {
    List subFolders = rootFolder.getSubFolders();
    List result = new ArrayList();
    Iterator it = subFolders.iterator();
    while (it.hasNext()) {
      Folder folder = (Folder) it.next();
      if (folder.getType().isArchive()) {
        result.add(new Integer(folder.getDBID()));
      }
      result.addAll(getFoldersIdentificators(folder));
    }
    return result;
  }

  private String getSelectConditionString(List validFolderIDs) {
    StringBuffer result = new StringBuffer(10);
    // With no archive folders the fragment is empty, so the query is not limited by folder. Ids 7
    // and 12 give " AND Doc.Folder IN (7,12 )".
    if (!validFolderIDs.isEmpty()) {
      result.append(" AND Doc.Folder IN (");
      for (Iterator it = validFolderIDs.iterator(); it.hasNext(); ) {
        result.append(((Integer) it.next()).intValue());
        if (it.hasNext()) {
          result.append(",");
        }
      }
      result.append(" )");
    }
    return result.toString();
  }

  public String getSelectQuery(String query) {
    StringBuffer result = new StringBuffer(query);
    result.append(selectConditionString);
    return result.toString();
  }

  public int setWhereValues(PreparedStatement stmt, int index) throws
      SQLException {
    return index;
  }
}
