/*
 * Adds one attachment to the edited content through a dialog built for the content's document
 * type. The dialog's state is restored from and saved back to the state holder under the key
 * AddAttachDlg. A confirmed attachment already in the list is rejected with an error box, and a
 * new one is appended before fireModify notifies the document and refreshes the panel. Any
 * exception along the way is reported in an error message box.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.view.docview.attach.AddAttachDlg;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

class AddAttachAction extends AttachPanelAction
{
    AddAttachAction(IDocActionAccess acc)
    {
        super(acc, "Добавить", "Добавить новое вложение", "add.gif");
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // The dialog is parented to the window holding the parent component; any owner that is
            // not a Frame is cast to Dialog.
            Window owner = UITools.getComponentOwner(acc.getParentComponent());
            AddAttachDlg dlg = (owner instanceof Frame) ?
                new AddAttachDlg((Frame) owner, acc.getDocContent().getType()) :
                new AddAttachDlg((Dialog) owner, acc.getDocContent().getType());
            dlg.restoreState(acc.getStateHolder(), "AddAttachDlg");
            dlg.setVisible(true);
            // Saving runs once setVisible returns, so it stores the state the dialog ended in.
            dlg.saveState(acc.getStateHolder(), "AddAttachDlg");

            // Only return status RET_OK adds the attachment; any other status leaves the content
            // unchanged.
            if (dlg.getReturnStatus() == AddAttachDlg.RET_OK){
                DocAttach newAttach = dlg.getAttach();
                // A null attachment from a confirmed dialog is ignored.
                if (newAttach != null){
                    boolean attachExist = isAttachExist(newAttach);
                    if (!attachExist){
                        acc.getDocContent().getAttaches().addAttach(newAttach);
                        fireModify();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            MsgBox.showErrorMessage(acc.getParentComponent(),
                                    "Ошибка при добавлении вложения:", ex);
        }
    }

    /**
     * Returns true when indexOf finds an equal attachment in the content, showing an error dialog
     * first; with no content it returns false.
     */
    private boolean isAttachExist(DocAttach newAttach) {
        boolean result = false;
        if (acc.getDocContent() != null)
            if (-1 != acc.getDocContent().getAttaches().indexOf(newAttach))
            {
                result = true;
                JOptionPane.showMessageDialog(acc.getParentComponent(), "Такое вложение уже существует!", "Ошибка", JOptionPane.ERROR_MESSAGE);
            }
        return result; 
    }
}
