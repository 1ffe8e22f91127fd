package com.priretec.courier.search.tools;

import com.priretec.ui.action.IActionAccess;

/**
 * Класс выбора документов путем простого поиска подстроки в документах
 */
public class SimpleSearchHandler extends LocalSearchHandler {

    /**
     * Creates a new instance of SimpleSearchHandler
     */
    public SimpleSearchHandler(IActionAccess acc) {
        // All search behaviour comes from LocalSearchHandler.
        super(acc);
    }

}
