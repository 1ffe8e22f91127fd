/*
 * Opens the add-attachment dialog for the current document's type on the event thread. When the
 * user confirms, it builds a DocAttach from the dialog data and appends it to the document's
 * attachment list, unless an equal attachment is already there. Dialog state is restored before
 * showing and saved after, under the same key. Any failure is reported in a message box and
 * logged.
 */
package com.priretec.courier.action.handlers.attach;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.docedit.Messages;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.view.docview.attach.AttachInfoTable;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class AddAttachHandler extends Handler {
	private final AttachInfoTable attachInfoTable;
	
	protected AddAttachHandler(IActionAccess acc) {
		super(acc);
		// This constructor leaves docAcc null. execute and isAttachExist read the document through
		// docAcc, so only the two-argument constructor gives them a document to work on.
		docAcc = null;
		attachInfoTable = null;
	}

	public AddAttachHandler(IDocActionAccess acc, AttachInfoTable attachView) {
        super(acc);
        docAcc = acc;
        attachInfoTable = attachView;
	}
	
	private final IDocActionAccess docAcc;

	public void execute() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                	DocType docType = docAcc.getDocContent().getType();
                    Window owner = UITools.getComponentOwner(acc.getParentComponent());
                    AddAttachDlg dlg = new AddAttachDlg(owner, docType,
                    		"com.priretec.courier.view.docview.attach.AddAttachDlg.1", //$NON-NLS-1$
                    		HelpManager.getHelpBroker("HelpSet")); //$NON-NLS-1$

                    dlg.restoreState(docAcc.getStateHolder(), ".AddAttachDlg"); //$NON-NLS-1$
                    // The return status is read right after setVisible returns, so this flow
                    // depends on the dialog blocking until it is closed.
                    dlg.setVisible(true);
                    dlg.saveState(docAcc.getStateHolder(), ".AddAttachDlg"); //$NON-NLS-1$

                    // Only return status RET_OK leads to a new attachment; any other status adds
                    // nothing.
                    if (dlg.getReturnStatus() == AddAttachDlg.RET_OK) {
                        DocAttach newAttach = DocAttach.createDocAttach(dlg.getAttachData());

                        if (!isAttachExist(newAttach)) {
                            docAcc.getDocContent().getAttaches().addAttach(newAttach);
                        }
                    }
                } catch (Exception ex) {
                    // The exception's message is appended to the localized prefix, and the stack
                    // trace then goes to the log.
                    JOptionPane.showMessageDialog(acc.getParentComponent(),
                            Messages.getString("AddAttachAction.AppendError") + ex.getMessage(), //$NON-NLS-1$
                            Messages.getString("Error"), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                    Msg.logStackTrace(ex);
                }
            }
        });
	}

	/**
	 * Проверка вложения на наличие в текущем списке
	 * @param newAttach - новое вложение
	 */
    protected boolean isAttachExist(DocAttach newAttach) {
        boolean result = false;

        // A duplicate is whatever DocAttach equality makes indexOf match. On a match the user is
        // told and true is returned, so execute skips the add. A null document content counts as
        // no duplicate.
        if ((docAcc.getDocContent() != null) &&
                (-1 != docAcc.getDocContent().getAttaches().indexOf(newAttach))) {
            result = true;
            JOptionPane.showMessageDialog(acc.getParentComponent(),
                    Messages.getString("AddAttachAction.ExistError"), //$NON-NLS-1$
                    Messages.getString("Error"), //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
        }

        return result;
    }

}
