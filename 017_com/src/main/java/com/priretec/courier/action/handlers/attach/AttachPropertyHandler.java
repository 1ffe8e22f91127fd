/*
 * Shows the property dialog for the selected attachment on the event thread, working on a copy so
 * that a cancelled dialog leaves the document untouched. After OK, a Text attachment gets only its
 * file name and comment copied back in place. Any other kind is replaced in the list by the edited
 * copy at the selected row. Failures are logged and reported in a generic error box.
 */
package com.priretec.courier.action.handlers.attach;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.docedit.Messages;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachTypes;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.view.docview.attach.AttachInfoTable;
import com.priretec.courier.view.docview.attach.AttachPropertyDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class AttachPropertyHandler extends Handler {
	private final IDocActionAccess docAcc;
	private final AttachInfoTable attachInfoTable;

	protected AttachPropertyHandler(IActionAccess acc) {
		super(acc);
		this.docAcc = null;
		attachInfoTable = null;
	}
	
    public AttachPropertyHandler(IDocActionAccess acc, AttachInfoTable attachView) {
        super(acc);
        docAcc = acc;
        attachInfoTable = attachView;
	}

	public void execute() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
            	DocAttach docAttach = attachInfoTable.getSelectedAttach();
                if (docAttach != null) {
                    try {
                        Window owner = UITools.getComponentOwner(acc.getParentComponent());
                        DocAttach newDocAttach = docAttach.copy();
                        // The dialog needs a Frame or Dialog owner, so any owner that is not a
                        // Frame is cast to Dialog.
                        AttachPropertyDlg dlg = (owner instanceof Frame)
                            ? new AttachPropertyDlg((Frame) owner, newDocAttach)
                            : new AttachPropertyDlg((Dialog) owner, newDocAttach);

                        dlg.restoreState(acc.getStateHolder(), ".AttachPropertyDlg"); //$NON-NLS-1$
                        dlg.setVisible(true);
                        dlg.saveState(acc.getStateHolder(), ".AttachPropertyDlg"); //$NON-NLS-1$

                        // OK has saved the dialog's panel into the copy.
                        if (dlg.getReturnStatus() == AttachPropertyDlg.RET_OK) {
                        	// Reached only on RET_OK, so a cancelled or closed dialog leaves both
                        	// the list and the original unchanged.
                        	DocAttachContent attaches = docAcc.getDocContent().getAttaches();
                            changeDocAttach(attaches, docAttach, newDocAttach);
                        }
                    } catch (Exception ex) {
                        Msg.logStackTrace(ex);
                        JOptionPane.showMessageDialog(acc.getParentComponent(),
                                Messages.getString("AttachPropertyAction.PropertyError"), //$NON-NLS-1$
                                Messages.getString("Error"), //$NON-NLS-1$
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }

            private void changeDocAttach(DocAttachContent attaches,
                    DocAttach docAttach, DocAttach newDocAttach) {
                // The row is read before removeAttach alters the list, so the copy goes back to
                // the row where the original was selected.
                int selectedRow = attachInfoTable.getSelectedRow();
                String name = docAttach.getAttachType().getSystemName();
                // Text attachments keep their object identity, and only FileName and Comment are
                // copied over. Any other edits made to the copy are dropped for them.
                if (AttachTypes.Text.name().equals(name)) {
                    AttachParams[] params = new AttachParams[] {AttachParams.FileName, AttachParams.Comment};
                    for (AttachParams param : params) {
                        Object value = newDocAttach.getData().getParam(param);
                        docAttach.getData().setParam(param, value);
                    }
                } else {
                    // For other kinds, the original object leaves the list and the edited copy
                    // takes its row.
                    attaches.removeAttach(docAttach);
                    attaches.setAttach(selectedRow, newDocAttach);
                }
            }
        });
	}

}
