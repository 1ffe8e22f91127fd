/*
 * Checks that chosen columns of one document table match a configured pattern in every row. init
 * reads the table name, the pattern and a semicolon-separated column list from the XML node.
 * checkDoc then walks each row and each listed column, passes the cell to CommonUtils.isPattern
 * and calls fail with the column's description for each mismatch.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ChechValueInTable extends AbstractCheckProc {
    
    private String tableName;
    /**
     * Filled only by init, in attribute order; it starts empty, so an absent or blank checkColumns
     * attribute leaves nothing to check.
     */
    private final List<String> checkColumns = new ArrayList<String>(0);
    private String pattern;

    public ChechValueInTable(final String name) {
        super(name);
    }

    public ChechValueInTable() {
        this("Проверка на корректность записей в таблице");
    }



    @Override
    public void init(final Element xnode) {
        super.init(xnode);

        tableName = xnode.getAttribute("tableName"); //$NON-NLS-1$
        pattern = xnode.getAttribute("pattern"); //$NON-NLS-1$
        final String _checkColumns = xnode.getAttribute("checkColumns"); //$NON-NLS-1$
        // StringTokenizer drops empty tokens, so "INN;;KPP" yields two columns, INN and KPP.
        final StringTokenizer st = new StringTokenizer(_checkColumns, ";");
        while (st.hasMoreTokens()) {
            final String value = st.nextToken();
            checkColumns.add(value);
        }
    }

    /**
     * Фактическое выполнение процедуры проверки
     * 
     * @param dc
     * @throws ECheckFailed
     */
    @Override
    public void checkDoc(final DocContent dc) throws ECheckFailed {
            final IDocTable iDocTable = dc.getTable(tableName);
            // A missing table is reported once under the table name, and no rows are checked.
            if (null == iDocTable) {
                    fail(dc, tableName);
            } else {
                    for (int i = 0; i < iDocTable.getRowCount(); i++) {
                            final ITableRow row = iDocTable.getRow(i);
                            for (String field : checkColumns) {
                                    // The cell is cast to String, so each listed column must hold
                                    // string values or null.
                                    String cell = (String) row.getValue(field);
                                    if (!CommonUtils.isPattern(cell, pattern)) {
                                            // The message uses the column's description from its
                                            // TableColumnType, not the raw field name.
                                            fail(dc, tableName, "Поле " + ((com.priretec.courier.doc.table.TableColumnType) row.getColumn(field)).getDesc() + " заполнено не в соответствии с шаблоном " + pattern);
                                    }
                            }
                    }

            }
    }


}
