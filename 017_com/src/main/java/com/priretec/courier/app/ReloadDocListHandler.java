/*
 * Menu handler that reloads the current document list through the access object it was built with.
 */
package com.priretec.courier.app;

import com.priretec.courier.grouping.gatherer.IGatheringAccess;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

public class ReloadDocListHandler extends Handler {
    public ReloadDocListHandler(IActionAccess _acc) {
        super(_acc);
    }

    /**
     * The access must also implement IGatheringAccess, or this cast throws ClassCastException.
     */
    public void execute() {
        ((IGatheringAccess) acc).reloadCurrentDocList();
    }
}
