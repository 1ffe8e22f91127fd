package com.priretec.courier.search.search;

import com.priretec.ui.IReactionContent;
import com.priretec.ui.action.ActionList;

/**
 * Интерфейс общения с компонентой, реагирующей на результаты поиска.
 */
public interface ISearchReactionContent extends IReactionContent {
    /**
     * Возвращает список действий, которые необходимо включить на тулбар.
     * @return список действий
     */
    public ActionList getToolbarActionList();
}
