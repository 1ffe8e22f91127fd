/*
 * Swing table model with one row per document type, showing whether the type may be handled at all
 * and whether it is read-only. The constructor copies an existing permission collection into a map
 * keyed by the listed types. Cell edits change only that map. getPermisssions turns the map back
 * into a new collection for saving.
 */
package com.priretec.courier.admin;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocTypePermission;
import com.priretec.courier.doc.DocTypePermissionCollection;
import com.priretec.ui.table.IToolTipedTableModel;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class DocTypePermissionTM extends AbstractTableModel implements IToolTipedTableModel {
    /**
     * These column indices also index colClasses, colNames, colTips and colEditable, so all four
     * arrays must keep this order.
     */
    static final int DOC_TYPE =    0;
    static final int ACCESS =      1;
    static final int READ_ONLY =   2;
    static final int FIELD_COUNT = 3;

    private static Class[] colClasses = new Class[] {
        DocType.class, Boolean.class, Boolean.class
    };
    private static String[] colNames = new String[] {
        "Тип", "Доступ", "Только для чтения"
    };
    private static String[] colTips = new String[] {
        "Тип документов", "Может обрабатывать документы данного типа",
        "Доступ только на чтение"
    };
    private static boolean[] colEditable = new boolean[] {
        false, true, true
    };

    private List          docTypeList;
    /**
     * A type that is a key here has access, and its value is the read-only flag; a type that is
     * absent has no access.
     */
    private Map<DocType, Boolean> permissions = new HashMap<DocType, Boolean>();

    DocTypePermissionTM(List<DocType> docTypeList, DocTypePermissionCollection permissionCollection) {
        this.docTypeList = docTypeList;
        permissions.clear();
        Enumeration e = permissionCollection.elements();
        while (e.hasMoreElements()) {
            DocTypePermission p = (DocTypePermission) e.nextElement();
            // A permission whose type DBID matches no listed type is dropped here, so
            // getPermisssions will not return it.
            DocType key = getDocType(docTypeList, p);
            if (key != null) {
                permissions.put(key, p.isReadOnlyAccess());
            }
        }         
        fireTableDataChanged();
    }

    /**
     * Linear search over the list that returns the first type whose DBID equals the permission's
     * type DBID, or null when none matches.
     */
    private DocType getDocType(List<DocType> docTypeList, DocTypePermission permission) {
        DocType result = null;
        for (DocType docType : docTypeList) {
            if (permission.getTypeDBID() == docType.getDBID()) {
                result = docType;
                break;
            }
        }
        return result;
    }

    /**
     * Each map key becomes one permission built from the type's DBID, system name and read-only
     * flag. Entries follow HashMap order, not list order.
     */
    DocTypePermissionCollection getPermisssions() {
        DocTypePermissionCollection permColl = new DocTypePermissionCollection();
        for (Map.Entry<DocType, Boolean> entry : permissions.entrySet()) {
            DocType type = entry.getKey();
            if (type != null) {
                permColl.add(new DocTypePermission(
                    type.getDBID(), type.getSystemName(), entry.getValue()
                ));
            }
        }
        return permColl;
    }    

    public int getRowCount() {
        return docTypeList != null ? docTypeList.size() : 0;
    }

    public int getColumnCount() {
        return FIELD_COUNT;
    }

    @Override
    public Class getColumnClass(int column) {
        return colClasses[column];
    }

    @Override
    public String getColumnName(int column) {
        return colNames[column];
    }

    public String getColumnToolTip(int column) {
        return colTips[column];
    }

    public Object getValueAt(int row, int column) {
      DocType type = (DocType) docTypeList.get(row);
      Object result = null;
      if (column == DocTypePermissionTM.DOC_TYPE) {
          result = type;
      } else {
          // A null lookup means the type has no access. Example: a type mapped to TRUE shows
          // access true and read-only true, while an unmapped type shows false in both columns.
          Boolean permission = permissions.get(type);
          if (column == DocTypePermissionTM.ACCESS) {
              result = (permission != null);
          } else if (column == DocTypePermissionTM.READ_ONLY) {
              result = ((permission != null) && permission);
          }
      }
      return result;
   }

    @Override
    public boolean isCellEditable(int row, int column) {
        return (row <= getRowCount()) && colEditable[column];
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        DocType type = (DocType) docTypeList.get(row);
        if (column == DocTypePermissionTM.ACCESS) {
            // Ticking access grants read-write access (FALSE). Unticking removes the entry, which
            // also discards any read-only setting.
            if (((Boolean) value).booleanValue()) {
                permissions.put(type, Boolean.FALSE);
            } else {
                permissions.remove(type);
            }
        } else if (column == DocTypePermissionTM.READ_ONLY) {
            // This puts the key even when access was off, so ticking read-only also grants access.
            // Unticking it leaves read-write access in place.
            permissions.put(type, ((Boolean) value));
        } else {
            // The type column is not stored, so no update event is fired.
            return;
        }
        // Both flag columns read the same map entry, so the whole row is refreshed.
        fireTableRowsUpdated(row, row);
    }
 }
