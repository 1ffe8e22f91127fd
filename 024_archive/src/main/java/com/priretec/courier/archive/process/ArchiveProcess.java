/*
 * Moves documents into the archive by creating an archive copy of each and then removing it from
 * the model. List and iterator runs open the archive once and set multiply so that single-document
 * calls skip their own open and close. A lone single-document call opens and closes around itself.
 * Before each close, links are restored and document-type and folder access are adjusted.
 */
package com.priretec.courier.archive.process;

import com.priretec.courier.archive.config.Config;
import com.priretec.courier.archive.config.ConfigFactory;
import com.priretec.courier.archive.move.AccessHelper;
import com.priretec.courier.archive.move.HelperUtil;
import com.priretec.courier.archive.move.MoveDocHelper;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.process.DocListProcess;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.List;

public class ArchiveProcess extends DocListProcess {
	/**
	 * Created on the first open and kept afterwards; later opens only reconnect it.
	 */
	private Config config = null;
	// true while a list run keeps the archive open for all its documents
	private boolean multiply = false;

	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
		multiply = true;
		try {
			openAchive();
			try {
				return super.execute(pi, docList);
			} finally {
				closeArchive();
			}
		} finally {
			// Reset in the outer finally, so it is cleared even if opening or closing throws.
			multiply = false;
		}
	}

	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, DocIterator docIterator) throws Exception {
		multiply = true;
		try {
			openAchive();
			try {
				return super.execute(pi, docIterator);
			} finally {
				closeArchive();
			}
		} finally {
			multiply = false;
		}
	}

	public boolean execute(Doc doc) throws Exception {
		try {
			// While multiply is set, the list run owns opening and closing.
			if (!multiply) {
				openAchive();
			}
			moveDoc(doc);
		} finally {
			if (!multiply) {
				closeArchive();
			}
		}
		// Always true; failures surface as exceptions.
		return true;
	}

	protected void openAchive() throws Exception {
		if (config == null) {
			config = new ConfigFactory().openArchive();
		} else {
			if (!config.isOpenConnection()) {
				config.openConnection();
			}
		}
	}

	protected void closeArchive() throws Exception {
		if (config != null) {
			try {
				beforeClose();
			} finally {
				// Runs in finally, so the connection closes even if restoring links or access
				// fails.
				new ConfigFactory().closeArchive(config);
			}
		}
	}

	private void beforeClose() throws Exception {
		HelperUtil util = config.getHelperUtil();
		restoreLinks(util);
		verifyAccess(util);
	}

	private void restoreLinks(HelperUtil util) throws Exception {
		MoveDocHelper moveDocHelper = util.lockMoveDocHelper();
		try {
			moveDocHelper.restoreLinks();
		} finally {
			util.releaseHelper(moveDocHelper);
		}
	}

	private void verifyAccess(HelperUtil util) throws Exception {
		AccessHelper accessHelper = util.lockAccessHelper();
		try {
			accessHelper.changeDocTypeAccess();
			accessHelper.changeFolderAccess();
		} finally {
			util.releaseHelper(accessHelper);
		}
	}

	protected void moveDoc(Doc doc) throws Exception {
		HelperUtil util = config.getHelperUtil();

		MoveDocHelper moveDocHelper = util.lockMoveDocHelper();
		try {
			createArchDoc(moveDocHelper, doc);
			// Removal happens only after creation returns, so a failed copy leaves the document in
			// the model.
			moveDocHelper.removeFromModel(doc);
		} finally {
			util.releaseHelper(moveDocHelper);
		}
	}

	/**
	 * Overridable hook; moveDoc ignores the returned document.
	 */
	protected Doc createArchDoc(MoveDocHelper moveDocHelper, Doc doc) throws Exception {
		return moveDocHelper.createDoc(doc);
	}

	protected Config getConfig() {
		return config;
	}

}
