package com.priretec.courier.ext.oapi;

import java.util.Collection;

/**
 * Extension object model: TableRow, as 029's implementation and its callers use it.
 */
public interface TableRow {

    int getRow();
    int getAbsoluteRow();
    Cell getCell(String column, int row) throws InternalErrorException;
    Cell cell(String column, int row) throws InternalErrorException;
    Cell getCell(String column);
    Cell cell(String column);
    Collection<String> getColumns();
    int getCountColumns();
    TableRange getRange();
    TableRange getRange(Collection<String> columns);
    TableRange getRange(String column);
}
