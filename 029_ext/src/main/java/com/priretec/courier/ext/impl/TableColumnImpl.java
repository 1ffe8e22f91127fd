/*
 * Presents one named column of a TableImpl, passing cell and range requests to the table with this
 * column's name filled in. The name is checked against the table once, when the object is built.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.ext.oapi.Cell;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.TableColumn;
import com.priretec.courier.ext.oapi.TableRange;

public class TableColumnImpl implements TableColumn
{
    private TableImpl table;
    private String column;
    
    TableColumnImpl(TableImpl table, String columnName)
    {
        this.table = table;
        column = columnName;
        // Validation happens only here; the methods below pass the stored name to the table
        // without checking it again.
        table.checkColumnName(column);
    }
    
    public String getName()
    {
        return column;
        
    }
    
    public String getType()
    {
        // The type name comes from the table type's column definition for this name.
        return table.getType()
            .getColumn(column).getTypeName();
    }

    public Cell getCell(String name, int row) throws InternalErrorException
    {
    	// The name argument must match this column; any other name raises InternalErrorException
    	// instead of reading a cell from another column.
    	if(column.equals(name))
    		return table.getCell(name, row);
    	else
    		throw new InternalErrorException("\u041d\u0435\u043b\u044c\u0437\u044f \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u044f\u0447\u0435\u0439\u043a\u0443 \u0438\u0437 \u0434\u0440\u0443\u0433\u043e\u0439 \u043a\u043e\u043b\u043e\u043d\u043a\u0438 \u0442\u0438\u0431\u043b\u0438\u0446\u044b.");
    }

    public Cell cell(String name, int row) throws InternalErrorException
    {
        return getCell(name, row);
    }

    public Cell getCell(int row)
    {
        return table.getCell(column, row);
    }

    public Cell cell(int row)
    {
        return getCell(row);
    }

    public TableRange getRange()
    {
        return table.getRange(column);
    }

    /**
     * The row bounds are passed to the table unchanged, along with this column's name.
     */
    public TableRange getRange(int rowA, int rowB)
    {
        return table.getRange(column, rowA, rowB);

    }

    public TableRange getRange(int rowA)
    {
        return table.getRange(column, rowA);
    }
}
