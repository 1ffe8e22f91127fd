/*
 * Menu handler that archives the documents an action refers to. It uses the selected list when the
 * access offers one, and otherwise the single current document. Errors are logged and shown in a
 * message box instead of being passed on.
 */
package com.priretec.courier.archive.helper;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.archive.process.ArchiveProcess;
import com.priretec.courier.doc.Doc;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.util.List;

public class ArchiveHandler extends Handler {
	public ArchiveHandler(IActionAccess acc) {
		super(acc);
	}

	public void execute() {
		try {
			moveDocs();
		} catch (Exception e) {
			Msg.logStackTrace(e);
			Session.getSession().getLogger().severe(e.getMessage(), e);
			MsgBox.showErrorMessage(e.getMessage(), e);
		}
	}

	private void moveDocs() throws Exception {
		// Multi-document access is tested first, so an access implementing both interfaces
		// archives its selection.
		if (acc instanceof IMultiDocActionAccess) {
			execute(((IMultiDocActionAccess) acc).getSelectedDocs());
		} else if (acc instanceof IDocActionAccess) {
			execute(((IDocActionAccess) acc).getCurrentDoc());
		}
	}

	private void execute(Doc doc) throws Exception {
		// Null documents, or ones that no longer exist, are skipped silently.
		if (doc != null && doc.isExist()) {
			new ArchiveProcess().execute(doc);
		}
	}

	private void execute(List<Doc> listDocs) throws Exception {
		if (listDocs != null && !listDocs.isEmpty()) {
			// The list runs with a null progress indicator, so no progress is shown.
			new ArchiveProcess().execute(new NullProgressIndicator(), listDocs);
		}
	}

}
