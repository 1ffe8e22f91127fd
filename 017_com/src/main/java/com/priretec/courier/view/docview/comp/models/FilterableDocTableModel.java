/*
 * Shows only the rows of a doc table that a filter accepts. applyFilter walks the table's rows and
 * records the table positions of accepted rows as Index objects. The value accessors translate
 * each view row through that list before calling the base model. While indexes is null, the base
 * model's rows show unfiltered. getRowCount reapplies the filter whenever the table's row count
 * has changed since its last call, and setFilter resets column editability before filtering.
 */
package com.priretec.courier.view.docview.comp.models;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.ui.table.ITableFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterableDocTableModel extends DocTableModel {

    /**
     * Starts at -1 so the first getRowCount call that finds a table reapplies the filter.
     */
    int initSize = -1;
    ITableFilter filter;
    /**
     * Table row positions of the accepted rows, in table order; null means no mapping.
     */
    List indexes;
    /**
     * Editable flags captured on the first setColumnsEditable call that sees columns and restored
     * before each new filter applies.
     */
    boolean[] columnEditable;

    public FilterableDocTableModel() {
        setFilter(new AllFilter());
    }

    public void setFilter(ITableFilter filter) {
        this.filter = filter;
        setColumnsEditable();
        applyFilter();
    }

    public void applyFilter() {
        if (filter != null) {
            IDocTable table = super.getDocTable();
            if (table != null) {
                if (table.getRowCount() > 0) {
                    indexes = new ArrayList();
                    // i counts every row, accepted or not, so each Index holds a table position:
                    // with rows A, B, C and only A and C accepted, indexes is [0, 2] and view row
                    // 1 reads table row 2.
                    int i = 0;
                    Iterator it = table.getRows();
                    while (it.hasNext()) {
                        Object element = it.next();
                        if (filter.accept(element))
                            indexes.add(new Index(i));
                        i++;
                    }
                } else
                    indexes = null;
            }
        } else
            indexes = null;
    }

    public void setDocTable(IDocTable table) {
        super.setDocTable(table);
        applyFilter();
    }

    public int getRowCount() {
        IDocTable table = super.getDocTable();
        if (table != null) {
            int count = table.getRowCount();
            if (count != initSize) {
                applyFilter();
                initSize = count;
            }
        }
        return (indexes == null ? super.getRowCount() : indexes.size());
    }

    public Object getValueAt(int row, int column) {
        if (indexes != null && indexes.size() > row) {
            row = ((Index) indexes.get(row)).index;
        }
        return super.getValueAt(row, column);
    }

    public Object getValueAt(int row, String columnId) {
        if (indexes != null && indexes.size() > row) {
            row = ((Index) indexes.get(row)).index;
        }
        return super.getValueAt(row, columnId);
    }

    public void setValueAt(Object value, int row, int column) {
        if (indexes != null && indexes.size() > row) {
            row = ((Index) indexes.get(row)).index;
        }
        super.setValueAt(value, row, column);
        // Editing a column the filter tests can change whether the row passes, so the mapping is
        // rebuilt and the row may leave the view.
        if (filter != null && filter.isFilterableColumn(super.getColumnName(column))) {
            applyFilter();
        }
    }

    protected void setColumnsEditable() {
        // Restoring the captured flags first keeps the read-only settings of a previous filter
        // from carrying over to the next one.
        if (columnEditable != null && columnEditable.length > 0) {
            for (int i = 0; i < columnEditable.length; i++) {
                setColumnEditable(i, columnEditable[i]);
            }
        } else {
            columnEditable = new boolean[super.getColumnCount()];
            for (int i = 0; i < super.getColumnCount(); i++) {
                columnEditable[i] = super.getInfoFor(i).isEditable();
            }
        }
        // Filters that are not light lock the columns they filter on and make every other column
        // editable, overriding the restored flags.
        if (filter != null && !filter.isLight()) {
            for (int i = 0; i < super.getColumnCount(); i++) {
                String id = super.getColumnID(i);
                boolean editable = false;
                if (!filter.isFilterableColumn(id)) {
                    editable = true;
                }
                setColumnEditable(i, editable);
            }
        }
    }

    class Index {

        int index;

        public Index(int i) {
            index = i;
        }
    }

    /**
     * Default filter: accepts every row, filters on no column and is light, so column flags are
     * left as captured.
     */
    class AllFilter implements ITableFilter {

        public boolean accept(Object rowElement) {
            return true;
        }

        public boolean isFilterableColumn(String columnId) {
            return false;
        }

        public boolean isLight() {
            return true;
        }
    }
}
