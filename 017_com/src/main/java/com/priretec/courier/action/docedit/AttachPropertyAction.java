/*
 * Edits the properties of the selected attachment on a copy, so a cancelled or unchanged dialog
 * leaves the content untouched. Only a confirmed dialog whose copy no longer equals the original
 * replaces it. The original is removed and the copy is stored at the row it was selected from,
 * then fireModify notifies the document and the panel. Errors are logged and shown as a generic
 * message.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.view.docview.attach.AttachInfoTable;
import com.priretec.courier.view.docview.attach.AttachPropertyDlg;
import com.priretec.ui.UITools;
import com.priretec.util.Msg;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class AttachPropertyAction extends AttachPanelAction {
	private final AttachInfoTable attachView;

	public AttachPropertyAction(IDocActionAccess acc, AttachInfoTable attachView) {
		super(acc, "Свойства", "Редактировать свойства", "property.gif");
		this.attachView = attachView;
	}

	public void actionPerformed(ActionEvent e) {
		DocAttach dAttach = attachView.getSelectedAttach();
		// The row is read before the dialog opens, so the replacement goes to the row selected
		// when the action started.
		int selectedRow = attachView.getSelectedRow();
		if (null != dAttach) {
			try {
				DocAttach docAttachCopy = dAttach.copy();
				AttachPropertyDlg dlg = createAttachPropDlg(docAttachCopy);

				if (dlg.getReturnStatus() == AttachPropertyDlg.RET_OK && !dAttach
						.equals(docAttachCopy)) {
					DocAttachContent attaches = acc.getDocContent()
							.getAttaches();
					attaches.removeAttach(dAttach);
					attaches.setAttach(selectedRow, docAttachCopy);
					fireModify();
				}
			} catch (Exception ex) {
				Msg.logStackTrace(ex);
				JOptionPane.showMessageDialog(acc.getParentComponent(),
						"Ошибка вложения!", "Ошибка", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Builds the dialog under the parent component's window, as a Frame or else as a Dialog, and
	 * shows it; the caller reads the return status once setVisible returns.
	 */
	private AttachPropertyDlg createAttachPropDlg(DocAttach docAttach) {
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		AttachPropertyDlg dlg =
				(owner instanceof Frame) ? new AttachPropertyDlg((Frame)owner, docAttach) :
											new AttachPropertyDlg((Dialog)owner, docAttach);
		dlg.setVisible(true);
		return dlg;
	}
}
