/*
 * Supplies display names for documents. MNS_2NDFL gets a fixed label, MNS_DECLARATION gets the
 * declaration name from row 0 of Table_MNSDocs, and every other type gets its type name.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.table.IDocTable;

public class DocNameHolderMNS implements IDocNameHolder {
    final static String SELECT = "SELECT TDL_DECL_NAME" +
            " FROM Table_MNSDocs" +
            " WHERE Doc=? AND RowIndex = 0";

    public String getDocName(Doc doc) {
        if (doc.getType().getSystemName().equals("MNS_2NDFL")) {
            return "2НДФЛ";
        }
        if (doc.getType().getSystemName().equals("MNS_DECLARATION")) {
            IDocTable docTable = doc.getContent().getTable("Table_MNSDocs");
            // Any exception while reading the table or row, like a null or empty name, falls
            // through to the type name.
            try {
                String dekName = (String) docTable.getRow(0).getValue("TDL_DECL_NAME");
                if (dekName != null && dekName.length() > 0) {
                    return dekName;
                }
            } catch (Exception e) {
            }
        }
        return doc.getType().getName();
    }

}
