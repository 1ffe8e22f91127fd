/*
 * Shows a list of links in a table whose icon columns get image headers and icon-sized widths. It
 * keeps its own list of column identifiers in view order so that the order can be saved to and
 * restored from Properties. Building columns from the model runs configureColumns, then
 * collectColumnNames, then reapplies any held state. columnAdded and columnMoved keep the list
 * current as columns change. saveColumnsOrder writes the list as one comma-separated value, and
 * restoreColumnsOrder moves columns to match it and rebuilds the list.
 */
package com.priretec.courier.view.docview.link;

import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.IconCellRenderer;
import com.priretec.ui.table.IconHeaderRenderer;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LinkInfoTable extends AdvancedTable
{
   /////////////////////////////////////////////////////////////////////
   private static TableCellRenderer icRenderer = new IconCellRenderer();
   /////////////////////////////////////////////////////////////////////

   private Vector columnNames;
   /**
    * Kept so dispose can clear the data; it is still null while the superclass constructor runs.
    */
   private LinkInfoTableModel model;

   /////////////////////////////////////////////////////////////////////
   public LinkInfoTable(LinkInfoTableModel model)
   {
      super(model);
      columnNames = new Vector();
      this.model = model;
      collectColumnNames();

      setShowGrid(false);

      // Columns whose model class is ImageIcon, the first two in LinkInfoTableModel, are drawn by
      // the shared icon renderer; the class object is loaded once and then cached.
      setDefaultRenderer(imageIconClass == null ? (imageIconClass = loadClass(
            "javax.swing.ImageIcon")) : imageIconClass, icRenderer);
   }

   public void dispose()
   {
      // Handing the model null makes it report zero rows, and its listeners are told the data
      // changed.
      if (model != null)
         model.setData(null);
   }

   /////////////////////////////////////////////////////////////////////
   private void collectColumnNames()
   {
      // createDefaultColumnsFromModel may run inside super(model), before the constructor assigns
      // columnNames; the constructor then collects the names itself.
      if (columnNames == null)
         return;
      TableColumnModel cm = getColumnModel();
      int i=0, n = cm.getColumnCount();
      for (; i<n; i++)
      {
         TableColumn tc = cm.getColumn(i);
         Object id = tc.getIdentifier();
         // Identifiers already listed keep their place, so repeated calls append only new columns.
         if (!columnNames.contains(id))
            columnNames.addElement(id);
      }
   }

   /////////////////////////////////////////////////////////////////////
   public void columnAdded(TableColumnModelEvent e)
   {
      super.columnAdded(e);
      TableColumnModel cm = (TableColumnModel)e.getSource();
      Object id = cm.getColumn(e.getToIndex()).getIdentifier();
      // Columns added while JTable's constructor runs come before columnNames exists; the
      // constructor collects them afterwards.
      if (columnNames != null && !columnNames.contains(id))
         columnNames.addElement(id);
   }

   public void columnMoved(TableColumnModelEvent e)
   {
      super.columnMoved(e);

      TableColumnModel cm = (TableColumnModel)e.getSource();
      // The identifiers are read after the superclass has applied the move; the ones now at the
      // from and to indexes swap their positions in columnNames.
      Object source_id = cm.getColumn(e.getFromIndex()).getIdentifier();
      Object target_id = cm.getColumn(e.getToIndex()).getIdentifier();

      int source_i = columnNames.indexOf(source_id);
      int target_i = columnNames.indexOf(target_id);
      // If either identifier is unknown to the list, the list is left unchanged.
      if (source_i < 0 || target_i < 0) return;

      columnNames.setElementAt(source_id, target_i);
      columnNames.setElementAt(target_id, source_i);
   }
 
   /////////////////////////////////////////////////////////////////////
   public void createDefaultColumnsFromModel()
   {
      super.createDefaultColumnsFromModel();

      configureColumns();

      collectColumnNames();

      // When the inherited state field is set, it is applied again once the name list matches the
      // new columns.
      if (state != null)
         restoreState(state, statePart);
   }

   /////////////////////////////////////////////////////////////////////
   private void configureColumns()
   {
      // With no model columns the icon columns cannot be found, and getColumnIndex would throw
      // IllegalArgumentException for their identifiers.
      if (getModel().getColumnCount() < 1)
         return;

      configureIconColumn(LinkInfoTableModel.linkColumn);
      configureIconColumn(LinkInfoTableModel.presentColumn);

      if (state != null)
         restoreState(state, statePart);
   }

   private void configureIconColumn(IconColumnInfo cinfo)
   {
      TableColumnModel cm = getColumnModel();
      // Columns are found by identifier, which for default columns is the model's column name; if
      // no column has it, getColumnIndex throws IllegalArgumentException.
      TableColumn c = cm.getColumn(cm.getColumnIndex(cinfo.id));

      if (c == null) return;
      IconHeaderRenderer ihRenderer = new IconHeaderRenderer();
      ihRenderer.setToolTipText(cinfo.toolTip);

      //---------------------------------------------------------
      // идентификатор столбца сохраняется и восстанавливается после настройки
      Object id = c.getIdentifier();

      int w;
      // Minimum and preferred width are both the icon width, so a 16-pixel icon gives a 16-pixel
      // column, which the user can still widen.
      c.setMinWidth(w = cinfo.icon.getIconWidth());
      c.setPreferredWidth(w);
      c.setResizable(true);

      c.setHeaderValue(cinfo.icon);
      c.setHeaderRenderer(ihRenderer);
      c.setResizable(true);

      // A TableColumn with no explicit identifier reports its header value, now the icon; setting
      // the saved identifier keeps lookups by name and the saved order working.
      c.setIdentifier(id);
      //---------------------------------------------------------
   }

   /////////////////////////////////////////////////////////////////////
   public boolean isManagingFocus()
   {
      return false;
   }

   /////////////////////////////////////////////////////////////////////
   protected void saveColumnsOrder(Properties prop, String part)
   {
      // The saved order is columnNames, kept in view order by columnMoved and restoreColumnsOrder;
      // identifiers [Обратная, Тип] give "Обратная,Тип" under part + ".Order", and an empty list
      // gives an empty string.
      int n = columnNames.size();
      StringBuffer order = new StringBuffer();
      TableColumnModel cm = getColumnModel();

      for (int i=0; i<n; i++)
      {
         order.append(columnNames.elementAt(i).toString());
         if (i + 1 != n)
            order.append(",");
      }
      prop.put(part + ".Order", order.toString());
   }

   protected void restoreColumnsOrder(Properties prop, String part)
   {
      Vector cols = new Vector();
      String order = prop.getProperty(part + ".Order", "");
      StringTokenizer st = new StringTokenizer(order, ",");
      // StringTokenizer skips empty tokens, so "a,,b" yields two names.
      while (st.hasMoreElements())
         cols.addElement(st.nextToken());
      int n = cols.size();
      TableColumnModel cm = getColumnModel();
      int place = 0;
      for (int i=0; i<n; i++)
      {
         try
         {
            // Each named column moves to the next front slot: for "Тип,Документ", Тип goes to
            // index 0 and Документ to index 1, and unnamed columns follow in their old relative
            // order. A name with no column makes getColumnIndex throw; the exception is swallowed
            // and place does not advance.
            cm.moveColumn(cm.getColumnIndex(cols.elementAt(i)), place);
            place++;
         }
         catch (Exception e) { }
      }
      // A missing or empty property keeps the current columnNames; otherwise the order list is
      // rebuilt from the table's columns in their new view order.
      if (n != 0 && columnNames != null)
      {
         columnNames.removeAllElements();
         collectColumnNames();
      }
   }


   /////////////////////////////////////////////////////////////////////
   static Class imageIconClass;           // кэш класса javax.swing.ImageIcon

   /////////////////////////////////////////////////////////////////////
   static Class loadClass(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         // A missing class is rethrown as NoClassDefFoundError carrying the ClassNotFoundException
         // as its cause.
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      }
   }
} // end class LinkInfoTable
