/*
 * Removes the attachments selected in the table after a yes/no confirmation. The wording of the
 * confirmation depends on whether one row or several rows are selected.
 */
package com.priretec.courier.action.handlers.attach;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.view.docview.attach.AttachInfoTable;
import com.priretec.courier.view.docview.attach.Messages;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

public class DeleteAttachHandler extends Handler {
	private final IDocActionAccess docAcc;

	private final AttachInfoTable attachInfoTable;

	protected DeleteAttachHandler(IActionAccess acc) {
		super(acc);
		docAcc = null;
		attachInfoTable = null;
	}

	public DeleteAttachHandler(IDocActionAccess acc, AttachInfoTable attachView) {
		super(acc);
		docAcc = acc;
		attachInfoTable = attachView;
	}

	public void execute() {

		int[] selectedRows = attachInfoTable.getSelectedRows();

		if ((selectedRows == null) || (selectedRows.length == 0)) {
			return;
		}

		String message = Messages
				.getString(selectedRows.length == 1 ? "DeleteAttachAction.SINGLE_DELETE_ATTACH" //$NON-NLS-1$
						: "DeleteAttachAction.MULTI_DELETE_ATTACH"); //$NON-NLS-1$
		if (!requestConfirmation(UITools.getComponentOwner(acc.getParentComponent()), message)) {
			return;
		}

				DocAttachContent attaches = docAcc.getDocContent().getAttaches();
				// Rows are turned into attachment objects before anything is removed, because
				// removing by index would shift the later rows. For example, with rows 1 and 3
				// selected, deleting row 1 first would move the old row 3 to index 2.
				List<DocAttach> selectedAttaches = new LinkedList<DocAttach>();
		for (int i : selectedRows) {
			selectedAttaches.add(attaches.getAttach(i));
		}

				for (DocAttach attach : selectedAttaches) {
					attaches.removeAttach(attach);
				}
	}

	boolean requestConfirmation(Window owner, String msg) {
        // Only Yes, value 0, confirms. No, or closing the box, returns false.
        return JOptionPane.showConfirmDialog(UITools.getComponentOwner(acc.getParentComponent()), msg,
        		Messages.getString("Confirmation"), JOptionPane.YES_NO_OPTION) == 0; //$NON-NLS-1$
	}	
}
