package com.priretec.courier.ext.oapi;

/**
 * Extension object model: TableColumn, as 029's implementation and its callers use it.
 */
public interface TableColumn {

    String getName();
    String getType();
    Cell getCell(String name, int row) throws InternalErrorException;
    Cell cell(String name, int row) throws InternalErrorException;
    Cell getCell(int row);
    Cell cell(int row);
    TableRange getRange();
    TableRange getRange(int rowA, int rowB);
    TableRange getRange(int rowA);
}
