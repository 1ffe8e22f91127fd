/*
 * Kept for callers of the old package: builds the search-package handler with the same access
 * object and forwards execute to it.
 */
package com.priretec.courier.app;

import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

/**
 * @deprecated use {@link com.priretec.courier.search.SearchHandler} instead
 */
@Deprecated
public class SearchHandler extends Handler {
    private com.priretec.courier.search.SearchHandler delegate;
    
    public SearchHandler(IActionAccess acc) {
        super(acc);
        delegate = new com.priretec.courier.search.SearchHandler(acc);
    }

    @Override
    public void execute() {
        delegate.execute();
    }

}
