/*
 * Menu action handler that asks its access object to refresh document links and shows any
 * SQLException in an error dialog instead of propagating it.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.view.docview.link.ILinkActionAccess;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.sql.SQLException;

public class RefreshLinksHandler
extends Handler
{
    public RefreshLinksHandler(IActionAccess acc)
    {
        super(acc);
    }
    
    public void execute(){
        // The cast requires the access object to implement ILinkActionAccess; otherwise a
        // ClassCastException escapes, since only SQLException is caught here.
        try {
            ((ILinkActionAccess)acc).refreshLinks();
        } catch(SQLException exc) {
            // The error dialog is parented to the access object's component.
            MsgBox.showErrorMessage(
                acc.getParentComponent(),
                "Ошибка при обновлении связей докумета",
                exc);
        }
    }
} // End of class RefreshLinksHandler
