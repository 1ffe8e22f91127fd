/*
 * Menu handler that saves the current document through the edit access.
 */
package com.priretec.courier.action.docedit;

import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;


public class SaveHandler extends Handler {
    public SaveHandler(IActionAccess _acc) {
        super(_acc);
    }
    /**
     * The cast requires the inherited acc to implement IEditActionAccess, otherwise it throws
     * ClassCastException.
     */
    public void execute() {
        ((IEditActionAccess)acc).saveDoc();
    }
}
