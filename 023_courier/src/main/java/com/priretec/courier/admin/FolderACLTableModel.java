/*
 * Presents a list of folder access-control entries as a six-column Swing table with one row per
 * entry. Column 0 holds the folder, and the other columns hold its access level and four
 * permission flags. The column constants index parallel arrays of classes, names, tooltips and
 * editability, and getValueAt and setValueAt map those same indices to the entry's getters and
 * setters. The model holds the caller's list itself, so table edits change that list and getData
 * returns it.
 */
package com.priretec.courier.admin;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.ui.table.IToolTipedTableModel;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class FolderACLTableModel extends AbstractTableModel implements IToolTipedTableModel {
   
   private static final long serialVersionUID = 6361163301187245037L;

   /**
    * Each index must match the position in colClasses, colNames, colTips and colEditable, and
    * FIELD_COUNT must equal the length of those arrays.
    */
   static final int ACL_FOLDER = 0;
   static final int ACL_LEVEL = 1;
   static final int ACL_TREE = 2;
   static final int ACL_DELETE = 3;
   static final int ACL_MOVETO = 4;
   static final int ACL_MODIFY = 5;
   static final int FIELD_COUNT = 6;
   
   private static Class<?>[] colClasses = {
   Folder.class,
   Integer.class,
   Boolean.class,
   Boolean.class,
   Boolean.class,
   Boolean.class};

   private static String[] colNames = {
   "Папка",
   "Документы",
   "Создание папок",
   "Удаление",
   "Перенос",
   "Редактирование"};

   private static String[] colTips = {
   "Папка",
   "Уровень доступа к документам",
   "Создание и удаление папок",
   "Удаление документов",
   "Перенос документов в папку",
   "Редактирование документов"};

   private static boolean[] colEditable = {
   false,
   true,
   true,
   true,
   true,
   true};

   /**
    * May be null, in which case reads report zero rows and null values. deleteRow and addRow call
    * size on it, so they need a non-null list.
    */
   private List<FolderACL.AccessControl> acl;

    public FolderACLTableModel() {
        this(null);
    }

    public FolderACLTableModel(List<FolderACL.AccessControl> _acl) {
        acl = _acl;
    }

    public void deleteRow(int row) {
        // Out-of-range rows are ignored. For example, row 5 in a five-row list removes nothing and
        // fires no event.
        if (row < 0 || row >= acl.size())
            return;
        acl.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public void addRow(FolderACL.AccessControl ac) {
        // The row index is taken before the add, so with three existing entries the event reports
        // row 3.
        int row = acl.size();
        acl.add(ac);
        fireTableRowsInserted(row, row);
    }

    public void setData(List<FolderACL.AccessControl> _acl) {
        acl = _acl;
        fireTableDataChanged();
    }

    public List<FolderACL.AccessControl> getData() {
        return acl;
    }

    public int getRowCount () {
        return (acl != null) ? acl.size() : 0;
    }

    public int getColumnCount () {
      return FIELD_COUNT; 
   }
   
    public Class<?> getColumnClass (int column) {
        // No range check, so column must be between 0 and 5.
        return colClasses[column];
    }

    public String getColumnName (int column) {
        return colNames[column];
    }

    public String getColumnToolTip (int column) {
        return colTips[column];
    }

    public Object getValueAt (int row, int column) {
        if (acl == null)
            return null;
        FolderACL.AccessControl ac = acl.get (row);
        switch (column) {
            case ACL_FOLDER:
                return ac.getFolder();
            case ACL_LEVEL:
                return new Integer(ac.getAccessLevel());
            case ACL_TREE:
                return new Boolean(ac.isAllowTreeEdit());
            case ACL_DELETE:
                return new Boolean(ac.isAllowDelete());
            case ACL_MOVETO:
                return new Boolean(ac.isAllowMoveTo());
            case ACL_MODIFY:
                return new Boolean(ac.isAllowModify());
            default:
        }
        return null;
    }

    public boolean isCellEditable (int row, int column) {
        // Rows beyond the list are read-only. Otherwise editability depends only on the column, so
        // the folder column is never editable.
        if (acl == null || row >= acl.size())
            return false;
        return colEditable[column];
    }

    public void setValueAt (Object value, int row, int column) {
        if (acl == null)
            return;
        FolderACL.AccessControl ac = acl.get (row);
        // value must be an Integer for the level column and a Boolean for the flag columns,
        // matching getColumnClass. The folder column and unknown columns change nothing, but an
        // update event is still fired.
        switch (column) {
            case ACL_LEVEL:
               ac.setAccessLevel (((Integer)value).intValue());
               break;
            case ACL_TREE:
               ac.setAllowTreeEdit (((Boolean)value).booleanValue());
               break;
            case ACL_DELETE:
               ac.setAllowDelete (((Boolean)value).booleanValue());
               break;
            case ACL_MOVETO:
               ac.setAllowMoveTo (((Boolean)value).booleanValue());
               break;
            case ACL_MODIFY:
               ac.setAllowModify (((Boolean)value).booleanValue());
               break;
            default:
        }
        fireTableCellUpdated(row, column);
    }
}
