/*
 * Access object for main-window handlers that combines main-frame and multi-document actions with
 * the database, the current organization folder, the filter and comparator panes, and saving
 * program state. EditFilterHandler and EditComparatorHandler cast to it, and
 * FolderSelectionHandler holds it.
 */
package com.priretec.courier.app;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.filterui.ComparatorListPane;
import com.priretec.courier.filterui.FilterListPane;
import com.priretec.ui.action.IMainFrameActionAccess;
import com.priretec.util.DBMS;

public interface IMainActionAccess extends IMainFrameActionAccess, IMultiDocActionAccess
{
  DBMS getDatabase();

  void setCurrentOrg(Folder folder);

  void saveProgramState();

  ComparatorListPane getComparatorListPane();

  FilterListPane getFilterListPane();

  void selectAllDocuments();

  void fireGroupingsChanged();
}
