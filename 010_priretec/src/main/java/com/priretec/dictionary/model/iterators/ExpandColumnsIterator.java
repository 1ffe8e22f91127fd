package com.priretec.dictionary.model.iterators;

import com.priretec.dictionary.model.TableColumn;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Depth-first walk over the column tree. The columns of a related table come right after the
 * related column itself.
 */
abstract class ExpandColumnsIterator extends FilterColumnsIterator {

    private LinkedList<Iterator<TableColumn>> stack = new LinkedList<Iterator<TableColumn>>();

    /**
     * Проходит по дереву колонок введенной таблицы.
     *
     * @param columns
     *            список колонок для верхнего уровня.
     * @param doFetch если требуется немедленное чтение данных, то передаётся
     *            true.
     */
    protected ExpandColumnsIterator(List<TableColumn> columns,
                                    boolean doFetch) {
        // The parent's fetch must not run here: this override uses stack, which is only
        // initialized after super returns.
        super(columns, false);

        if (doFetch) {
            fetch();
        }
    }

    @Override
    protected void fetch() {
        nextColumn = null;

        while (true) {
            if (currentIterator.hasNext()) {
                // берем следующий
                TableColumn column = currentIterator.next();
                if (isApplicable(column)) {
                    // мы нашли подходящий
                    nextColumn = column;
                }

                // A related column is entered even when it is not returned itself; isGoDeep can
                // prune the subtree. The parent iterator is pushed so the walk resumes after the
                // related column.
                if (column.isRelated() && isGoDeep(column)) {
                    // заходим на новый уровень
                    stack.addLast(currentIterator);
                    currentIterator = column.getRelation().getColumns()
                            .iterator();
                }

                // Returns after any descent, so the next fetch continues inside the related table.
                if (nextColumn != null) {
                    // выходим если нашли что-нибудь
                    return;
                }
            } else {
                // вылезаем с текущего уровня
                if (stack.isEmpty()) {
                    // нет родительских уровней
                    return;
                }
                // Resumes the parent level just after the related column.
                currentIterator = stack.removeLast();
            }
        }
    }

    /**
     * Идти на новый уровень? Может проверить на ссылку рекурсивную ссылку.
     *
     * @param column
     *            новая колонка.
     * @return ответ.
     */
    protected boolean isGoDeep(TableColumn column) {
        return true;
    }
}
