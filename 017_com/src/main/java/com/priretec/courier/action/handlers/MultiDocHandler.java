/*
 * Base class for actions that process one or many documents under a progress dialog. execute
 * gathers the documents from the action access, gets a Worker from the subclass and runs it. It
 * then reports an information message when nothing was recorded, and otherwise a single message or
 * a results frame. The worker locks the documents, processes them in order, and always unlocks
 * them and closes the packed action. Subclasses supply the titles, the messages and processDoc for
 * each document.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.multiaction.DocProcessResultFrame;
import com.priretec.courier.action.multiaction.DocProcessResultShowMessage;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.sml.SMLManager;
import com.priretec.sml.interfaces.DocLockedException;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Utility;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public abstract class MultiDocHandler extends Handler
{
	protected MultiDocHandler(IActionAccess acc) 
	{
		super(acc);
	}

	public void execute()
	{
		try
		{
			List docList = getDocList();
			Window owner = UITools.getComponentOwner(acc.getParentComponent());
			// The single form of titles and messages is used only for exactly one document; zero
			// documents and two or more both use the multi form.
			String progressTilte = docList.size() == 1 ? getProgressTitleSingle() : getProgressTitleMulti();
			ProgressDialog dlg = 
				owner instanceof Frame ? 
					new ProgressDialog((Frame)owner, progressTilte, "Операция") :
					new ProgressDialog((Dialog)owner, progressTilte, "Операция");
			dlg.setProcessedInfo(progressTilte);
			Worker wrk = getWorkerImpl(docList);  
			dlg.runWork(wrk);
			
			// wrk.results holds lock failures and any processing error, and it is read only after
			// runWork returns.
			showResults(wrk.results, docList, owner);
		}
		catch (Throwable ex)
		{
			MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка обработки документов:", ex);
		}
	}
	protected abstract String getProgressTitleMulti();
	protected abstract String getProgressTitleSingle();
	protected abstract String getMessageMulti();
	protected abstract String getMessageSingle();
	protected abstract Worker getWorkerImpl(List docs);
	protected void showResults(List results, List docList, Window owner) throws Exception
	{
		// An empty result list counts as success.
		if ( results.size() == 0 )
		{
			String message = docList.size() == 1 ? getMessageSingle() : getMessageMulti();
			JOptionPane.showMessageDialog(acc.getParentComponent(), message, "Информация", JOptionPane.INFORMATION_MESSAGE);
		} 		
		else
		{
			// For one document only the first result is shown, as a message. For several documents
			// all results go to the frame, which also receives the current folder.
			if (docList.size() == 1)
			{
				DocProcessResultShowMessage.showResultMessage(acc, ((ProcessResult)results.get(0)));
			}
			else
			{
				DocProcessResultFrame resFrame = 
					owner instanceof Frame ?
						new DocProcessResultFrame((Frame)owner, "Ошибки", results, getCurrentFolder())	:			
						new DocProcessResultFrame((Dialog)owner, "Ошибки", results, getCurrentFolder());
				resFrame.restoreState(acc.getStateHolder(), "DocProcessResultFrame");						
				resFrame.setVisible(true);
			}
		}
	}
	protected Folder getCurrentFolder()
	{
		Folder result;
		// Multi-document access gives its current folder; any other access is treated as
		// single-document access, and the folder of its current document is used.
		if ( acc instanceof IMultiDocActionAccess )
			result = ((IMultiDocActionAccess)acc).getCurrentFolder();
		else
			result = ((IDocActionAccess)acc).getCurrentDoc().getFolder();
		return result;
	}
	protected List getDocList()
	{
		List result;
		// Single-document access yields a one-element list holding its DocContent, so the worker
		// has to handle both DocContent and Doc entries.
		if ( acc instanceof IMultiDocActionAccess )
		{
			IMultiDocActionAccess macc = (IMultiDocActionAccess) acc;
			result = macc.getSelectedDocs();	
		}
		else
		{
			result = new ArrayList();
			result.add(((IDocActionAccess)acc).getDocContent());
		}
		return result;
	}
	abstract class Worker implements IPIRunnable
	{
		private List docList;
		private List results = new ArrayList();
		protected Worker(List list) 
		{
			docList = list;
		}
		public void run(IProgressIndicator pi) 
		{
			// Packed actions and list locking are used only when there is more than one document;
			// a single document is locked on its own.
			beginPackedAction(docList.size() == 1);
			// Locking runs before the try block, and its failures are recorded as results but do
			// not stop processing.
			lockDocuments();
			Object nextObject = null;
			try
			{
				pi.setSize(docList.size());
				int i = 0;
				for ( Iterator iter = docList.iterator(); iter.hasNext(); )
				{
					// Cancellation is checked before each document, and progress counts processed
					// documents; cancelling after the second of five leaves progress at 2.
					if ( !pi.isCancelled() )
					{
						nextObject = iter.next();					
						processDoc(nextObject);
						i++;
						pi.setProgress(i);
					}
					else
						break;
				}				
			}
	        catch (Exception ex)
	        {
	            // The first exception stops the loop and is recorded against the document being
	            // processed. That document is null if the failure happens before the first one is
	            // taken.
	            String message = Utility.getStackTraceAsString(ex);
				results.add(new DocProcessResult(getDoc(nextObject),message));
	        }
			finally
			{
				// Unlocking and ending the packed action happen even after an exception, using the
				// same single-document test as at the start.
				unlockDocuments();
				endPackedAction(docList.size() == 1);
			}
		}
		protected abstract void processDoc(Object docObject) throws Exception;
		protected void unlockDocuments()
		{
	        if (docList.size() == 1)
	        {
	        	Object docObject = docList.get(0);
	        	Doc doc = (docObject instanceof DocContent) ?
	        		((DocContent)docObject).getOwnedDoc() : (Doc)docObject; 
	            DocumentFactory.getInstance().unlockingOnlyClosedDocument(doc);
	        } else
	        {
	            DocumentFactory.getInstance().unlockingOnlyClosedDocumentList(docList);
	        }
		}
		protected void lockDocuments()
		{
			Doc doc;
	        if (docList.size() == 1)
	        {
	            Object docObject = docList.get(0);
	        	doc = (docObject instanceof DocContent) ?
		        		((DocContent)docObject).getOwnedDoc() : (Doc)docObject; 
	            try
	            {
	                SMLManager.getInstance().lockDocument(doc);
	            }
	            catch (DocLockedException e)
	            {
	                results.add(new ProcessResult(doc, e.getMessage()));
	            }
	        }
	        else
	        {
	            // List locking returns its failures, which are added to results.
	            results.addAll(SMLManager.getInstance().lockDocumentList(docList));
	        }
			
		}
		/**
		 * Entries may be DocContent or Doc objects; getDoc and getDocContent convert either form,
		 * so processDoc can use whichever it needs.
		 */
		protected Doc getDoc(Object nextObject)
		{
			Doc result;
			if ( nextObject instanceof DocContent )
				result = ((DocContent)nextObject).getOwnedDoc();
			else
				result = (Doc) nextObject;
			return result;
		}
		protected DocContent getDocContent(Object nextObject)
		{
			DocContent result;
			if ( nextObject instanceof DocContent )
				result = (DocContent) nextObject;
			else
				result = ((Doc)nextObject).getContent();
			return result;
		}
		protected void endPackedAction(boolean singleDoc)
		{
			// Packed actions apply only to several documents and only with multi-document access,
			// mirroring beginPackedAction.
			if ( !singleDoc && acc instanceof IMultiDocActionAccess )
			{
				((IMultiDocActionAccess)acc).endPackedAction();
			}
		}
		protected void beginPackedAction(boolean singleDoc)
		{
			if ( !singleDoc && acc instanceof IMultiDocActionAccess )
			{
				((IMultiDocActionAccess)acc).beginPackedAction();
			}
		}
	}
}
