package com.priretec.courier.action.docedit;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.ui.action.IconAction;

/**
 * Base class for the attachment panel actions. Icons are loaded from the image package given here.
 */
abstract class AttachPanelAction extends IconAction
{
    protected final IDocActionAccess acc;

    protected AttachPanelAction(IDocActionAccess acc, String name, String tooltip, String iconFileName)
    {
        super(name, tooltip, "com/priretec/courier/image/", iconFileName);
        this.acc = acc;
    }

    /**
     * Notifies the current document with an ATTACHES_CHANGE event, then tells acc directly when it is a
     * DocEditContentChangeListener (AttachPanel) so its table refreshes. Requires a current
     * document.
     */
    protected void fireModify()
    {
        Doc currentDoc = acc.getCurrentDoc();
        currentDoc.fireDocStateChanged(
            new DocChangeEvent(currentDoc, DocChangeEvent.ATTACHES_CHANGE, currentDoc.isLocked(), true));
        if (acc instanceof DocEditContentChangeListener)
            ((DocEditContentChangeListener)acc).docEditContentChanged(
                new DocContentChangeEvent(acc.getDocContent()));
    }
}
