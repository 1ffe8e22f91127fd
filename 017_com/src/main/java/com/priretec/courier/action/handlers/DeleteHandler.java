/*
 * Action handler that deletes documents by passing its multi-document action access to
 * MoveImpl.deleteDocs when executed.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.MoveImpl;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

public class DeleteHandler extends Handler {

    public DeleteHandler(IActionAccess _acc) {
        super(_acc);
        // The cast requires the given access to implement IMultiDocActionAccess; any other access
        // fails here with ClassCastException.
        dacc = (IMultiDocActionAccess)_acc;
    }

    public void execute() {
        MoveImpl.deleteDocs(dacc);
    }

    private IMultiDocActionAccess dacc;
}
