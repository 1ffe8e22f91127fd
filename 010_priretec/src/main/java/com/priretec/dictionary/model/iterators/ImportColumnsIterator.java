package com.priretec.dictionary.model.iterators;

import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.TableColumn;

import java.util.List;

/**
 * Итератор прохода по колонкам линейной таблицы.
 */
public class ImportColumnsIterator extends FilterColumnsIterator {

    private ColumnList imported;

    /**
     * Проходит по колонкам введенной таблицы.
     *
     * @param columns
     *            список колонок.
     * @param _imported
     *            список колонок, которые можно не возвращать.
     */
    public ImportColumnsIterator(List columns, ColumnList _imported) {
        // fetch is deferred until imported is assigned, because isApplicable reads it.
        super(columns, false);

        imported = _imported;

        fetch();
    }

    @Override
    protected boolean isApplicable(TableColumn column) {
        // Skips columns already in imported. Only the flat top-level list is walked.
        return !imported.contains(column);
    }

}
