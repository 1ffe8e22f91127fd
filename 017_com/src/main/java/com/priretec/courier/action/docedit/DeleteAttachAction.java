/*
 * Removes every selected attachment from the edited content after a yes/no confirmation. The
 * prompt text comes from Messages, one key for a single selection and another for several.
 * fireModify runs once after all removals, so the document and panel get a single change
 * notification.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.view.docview.attach.AttachInfoTable;
import com.priretec.courier.view.docview.attach.Messages;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

class DeleteAttachAction extends AttachPanelAction
{
    /**
     * Keys into Messages for the single and multiple confirmation prompts.
     */
    private static final String SINGLE_DELETE_ATTACH = "DeleteAttachAction.SINGLE_DELETE_ATTACH";
    private static final String MULTI_DELETE_ATTACH = "DeleteAttachAction.MULTI_DELETE_ATTACH";

    private final AttachInfoTable attachView;

    DeleteAttachAction(IDocActionAccess acc, AttachInfoTable attachView)
    {
        super(acc, "Удалить", "Удалить вложения", "delete.gif");
        this.attachView = attachView;
        // Starts disabled; the panel's enableActions turns it on when a row is selected in an
        // editable document.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e)
    {
        List selectedAttaches = attachView.getSelectedAttaches();

        // An empty selection does nothing and shows no prompt.
        if (!selectedAttaches.isEmpty())
        {
            String  message = selectedAttaches.size() == 1 ? Messages.getString(SINGLE_DELETE_ATTACH) : Messages.getString(MULTI_DELETE_ATTACH);
            int res = JOptionPane.showConfirmDialog(acc.getParentComponent(), message, "Подтверждение", JOptionPane.YES_NO_OPTION);
            if (res == JOptionPane.YES_OPTION)
            {
                Iterator it = selectedAttaches.iterator();
                while (it.hasNext())
                {
                    DocAttach docAttach = (DocAttach)it.next();
                    acc.getDocContent().getAttaches().removeAttach(docAttach);
                }
                fireModify();
            }
        }
    }
}
