/*
 * One row of table data as cells, kept in a list for column order and in a map keyed by column for
 * direct lookup; addCell updates both. Constructors build blank cells from a column list, copy
 * another record, or read values from a ResultSet, and a column with a relation pulls in the
 * related columns right after it, depth first. Records can be merged with fillRecord, and
 * getSearchableCells picks the filled cells of searchable columns.
 */
package com.priretec.dictionary.model;

import com.priretec.util.ResultSetIterator;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TableRecord implements Cloneable {
    private List<TableCell> cells = new ArrayList<>();
    /**
     * If two cells share a column, the list holds both but the map and getCell(TableColumn) return
     * the later one.
     */
    private Map<TableColumn, TableCell> columnCellMap = new HashMap<>();

    public TableRecord() {
    }

    public TableRecord(ColumnList columns) {
	this(columns, true);
    }

    public TableRecord(ColumnList columns, boolean addRelated) {
	addBlankCells(columns.iterator(), addRelated);
    }

    /**
     * With copyKeyField false, key columns get a fresh blank cell; every other cell is copied
     * through the TableCell copy constructor.
     */
    public TableRecord(TableRecord template, boolean copyKeyField) {
	Iterator<TableCell> i = template.getCells();
	while (i.hasNext()) {
	    TableCell cell = i.next();
	    TableColumn column = cell.getColumn();
	    if (!copyKeyField && column.isKey()) {
		addCellByColumn(column);
	    } else {
		addCell(new TableCell(cell));
	    }
	}
    }

    private void addBlankCells(Iterator<TableColumn> iter, boolean addRelated) {
	while (iter.hasNext()) {
	    TableColumn column = iter.next();
	    addCellByColumn(column);

	    // Example: columns A, B where B relates to a table with X, Y give cells A, B, X, Y;
	    // addRelated false gives just A, B.
	    if (addRelated && column.isRelated()) {
		Relation relation = column.getRelation();
		ColumnList columns = relation.getColumns();
		addBlankCells(columns.iterator(), true);
	    }
	}
    }

    private void addCellByColumn(TableColumn column) {
	addCell(new TableCell(column));
    }

    public TableRecord(ColumnList columns, ResultSet resultSet) throws Exception {
	addCells(columns.iterator(), new ResultSetIterator(resultSet));
    }

    /**
     * The one ResultSetIterator is handed to each cell in the same depth-first order as
     * addBlankCells, always following relations, so reading proceeds in that order.
     */
    private void addCells(Iterator<TableColumn> iter, ResultSetIterator rsIter) throws Exception {
	while (iter.hasNext()) {
	    TableColumn column = iter.next();
	    addCell(new TableCell(column, rsIter));

	    if (column.isRelated()) {
		addCells(column.getRelation().getColumns().iterator(), rsIter);
	    }
	}
    }

    /**
     * Shallow copy
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
	// The copy shares the original's cells list and map, so adding a cell to either record changes
	// both.
	try {
	    return super.clone();
	} catch (CloneNotSupportedException ex) {
	    throw new InternalError(ex.toString());
	}
    }

    @Override
    public String toString() {
	return cells.toString();
    }

    public boolean isEmpty() {
	return cells.isEmpty();
    }

    public Iterator<TableCell> getCells() {
	return cells.iterator();
    }

    public int getCellCount() {
	return cells.size();
    }

    public TableCell getCellAt(int index) {
	return cells.get(index);
    }

    public void addCell(TableCell cell) {
	cells.add(cell);
	columnCellMap.put(cell.getColumn(), cell);
    }

    /**
     * Copies newCell's contents into the existing cell for the same column; a column this record
     * lacks is skipped and nothing is added.
     */
    public void updateCell(TableCell newCell) {
	TableCell cell = getCell(newCell.getColumn());
	if (cell != null) {
	    cell.assign(newCell);
	}
    }

    public List<TableCell> getSearchableCells() {
	List<TableCell> list = new ArrayList<>();
	Iterator<TableCell> i = cells.iterator();
	while (i.hasNext()) {
	    TableCell cell = i.next();
	    TableColumn column = cell.getColumn();
	    if (column.isSearchable() && !cell.isEmpty()) {
		list.add(cell);
	    }
	}
	return list;
    }

    public TableCell getCell(TableColumn column) {
	return columnCellMap.get(column);
    }

    /**
     * Linear scan matching by name through equalsColumnName; returns the first match in list
     * order, or null.
     */
    public TableCell getCell(String columnName) {
	Iterator<TableCell> i = cells.iterator();
	while (i.hasNext()) {
	    TableCell cell = i.next();
	    if (cell.getColumn().equalsColumnName(columnName)) {
		return cell;
	    }
	}
	return null;
    }

    public void generateIdentifiers() throws Exception {
	Iterator<TableCell> i = cells.iterator();
	while (i.hasNext()) {
	    TableCell cell = i.next();
	    cell.generateIdentifier();
	}

    }

    /**
     * Заполнить колонки таблицы данными.
     *
     * @param row заголовочная запись.
     */
    public void fillRecord(TableRecord row) {
	// Only filled cells overwrite row's cells, so empty ones leave row's values in place; columns
	// row does not have are skipped by updateCell.
	if (this.isEmpty()) {
	    return;
	}
	Iterator<TableCell> i = cells.iterator();
	while (i.hasNext()) {
	    TableCell cell = i.next();
	    if (cell.isEmpty() == false) {
		row.updateCell(cell);
	    }
	}
    }

}
