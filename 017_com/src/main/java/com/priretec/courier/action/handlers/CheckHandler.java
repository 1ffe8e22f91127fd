/*
 * Runs document checks from a menu action and records each outcome as the document's checked flag
 * plus a history event. execute sends a multi-selection to a background CheckWorker under a
 * progress dialog, and any other case to a single-document path on the current document. Both
 * paths lock documents through DocumentFactory and release them in finally blocks. checkDoc picks
 * the check group by document type, and setChecked writes the flag and history record that both
 * paths share. Any throwable that escapes either path is shown in an error box titled ERROR_TITLE.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.Messages;
import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.action.multiaction.DocProcessResultShowMessage;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class CheckHandler extends Handler
{
	public static final String TITLE = Messages.getString("CheckHandler.TITLE");
	private static final String INFO = Messages.getString("Information");
	private static final String ERROR_TITLE = Messages.getString("CheckHandler.ERROR");

	public CheckHandler(IActionAccess iAcc) {
		super(iAcc);
	}

	public void execute()
	{

		try {
			if (acc instanceof IMultiDocActionAccess) {
				IMultiDocActionAccess macc = (IMultiDocActionAccess)acc;

				if (macc.isMultiSelectedDocs()) {
					multiDocExecute(macc);
				}
				else {
					singleDocExecute(macc);
					}
			}
			else {
				singleDocExecute((IDocActionAccess)acc);
			}
		}
		catch (Throwable ex) {
			MsgBox.showErrorMessage(acc.getParentComponent(), ERROR_TITLE, ex);
		}

	}

	/**
	 * beginPackedAction and endPackedAction bracket the whole batch, the end call sitting in
	 * finally so it runs even if the dialog or worker throws. The worker gets the progress dialog
	 * as its parent, so its questions and errors appear over that dialog.
	 */
	private void multiDocExecute(IMultiDocActionAccess acc) throws Exception
	{
		acc.beginPackedAction();

		List docList = acc.getSelectedDocs();

		try {
			Window owner = UITools.getComponentOwner(acc.getParentComponent());
			ProgressDialog dlg = (owner instanceof Frame)?
										new ProgressDialog((Frame)owner, TITLE, "Операция"):
										new ProgressDialog((Dialog)owner, TITLE, "Операция");

			ProcessResultCollector resultCollector = new ProcessResultCollector(ERROR_TITLE);

			CheckWorker wrk = new CheckWorker(dlg, docList);
			wrk.addProcessListener(resultCollector);

			dlg.runWork(wrk);

			if (resultCollector.hasErrors()) {
				resultCollector.showResults(acc);
			}
			else {
				JOptionPane.showMessageDialog(acc.getParentComponent(), Messages.getString("CheckHandler.DOCS_OK"), INFO, JOptionPane.INFORMATION_MESSAGE);
			}
		}
		finally {
			acc.endPackedAction();
		}

	}

	private void singleDocExecute(IDocActionAccess docActionAccess)
	throws Exception
	{
		// Stays true unless the check reports errors, so a document with only non-error findings
		// is still marked checked.
		boolean checkValue = true;

		Doc theDoc = docActionAccess.getCurrentDoc();
		boolean lock = false;

		try
		{
			try
			{
				// A null result means the lock was taken. A non-null one carries the failure
				// reason, which is shown before returning with lock reset, so finally does not
				// unlock it; the early return also skips setChecked.
				DocProcessResult dpResult = DocumentFactory.getInstance().lockDocument(theDoc);
				lock = true;
				if (null != dpResult)
				{
					JOptionPane.showMessageDialog(docActionAccess.getParentComponent(),
					new StringBuffer(dpResult.getFailCause().getMessage()).append(" !\n").toString(),
					Messages.getString("Notification"), JOptionPane.INFORMATION_MESSAGE);
					lock = false;
					return;
				}

				ProcessResult result = checkDoc(docActionAccess.getDocContent());

				// Example: a result that is not a success but has no errors shows its messages,
				// keeps checkValue true and then also shows the DOC_OK notice; with errors,
				// checkValue becomes false and no OK notice follows.
				if (!result.isSuccess())
				{
					checkValue = !result.hasError();
					DocProcessResultShowMessage.showResultMessage(docActionAccess, result);
				}

				if (!result.hasError()) {
					JOptionPane.showMessageDialog(docActionAccess.getParentComponent(),
					Messages.getString("CheckHandler.DOC_OK"),
					INFO,
					JOptionPane.INFORMATION_MESSAGE);
				}
			}
			catch (FileNotFoundException ex) {
				JOptionPane.showMessageDialog(docActionAccess.getParentComponent(),
						Messages.getString("CheckHandler.NO_CHECK"),
						INFO,
						JOptionPane.INFORMATION_MESSAGE);
				//тут надо проверять ошибку и выставлять checked=false!
			}

			// The flag is written only when the access reports its content as actual; otherwise
			// results are shown but nothing is recorded.
			if (docActionAccess.isContentActual()) {
				setChecked(docActionAccess.getCurrentDoc(), checkValue);
			}
		}
		finally
		{
			if (lock) {
				DocumentFactory.getInstance().unlockingOnlyClosedDocument(theDoc);
			}
		}
	}

	public static DocProcessResult checkDoc(DocContent dc)
	throws Exception
	{
		return CheckGroup.getCheckGroup(dc.getType()).checkDoc(dc);
	}

	/**
	 * Each call both sets the flag and appends a CHECK_DOC history record whose detail is "true"
	 * or "false".
	 */
	public static void setChecked(Doc doc, boolean checkValue)
	throws Exception
	{
		doc.setChecked(checkValue);
		EventsHistory.addDocHistoryRecord(doc, EventType.CHECK_DOC, String.valueOf(checkValue), "");
	}

	private static class CheckWorker extends CourierCoreTask
	{
		private Component parent;
		private Collection docList;

		public CheckWorker()
		{
			super(TITLE);
		}

		public CheckWorker(Component parentComp, Collection docs)
		{
			this();
			parent = parentComp;
			docList = docs;
		}

		public void run()
		{
			try {
				// Documents that could not be locked come back as an error list, which is reported
				// before the user chooses whether to check the whole collection anyway; answering
				// no checks nothing. The finally block releases the list in every case.
				List errorList = DocumentFactory.getInstance().lockingDocumentList(docList);
				if (!errorList.isEmpty()) {
					fireTaskErrors(errorList);

					//часть документов не заблокирована, спросить, продолжать ли
					int iRez = JOptionPane.showConfirmDialog(parent, Messages.getString("CheckHandler.ASK"),
						Messages.getString("Notification"), JOptionPane.YES_NO_OPTION);



					if (JOptionPane.YES_OPTION == iRez) {
						process(indicator, docList);
					}
				}
				else {
					process(indicator, docList);
				}
			}
			catch (EUserCancelled euc) {
				Msg.printStackTrace(Msg.DEBUG, euc);
			} catch (Throwable ex) {
				MsgBox.showErrorMessage(parent, ERROR_TITLE, ex);
			} finally {
				DocumentFactory.getInstance().unlockingOnlyClosedDocumentList(docList);
			}
		}

		private void process(IProgressIndicator pi, Collection docs) throws Exception
		{
			int i = 0;
			if (null != pi) {
				pi.setSize(docs.size());
			}
			boolean checkValue;
			// Cancellation is tested before each document. Example: three documents give
			// setSize(3) and progress 1, 2, 3; cancelling after the second leaves the third with
			// its old flag.
			for (Iterator iter = docs.iterator(); iter.hasNext() && (null == pi || !pi.isCancelled());)
			{
				Doc doc = (Doc)iter.next();
				checkValue = true;
				try {
					DocProcessResult result = CheckHandler.checkDoc(doc.getContent());
					if (!result.isSuccess()) {
						fireTaskError(result);
						checkValue = false;
					}
				}
				catch (FileNotFoundException ex) {
					// As in the single-document path, a FileNotFoundException still marks the
					// document checked.
					checkValue = true;
				}

				CheckHandler.setChecked(doc, checkValue);

				if (null != pi) {
					pi.setProgress(++i);
				}
			}
		}
	}
}
