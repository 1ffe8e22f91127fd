/*
 * Yields columns of the given list that are editable or related. A key column of a history table
 * that is neither is left out, unlike in the insert filter.
 */
package com.priretec.dictionary.model.iterators;

import com.priretec.dictionary.model.TableColumn;

import java.util.List;

/**
 * Итератор прохода по редактируемым и все related.
 */
public class UpdateColumnsIterator extends FilterColumnsIterator {

    public UpdateColumnsIterator(List columns) {
        super(columns);
    }

    @Override
    protected boolean isApplicable(TableColumn column) {
        return column.isEditable() || column.isRelated();
    }
}
