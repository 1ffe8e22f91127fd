/*
 * Adapts one document table to the Table interface. It resolves the underlying IDocTable and its
 * DocTableInfo from the container's content, then forwards row counts, column names and row
 * insertion and removal to that wrapped table. Cells, rows, columns and ranges are handed out as
 * small view objects that keep a reference back to this instance and address data by column name
 * and row index, so they read whatever the wrapped table holds at call time. Sorting and tools are
 * delegated to helper classes built around this object. toString renders the whole table as
 * fixed-width text in two passes: it first measures the columns, then writes the rows.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.model.Repository;
import com.priretec.courier.doc.table.DocTableInfo;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.oapi.Cell;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableColumn;
import com.priretec.courier.ext.oapi.TableRange;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.table.SortTableOAPI;
import com.priretec.courier.ext.oapi.table.TableTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class TableImpl implements Table {

    /**
     * Owner of the document content; used to resolve the table and its type, and in equals to tell
     * tables of different documents apart.
     */
    private ContainerTablesImpl container;

    private String name;

    /**
     * Wrapped table that every row and column operation goes to; never null once a constructor
     * returns.
     */
    private IDocTable table;

    /**
     * Table description from the document type, looked up by name in both constructors.
     */
    private DocTableInfo type;

    /**
     * Upper bound for a printed column width and for a printed value before it is cut.
     */
    private static final int MAX_PRINT_SIZE = 16;

    TableImpl(ContainerTablesImpl container, String name) {
        this.container = container;
        this.name = name;
        // The table and its type are looked up by the same name. The null check comes afterwards,
        // so an unknown name ends in a RuntimeException whose message names the table and the
        // document type.
        table = container.getContent().getWrappedTable(name);
        type = container.getContent().getWrappedContent().getType().getTableInfo(name);
        // Проверить получение таблицы по имени
        checkTableIsNull();
    }

    TableImpl(ContainerTablesImpl container, IDocTable table) {
        this.container = container;
        this.table = table;
        // Runs before table.getName(), so a null table gives the descriptive RuntimeException
        // instead of failing on the getName call.
        checkTableIsNull();
        this.name = table.getName();
        type = container.getContent().getWrappedContent().getType().getTableInfo(name);
    }

    private void checkTableIsNull() {
        if (table == null) {
            String docTypeName = container.getContent().getWrappedContent().getType().getName();
            throw new RuntimeException(Resources.getString("Table.incorrectName", name, docTypeName));
        }
    }

    public String getName() {
        return name;
    }

    public Cell cell(String column, int row) {
        return getCell(column, row);
    }

    public Cell getCell(String column, int row) {
        // No check of column or row happens here; a new view is built on every call.
        return new CellImpl(this, column, row);
    }

    public int getCountRows() {
        return getWrappedTable().getRowCount();
    }

    public int size() {
        return getCountRows();
    }

    public void setCountRows(int countRow) {


        // Grows or shrinks the table to exactly countRow rows. Growth passes the last wanted index
        // (countRow - 1) in one call. Shrinking removes from the end one row per step, e.g. with 5
        // rows and countRow 3 it removes index 4, then index 3. Equal counts do nothing.
        int i = getCountRows();
        if (i < countRow) {
            table.addRowsTo(countRow - 1);
        }
        while (i > countRow) {
            table.removeRow(--i);
        }
    }
    public TableRow getRow(int row) {
        return new TableRowImpl(this, row);
    }

    public TableRow row(int row) {
        return getRow(row);
    }

    public TableColumn getColumn(String column) {
        return new TableColumnImpl(this, column);
    }

    public TableColumn column(String column) {
        return getColumn(column);
    }

    public Collection<String> getColumns() {
        String[] names = table.columnNames();
        return new ArrayList<String>(Arrays.asList(names));
    }

    public int getCountColumns() {
        return table.getColumnCount();
    }

    public void removeRow(int index) {
        table.removeRow(index);
    }

    public void removeRows(int indexBegin, int indexEnd) {
        // Normalises the bounds in this order: swap them if reversed, cut the end to the last row,
        // pull the start down to the end, then raise the start to 0. Example with 5 rows and (7,
        // 2): the swap gives 2..7, the end becomes 4, and count is 3.
        if (getCountRows() == 0) return;
        if (indexBegin > indexEnd) {
            int i = indexBegin;
            indexBegin = indexEnd;
            indexEnd = i;
        }
        if (indexEnd >= getCountRows())
            indexEnd = getCountRows() - 1;
        if (indexBegin > indexEnd)
            indexBegin = indexEnd;
        if (indexBegin < 0)
            indexBegin = 0;

        // If both bounds are negative, count ends at zero or below and nothing is removed, e.g.
        // (-5, -3) becomes 0..-3 and count is -2.
        int count = indexEnd - indexBegin + 1;
        for (int i = 0; i < count; i++) {
            // The same index is removed count times, so the rows after a removed row are expected
            // to move up into it.
            table.removeRow(indexBegin);
        }
    }

    public void addRow(int index) throws Exception {
        table.addRow(index);
    }

    public void sort(String order) {
        sort(order, null);
    }

    public void sort(String order, Map mapComparator) {
        SortTableOAPI tools = new SortTableOAPI(this);
        tools.sort(order, mapComparator);
    }

    public TableRange getRange() {
        // On an empty table the last row is -1; TableRangeImpl turns such a range into the empty
        // (-1, -1) range.
        return getRange(getColumns(), 0, getCountRows() - 1);
    }

    public TableRange getRange(Collection<String> columns, int rowA, int rowB) {
        return new TableRangeImpl(this, columns, rowA, rowB);
    }

    public TableRange getRange(Collection<String> columns, int row) {
        return getRange(columns, row, row);
    }

    public TableRange getRange(Collection<String> columns) {
        return getRange(columns, 0, getCountRows() - 1);
    }

    public TableRange getRange(String column, int rowA, int rowB) {
        // The single column argument may list several columns separated by commas, which the
        // static getColumns(String) splits.
        return getRange(getColumns(column), rowA, rowB);
    }

    public TableRange getRange(String column, int row) {
        return getRange(getColumns(column), row, row);
    }

    public TableRange getRange(String column) {
        return getRange(getColumns(column), 0, getCountRows() - 1);
    }

    public TableRange getRange(int rowA, int rowB) {
        return getRange(getColumns(), rowA, rowB);
    }

    public TableRange getRange(int row) {
        return getRange(getColumns(), row, row);
    }

    public boolean equals(Table otherTable) {
        if (otherTable instanceof TableImpl) {

            TableImpl other = (TableImpl) otherTable;

            if (this == other) {
                return true;
            }

            // Two tables are equal when they belong to equal containers and share a name; the
            // identity check only shortcuts this.
            return container.equals(other.container)
                    && (name.equals(other.name));
        }
        return false;
    }

    public TableTools getTools() {
        return new TableTools(this);
    }

    DocTableInfo getType() {
        return type;
    }

    IDocTable getWrappedTable() {
        return table;
    }

    ContainerTablesImpl getContainer() {
        return container;
    }

    /**
     * Splits a comma list into trimmed names, e.g. "A, B ,C" gives [A, B, C]. StringTokenizer
     * skips empty tokens, so "A,,B" gives [A, B] and an empty string gives an empty list.
     */
    static Collection<String> getColumns(String pseudoName) {
        StringTokenizer st = new StringTokenizer(pseudoName, ",");
        Collection<String> result = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            result.add(st.nextToken().trim());
        }
        return result;
    }

    public String toString() {
        return printTable().toString();
    }

    private StringBuffer printTable() {
        int firstRow = 0;
        int lastRow = getCountRows() - 1;
        int countRows = lastRow - firstRow + 1;
        // One width per column, indexed in the order getColumns returns names.
        int[] sizeColumns = new int[getCountColumns()];
        StringBuffer text = new StringBuffer();

        int index = 0;
        for (Iterator it = getColumns().iterator(); it.hasNext();) {
            String columnName = (String) it.next();
            // The width starts at the header length and grows to the longest cell text; cells that
            // throw while being read are left out of the measurement.
            sizeColumns[index] = columnName.length();

            TableColumn column = getColumn(columnName);
            for (int i = firstRow; i <= lastRow; i++) {
                try {
                    String value = column.getCell(i).getStringValue();
                    int length = value != null ? value.length() : 0;
                    sizeColumns[index] = Math.max(sizeColumns[index], length);
                } catch (Exception exc) {
                }
            }
            // Capped at MAX_PRINT_SIZE, e.g. a name of 4 characters and values up to 25 characters
            // give a width of 16.
            sizeColumns[index] = Math.min(MAX_PRINT_SIZE, sizeColumns[index]);
            addValue(text, columnName, sizeColumns[index]);
            index++;
        }
        addSeparator(text, sizeColumns);

        for (int i = firstRow; i <= lastRow; i++) {
            TableRow row = getRow(i);
            index = 0;
            String value;
            text.append('\n');
            // Row cells are read in getColumns order as well, so index lines up with the widths
            // measured for the header; unreadable and null cells print as empty text.
            for (Iterator it = row.getColumns().iterator(); it.hasNext();) {
                String column = (String) it.next();
                try {
                    value = row.getCell(column).getStringValue();
                    if (value == null) {
                        value = "";
                    }
                } catch (Exception exc) {
                    value = "";
                }
                addValue(text, value, sizeColumns[index]);
                index++;
            }
        }
        addSeparator(text, sizeColumns);
        return text;
    }

    /**
     * Values longer than 16 characters are cut to their first 13 characters plus "...". Every
     * value is padded to the column width and followed by one space.
     */
    private void addValue(StringBuffer text, String value, int maxSize) {
        int size = value.length();
        if (size > MAX_PRINT_SIZE) {
            value = value.substring(0, MAX_PRINT_SIZE - 3) + "...";
            size = MAX_PRINT_SIZE;
        }
        text.append(value);
        while (size < maxSize) {
            text.append(' ');
            size++;
        }
        text.append(' ');
    }

    private void addSeparator(StringBuffer text, int[] sizeColumns) {
        // Draws one run of dashes per column width, each followed by a space, matching the spacing
        // addValue uses.
        text.append('\n');
        for (int index = 0; index < sizeColumns.length; index++) {
            int size = sizeColumns[index];
            for (int i = 0; i < size; i++) {
                text.append('-');
            }
            text.append(' ');
        }
    }

    public Table getSubTable(Table masterTable, int masterTableRow) {
        // Both tables must be TableImpl, as the cast throws for any other Table. The filtered
        // table shares this container and is wrapped in a new TableImpl.
        IDocTable masterTableDoc = ((TableImpl) masterTable).getWrappedTable();
        IDocTable subTableDoc = getWrappedTable().createFilterTable(masterTableDoc, masterTableRow);
        return new TableImpl(container, subTableDoc);
    }

    public int findMasterTableRow(Table masterTable, int rowIndex) {
        IDocTable masterTableDoc = ((TableImpl) masterTable).getWrappedTable();
        // The row index is looked up on the wrapped tables; the same TableImpl cast applies.
        return getWrappedTable().findMasterTableRow(masterTableDoc, rowIndex);
    }

    void checkColumnName(String column) {
        // Validates a column by looking it up as a field in the table content's field set; a
        // missing field becomes an unchecked exception with the same message.
        int fieldSetID = table.getDocTableInfo().getContent().getFieldSetID();
        try {
            Repository.getInstance().findFieldByName(fieldSetID, column);
        } catch (ObjectNotFoundException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    int getAbsoluteRow(int row) {
        // Rows of a filtered table are numbered within the filter. This maps such an index back to
        // the unfiltered table and leaves it as is otherwise.
        return table.isFiltered()
                ? table.getUnfilterRowIndex(row)
                : row;
    }
}
