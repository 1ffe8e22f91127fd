/*
 * Moves a batch of documents into one target folder, checking each document first and collecting
 * per-document failures instead of aborting. execute(pi, docs) finds the target through
 * getFolderTo and builds one MoveDoc for it. For each document it calls checkDoc, then
 * execute(doc) if the check passed. Subclasses change the destination and the checks by overriding
 * these two methods. The folder manager stays in adjusting mode for the whole loop and is released
 * in finally, even when an exception escapes.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.manager.FolderManager;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.core.Log;

public class MoveToWorkEgrul extends DocListProcess {
	
	public IProgressIndicator pi;
	public List<ProcessResult> docsProcessResult;
	protected Folder folderOut;

	protected MoveDoc mv;
	
	
	/**
	 * Runs the single-document move and records any exception in the shared result list. It relies
	 * on mv, folderOut and docsProcessResult already being set by the batch method.
	 */
	public class ProcessRunnable implements Runnable {
		private Doc doc;
		
		public ProcessRunnable(Doc doc) {
			this.doc = doc;
		}

		public void run() {
			try {
				execute(doc);
			} catch (Exception e) {
				docsProcessResult.add(new ProcessResult(doc, e));
			}
		}

	}
	
	public List<ProcessResult> execute(IProgressIndicator pi, DocIterator docs) throws Exception {
		this.pi = pi;
		docsProcessResult = new ArrayList<ProcessResult>();
		pi.setSize(docs.size());
		
		int count = 0;
		
		folderOut = getFolderTo();
		mv = new MoveDoc(folderOut, false);
		
		Session.getCoreManager().getFolderManager().setValueIsAdjusting(true);
		try {
		
			// Cancellation is checked only between documents, so the document being moved always
			// finishes first.
			while (docs.hasNext() && !pi.isCancelled()) {
				Doc d = docs.next();
				try {
					if (checkDoc(d))
						execute(d);
				} catch (Exception ex) {
					docsProcessResult.add(new ProcessResult(d, ex));
				}
				// Progress advances for every document handled, whether it passed, failed its
				// check or threw.
				pi.setProgress(++count);
			}
		} finally {
			FolderManager folderManager = Session.getCoreManager().getFolderManager();
			folderManager.setValueIsAdjusting(false);
		}
		
		return docsProcessResult;
	}
	
	/**
	 * Records its own failure results, so docsProcessResult must already exist, as it does once
	 * the batch method has started.
	 */
	public boolean checkDoc(Doc doc) throws Exception {
		boolean isError = false;
		// Проверяем статус документа на возможность переноса.
		if (doc.isStateSealed()) {
			docsProcessResult.add(new ProcessResult(doc, 
					new ECheckFailed("Статус документа запрещает перенос !")));
			isError = true;
		}

		return !isError;		
	}
	
	public boolean  execute(Doc doc) throws Exception {
		try {
			mv.execute(doc);
			return true;
		} catch (Exception ex) {
			// The message names the target folder, and the cause's text is appended to the
			// rethrown ECheckFailed so the result list shows both.
			String msg = "Ошибка при переносе документов в папку " + folderOut.getName();
			Log.error(msg, ex);
			throw new ECheckFailed(msg + "!\n"+ex.getMessage(), ex);
		}
	}
	
	public Folder getFolderTo() throws SQLException {
		return Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(
				Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Outgone")).getSubFolder(
						Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Draft"));
	}

}
