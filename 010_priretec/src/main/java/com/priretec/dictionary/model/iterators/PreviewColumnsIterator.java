package com.priretec.dictionary.model.iterators;

import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.TableColumn;

import java.util.List;

/**
 * Итератор прохода по видимым колонкам предпросмотра.
 */
public class PreviewColumnsIterator extends ExpandColumnsIterator {

    // скрываемое отношение
    private Relation relationToHide;

    /**
     * Проходит по дереву колонок введенной таблицы.
     *
     * @param columns
     *            колонки для верхнего уровня.
     * @param _relationToHide
     *            скрываемое отношение.
     */
    public PreviewColumnsIterator(List columns, Relation _relationToHide) {
        // fetch is deferred until relationToHide is assigned, because isApplicable and isGoDeep
        // read it.
        super(columns, false);

        relationToHide = _relationToHide;

        fetch();
    }

    @Override
    protected boolean isApplicable(TableColumn column) {
        if (!column.isPreview()) {
            return false;
        }
        if (column.isHide()) {
            return false;
        }
        // A null relation hides nothing; only the preview and hide flags apply.
        if (relationToHide == null) {
            return true;
        }
        return !column.isSameRelation(relationToHide);
    }

    @Override
    protected boolean isGoDeep(TableColumn column) {
        // Columns of the hidden relation are neither returned nor descended into, so the whole
        // subtree is skipped.
        if (relationToHide == null) {
            return true;
        }
        return !column.isSameRelation(relationToHide);
    }
}
