/*
 * Contract for the document table of the view. It combines multi-document and packet action
 * access, gathering access, state persistence and listening to property changes and tree
 * selection. Callers obtain the view component, turn selected model rows into documents through
 * getDocInfo, and drive selection, filtering, sorting, popup menus and drag-and-drop. dispose ends
 * its use.
 */
package com.priretec.courier.view.docview;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.IPacketActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.filter.AbstractFilter;
import com.priretec.courier.filter.IFilter;
import com.priretec.courier.grouping.gatherer.IGatheringAccess;
import com.priretec.courier.view.docview.ditable.IFolderView;
import com.priretec.ui.IStateable;
import com.priretec.ui.action.ActionList;

import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.event.TreeSelectionListener;

public interface IDocTableDataProvider extends IMultiDocActionAccess, IGatheringAccess, IStateable,
      PropertyChangeListener, IPacketActionAccess, TreeSelectionListener
{

   /**
    * Declared to throw any Exception, so every caller has to handle a failure to build the
    * component.
    */
   JComponent getViewComponent() throws Exception;

   int[] getSelectedModelRows();

   /**
    * Takes a model row index, such as one returned by getSelectedModelRows.
    */
   Doc getDocInfo(int row);

   int getRowCount();

   boolean isMultiSelectedDocs();

   void setSelectionMode(int row_selection);

   void setUseComparator(boolean b);

   IFolderView findFolderView();

   void setPropertyChangeListener(PropertyChangeListener propListener);

   void setSelectedModelRows(int[] selectedModelRows);

   void filterStateChanged(Object o);

   IFilter getFilter();

   void setFilter(IFilter filter);

   void comparatorStateChanged(Object o);

   void setDocActionAccess(IDocActionAccess classNewDocActionAccess);

   void setFilters(List<AbstractFilter> allFilters);

   void changeFilters();

   void dispose();

   void updateDocList(int modelRow, boolean b);

   void initJPopupMenu(ActionList listPopUpActions, Action action);

   public void registerDND();

}
