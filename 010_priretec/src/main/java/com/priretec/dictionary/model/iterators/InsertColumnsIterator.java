/*
 * Yields columns from the given list that are editable, related, or key columns of a history
 * table.
 */
package com.priretec.dictionary.model.iterators;

import com.priretec.dictionary.model.TableColumn;

import java.util.List;

/**
 * Итератор проходит по редактируемым, все related и ключам исторических таблиц.
 */
public class InsertColumnsIterator extends FilterColumnsIterator {

    public InsertColumnsIterator(List columns) {
        super(columns);
    }

    @Override
    protected boolean isApplicable(TableColumn column) {
        // A related or editable column always passes. A key column that is neither passes only
        // when getTable().isHistory() is true.
        return column.isEditable() || column.isRelated()
                || (column.isKey() && column.getTable().isHistory());
    }
}
