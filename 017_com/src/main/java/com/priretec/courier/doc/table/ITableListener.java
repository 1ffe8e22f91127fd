/*
 * Callbacks for table changes: a row added, removed or moved by index, one cell changed by column
 * name, or the whole table changed.
 */
package com.priretec.courier.doc.table;

public interface ITableListener {
    void onAddTableRow(IDocTable table, ITableRow row, int rowIndex);
    void onRemoveTableRow(IDocTable table, ITableRow row, int rowIndex);
    void onMoveTableRow(IDocTable table, ITableRow row, int fromIndex, int toIndex);
    void onValueChange(IDocTable table, ITableRow row, int rowIndex, String column);
    void onTableChange(IDocTable table);
}
