package com.priretec.dictionary.model.iterators;

import com.priretec.dictionary.model.TableColumn;

import java.util.List;

public class AllColumnsIterator extends ExpandColumnsIterator {

    /**
     * Проходит по дереву колонок.
     *
     * @param columns
     *            колонки для верхнего уровня.
     */
    public AllColumnsIterator(List<TableColumn> columns) {
        // Reads the first column at once. It returns every column at every depth, each parent
        // before its related columns.
        super(columns, true);
    }

    @Override
    protected boolean isApplicable(TableColumn column) {
        return true;
    }

}
