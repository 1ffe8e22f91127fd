/*
 * Requires that the configured table of the document holds at least one row whose checkField value
 * prints as the exact string "true". A missing table or no such row fails with the field name as
 * message.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Проверка значения поля в таблице
 */
public class CheckFieldValueInTable extends AbstractCheckProc {
    // имя таблицы для проверки
    private String tableName;
    // имя поля для проверки в таблице
    private String checkField;

    public CheckFieldValueInTable() {
        super("Проверка значения поля в таблице");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        tableName = xnode.getAttribute("table");
        checkField = xnode.getAttribute("checkField");
    }

    public void checkDoc(DocContent dc) throws ECheckFailed {
        boolean find = false;
        // A missing table fails and returns right away, skipping the row scan.
        IDocTable table = dc.getTable(tableName);
        if (table != null) {
            for (Iterator rows = table.getRows(); rows.hasNext(); ) {
                ITableRow current = (ITableRow) rows.next();
                if (current != null) {
                    // Null rows and null values are passed over; Boolean.TRUE matches, but "TRUE"
                    // does not, since toString is compared case-sensitively.
                    Object vl = current.getValue(checkField);
                    if (vl != null && vl.toString().equals("true")) {
                        find = true;
                    }
                }
            }
        } else {
            fail(dc, checkField);
            return;
        }

        // An empty table leaves find false and fails the same way as a table with no matching row.
        if (!find)
            fail(dc, checkField);
    }
}
