/*
 * Yields only those columns of the given list whose isEditable returns true; columns inside
 * relations are not visited.
 */
package com.priretec.dictionary.model.iterators;

import com.priretec.dictionary.model.TableColumn;

import java.util.List;

public class EditableColumnsIterator extends FilterColumnsIterator {

    public EditableColumnsIterator(List columns) {
        super(columns);
    }

    @Override
    protected boolean isApplicable(TableColumn column) {
        return column.isEditable();
    }

}
