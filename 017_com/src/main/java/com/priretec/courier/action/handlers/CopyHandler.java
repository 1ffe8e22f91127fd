/*
 * Copies documents, either one at a time into an editor window or as a batch saved in the
 * background. execute sends a multi-selection to CopyWorker under a progress dialog and otherwise
 * copies the current document. When DocumentFactory reports SML on, originals are locked before
 * copying and released afterwards; with it off, no locks are taken. The copyWithAttach flag, set
 * through setCopyWithAttach, decides whether the copy's attachments are replaced by copies of the
 * source's.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.Messages;
import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.FolderContentChangedMessage;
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
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class CopyHandler extends Handler
{
	public static final String TITLE = Messages.getString("CopyHandler.DLG_TITLE");

	private boolean copyWithAttach = false;
	private static final String ERR_MSG = Messages.getString("CopyHandler.ERR_MSG");

	private static final DocumentFactory factory = DocumentFactory.getInstance();

	public CopyHandler(IActionAccess iAcc) {
		super(iAcc);
	}

	public void execute()
	{

		try {
			if (acc instanceof IMultiDocActionAccess) {
				IMultiDocActionAccess macc = (IMultiDocActionAccess)acc;

				if (macc.isMultiSelectedDocs()) {
					multiDocExecute(macc);
				}	else {
					singleDocExecute(macc.getCurrentDoc());
					}
			} else {
				singleDocExecute(((IDocActionAccess)acc).getCurrentDoc());
			}
		}
		catch (Throwable ex) {
			MsgBox.showErrorMessage(acc.getParentComponent(), ERR_MSG, ex);
		}

	}

	protected void setCopyWithAttach(boolean bValue)
	{
		copyWithAttach = bValue;
	}

	/**
	 * The success notice appears only when no errors were collected and the worker reached the end
	 * of its list; a cancelled run shows nothing. It is queued on the event thread with
	 * invokeLater.
	 */
	private void multiDocExecute(IMultiDocActionAccess macc)
	throws Exception
	{
		macc.beginPackedAction();

		List docList = macc.getSelectedDocs();

		try {
			Window owner = UITools.getComponentOwner(macc.getParentComponent());
			ProgressDialog dlg = (owner instanceof Frame)?
										new ProgressDialog((Frame)owner, TITLE, "Операция"):
										new ProgressDialog((Dialog)owner, TITLE, "Операция");

			ProcessResultCollector resultCollector = new ProcessResultCollector(ERR_MSG);

			CopyWorker wrk = new CopyWorker(copyWithAttach, docList, macc.getParentComponent());
			wrk.addProcessListener(resultCollector);

			dlg.runWork(wrk);

			if (resultCollector.hasErrors()) {
				resultCollector.showResults(macc);
			}	else if (wrk.finished) {
				Runnable runnable = new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(macc.getParentComponent(),
											Messages.getString("CopyHandler.DOC_OK_MSG"),
											Messages.getString("Information"),
											JOptionPane.INFORMATION_MESSAGE);
					}
				};
				SwingUtilities.invokeLater(runnable);
			}
		}
		finally {
			macc.endPackedAction();
		}
	}

	/**
	 * lock becomes true only when smlCopy took the lock and returned normally, so finally unlocks
	 * just what this call locked.
	 */
	private void singleDocExecute(Doc doc) throws Exception
	{
		boolean lock = false;

		try
		{
			if (factory.isSMLOn ())
			{
				lock = smlCopy(doc, lock);
			}
			else
			{
				copy(doc);
			}
		} finally {
			if (lock) factory.unlockingOnlyClosedDocument(doc);
		}
	}

	/**
	 * The incoming lock value is overwritten. If copy throws after locking, the document is
	 * unlocked here and the exception rethrown; no value is returned, so the caller's lock stays
	 * false and it does not unlock again. After a failed lock the user may copy anyway.
	 */
	private boolean smlCopy(Doc doc, boolean lock) throws Exception
	{
		DocProcessResult dpResult = factory.lockDocument(doc);
		lock = true;
		if (null == dpResult)
		{
			try {
				copy(doc);
			} catch (Exception e) {
				factory.unlockingOnlyClosedDocument(doc);
				throw e;
			}
		}
		else
		{
			lock = false;
			int iRez = JOptionPane.showConfirmDialog(acc.getParentComponent(),
				Messages.getString("CopyHandler.LOCK_TITLE", new String[] {dpResult.getFailCause().getMessage()}),
				Messages.getString("Notification"),
				JOptionPane.YES_NO_OPTION);
			if (JOptionPane.YES_OPTION == iRez)
			{
				copy(doc);
			}
		}
		return lock;
	}

	private void copy(Doc doc) throws Exception
	{
		// The copy is not saved here; it opens in an editor frame marked modified, with frame
		// state restored from the "DocEditFrame" key.
		Doc newdoc = factory.copyDocument(doc);

		if(copyWithAttach)
		{
			copyAttach(doc, newdoc);
		}

		Window owner = UITools.getComponentOwner(acc.getParentComponent());

		DocEditController controller =  DocEditController.createDocEditFrameController(newdoc, owner);
		controller.setModified(true);
		controller.restoreState(acc.getStateHolder(), "DocEditFrame");
		controller.setVisible(true);
	}

	public static void copyAttach(Doc doc, Doc newdoc) throws Exception
	{

			// The copy's attachments are cleared first and refilled with copies of each source
			// attachment, so a source without attachments leaves the copy with none.
			DocContent dc = newdoc.getContent ();

			dc.clearAttaches();
			for (Iterator it = doc.getContent ().getAttachList().iterator(); it.hasNext(); )
			{
				DocAttach docAttachCopy = ((DocAttach)it.next()).copy();
				dc.addAttach(docAttachCopy);
			}
	}

	static class CopyWorker extends CourierCoreTask {

		private final static String DESCRIPTION = TITLE;

		private Collection docList;

		private Component parent;

		private boolean copyAttach;

		private DocState copyState;

		private volatile boolean finished = false;

		public CopyWorker(boolean withAttach, Collection list, Component theParent)
		{
			this();
			this.docList = list;
			this.parent = theParent;
			copyAttach = withAttach;

		}

		public CopyWorker() {
			super(DESCRIPTION);
		}

		public void run() {
			try {
				if (factory.isSMLOn ())
				{
					List errors = factory.lockingDocumentList(docList);
					if (errors.isEmpty ()) {
						process(indicator);
					}
					else
					{
						int iRez = JOptionPane.showConfirmDialog(parent,
						Messages.getString("CopyHandler.ASK"),
						Messages.getString("Notification"),
						JOptionPane.YES_NO_OPTION);

						if (JOptionPane.YES_OPTION == iRez)
						{
							process(indicator);
						}
						// Lock errors are reported after the user's answer and any processing,
						// whether the answer was yes or no.
						fireTaskErrors(errors);
					}


				}
				else
				{
					process(indicator);
				}
			}
			catch (EUserCancelled euc) {
				Msg.printStackTrace(Msg.DEBUG, euc);
			} catch (Throwable ex) {
				MsgBox.showErrorMessage(parent, ERR_MSG, ex);
			} finally {
				// With SML on, the whole list is unlocked and a FolderContentChangedMessage for
				// the default folder is published even after an error or cancel.
				if (factory.isSMLOn ())
				{
					factory.unlockingOnlyClosedDocumentList(docList);
					SMLManager.getInstance().publishMessage(new FolderContentChangedMessage(Session.getDefaultFolder()));
				}
			}
		}

		private void process(IProgressIndicator pi) throws Exception
		{
			int i = 0;
			if (null != pi) {
				pi.setSize(docList.size());
			}
			Doc newdoc;

			for (Iterator iter = docList.iterator(); iter.hasNext();) {
				Doc doc = (Doc)iter.next();
				newdoc = factory.copyDocument(doc);

				// Cancellation is tested after each copy is made, so the copy for the document
				// being handled at that point is neither saved nor given a state, and finished
				// stays false.
				if (null != pi && pi.isCancelled()) {
					return;
				}
				if(copyAttach) CopyHandler.copyAttach(doc, newdoc);

				newdoc.save();
				// The state with ID 10 is fetched once per worker and reused for every copy.
				if (null==copyState)
					copyState =DocState.getDocStateByID((short)10);
				newdoc.setState(copyState);
				newdoc.setDefaultDestinations();
				factory.registerDocumentInCache(newdoc);

				if (null != pi) {
					pi.setProgress(++i);
				}
			}
			finished = true;

		}
	}
}
