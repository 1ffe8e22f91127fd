/*
 * Copies a document and opens the copy in an edit frame marked as modified. The work is queued on
 * the Swing event thread with invokeLater, so execute returns true before the copy exists. Any
 * error is shown in a message box rather than thrown to the caller.
 */
package com.priretec.courier.process;

import com.priretec.courier.Messages;
import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.FrameManager;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.ui.MsgBox;

import javax.swing.SwingUtilities;

public class CopyDocUDC extends DocProcess {

	public boolean execute(final Doc doc) throws Exception {

		Runnable runnable = new Runnable() {
			public void run() {
				try {

					Doc newdoc = DocumentFactory.getInstance().copyDocument(doc, true);

					DocEditController controller = FrameManager.getInstance().createDocEditFrameController(CopyDocUDC.this.getRule().getActionAccess(), newdoc);
					controller.setModified(true);
					controller.restoreState(CopyDocUDC.this.getRule().getActionAccess().getStateHolder(), "DocEditFrame");
					controller.setVisible(true);

				} catch (Exception ex) {
					MsgBox.showErrorMessage(CopyDocUDC.this.getRule().getActionAccess().getParentComponent(), Messages.getString("CopyHandler.ERR_MSG"), ex);
				}
			}
		};

		SwingUtilities.invokeLater(runnable);

		return true;
	}

}
