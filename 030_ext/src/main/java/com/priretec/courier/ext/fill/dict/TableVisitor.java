/*
 * Reads and writes values for dictionary fillers against one IDocTable at a current row. A name
 * may carry a prefix up to its first dot, which is dropped. If the remainder is a column of that
 * table in the document type's table info, the cell at the current row is used. Any other name
 * goes to a document-level field. Without a document, every name is treated as a table column.
 */
package com.priretec.courier.ext.fill.dict;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.util.Msg;

class TableVisitor implements FillVisitor
{
    private DocContent dc;
    private IDocTable table;
    private int row;

    public TableVisitor(IDocTable table)
    {
        this.table = table;
    }

    @Override
    public void setDocContent(DocContent dc)
    {
        this.dc = dc;
    }

    @Override
    public void setRow(int row)
    {
        this.row = row;
    }

    @Override
    public void putValue(String fieldName, String value)
    {
        String columnName = getColumnName(fieldName);
        if (isTableColumn(columnName))
        {
            table.setValue(value, row, columnName);
        }
        else
        {
            dc.getField(columnName).setValue(value);
        }
    }

    @Override
    public String getValue(String fieldName)
    {
        Object value;
        String columnName = getColumnName(fieldName);
        if (isTableColumn(columnName))
        {
            value = table.getValue(row, getColumnName(columnName));
        }
        else
        {
            value = dc.getField(columnName).getValue();
        }
        // A null cell or field value is returned as an empty string.
        return value != null ? value.toString() : "";
    }

    private String getColumnName(String fieldName)
    {
        int point = fieldName.indexOf('.');
        // Example: "ITEMS.QTY" gives "QTY", "A.B.C" gives "B.C", and a name with no dot is
        // returned unchanged.
        return point >= 0 ? fieldName.substring(point + 1) : fieldName;
    }

    private boolean isTableColumn(String fieldName)
    {
        if (dc == null)
        {
            return true;
        }
        // TODO ошибка когда в имени колонки будет присутствовать точка.
        String columnName = getColumnName(fieldName);
        boolean rc = dc.getType().getTableInfo(table.getName()).getColumn(columnName) != null;
        // A name that is neither a table column nor a document field is logged. The caller then
        // treats it as a document field.
        if (!rc && !dc.getFields().have(columnName))
        {
            Msg.logMessage(MessagesExtUtil.getString("fill.dict.TableVisitor.incorrectColumnName",
                fieldName));
        }
        return rc;
    }
}
