/*
 * Yields only those columns of the given list whose isSearchable returns true; columns inside
 * relations are not visited.
 */
package com.priretec.dictionary.model.iterators;

import com.priretec.dictionary.model.TableColumn;

import java.util.List;

/**
 * Итератор прохода по колонкам по которым возможен поиск.
 */
public class SearchableColumnsIterator extends FilterColumnsIterator {

    public SearchableColumnsIterator(List columns) {
        super(columns);
    }

    @Override
    protected boolean isApplicable(TableColumn column) {
        return column.isSearchable();
    }
}
