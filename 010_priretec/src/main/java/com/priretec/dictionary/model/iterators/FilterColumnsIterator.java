/*
 * Base for iterators that walk one flat list of columns and yield only those that the subclass
 * accepts in isApplicable. It reads one element ahead: fetch stores the next accepted column in
 * nextColumn, or null when none is left. hasNext just checks that field, and next returns it and
 * then fetches again. A subclass that must set its own fields before filtering passes doFetch
 * false and calls fetch itself.
 */
package com.priretec.dictionary.model.iterators;

import com.priretec.dictionary.model.TableColumn;

import java.util.Iterator;
import java.util.List;

abstract class FilterColumnsIterator implements Iterator<TableColumn> {

    protected Iterator<TableColumn> currentIterator;
    protected TableColumn nextColumn;

    protected FilterColumnsIterator(List<TableColumn> columns) {
        this(columns, true);
    }

    protected FilterColumnsIterator(List<TableColumn> columns, boolean doFetch) {
        currentIterator = columns.iterator();
        if (doFetch) {
            fetch();
        }
    }

    protected void fetch() {
        // Clearing first means an exhausted list leaves null here, and that null is what ends the
        // iteration.
        nextColumn = null;

        while (currentIterator.hasNext()) {
            TableColumn column = currentIterator.next();
            if (isApplicable(column)) {
                nextColumn = column;
                break;
            }
        }
    }

    protected abstract boolean isApplicable(TableColumn column);

    @Override
    public boolean hasNext() {
        return nextColumn != null;
    }

    @Override
    public TableColumn next() {
        // Once the list is exhausted, nextColumn is null and this returns null.
        TableColumn column = nextColumn;
        fetch();
        return column;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove()");
    }

}
