/*
 * Wraps core Doc and DocContent objects as Document instances for the external API, keeping one
 * wrapper per saved document id in a cache so repeated lookups can return the same object. find
 * checks that cache first, then the document factory, then a selection by id. makeNewDocument and
 * makeCopy build a core Doc and pass it through makeDocument, so it joins the same cache. Lock and
 * unlock requests are broadcast to registered DocumentLockListener instances, and attribute
 * changes seen by the shared listener start a background thread that records state changes in the
 * document log. close closes the cached wrappers and empties the cache.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.EngineDoc;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.DocumentContent;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.RepositoryDoc;
import com.priretec.courier.ext.oapi.event.DocumentLockEvent;
import com.priretec.courier.ext.oapi.event.DocumentLockListener;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.sml.SMLManageInterface;
import com.priretec.courier.sml.SMLManager;
import com.priretec.sml.interfaces.DocLockedException;
import com.priretec.util.Msg;
import com.priretec.util.SoftHashMap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.event.EventListenerList;

public class RepositoryDocImpl implements RepositoryDoc
{

	private RepositoryImpl repository;

	/**
	 * Cache of wrappers keyed by saved document id; documents with id 0 are never put here.
	 */
	private Map<Integer, Document> cachDocuments;

	/**
	 * Holds class/listener pairs; the fire methods walk it from the end in steps of two.
	 */
	private EventListenerList listenerList = new EventListenerList();

	/**
	 * One listener instance shared by all wrappers that obtain it through
	 * getAttributeChangeListener.
	 */
	private PropertyChangeListener attributeChangeListener = new AttributeChangeListener();

	RepositoryDocImpl(RepositoryImpl repository)
	{
		this.repository = repository;
		cachDocuments = new SoftHashMap();
		// The SML forwarding listener is added only when the SML manager reports it is in use;
		// otherwise lock events reach only listeners added later.
		if (SMLManager.getInstance().isWorkWithSML())
		        addDocumentLockListener(new LockListener());
	}

	public Document find(int docId) throws InternalErrorException
	{
		// Id 0 marks a document that has not been saved, so there is nothing to look up.
		if (docId == 0)
			throw new InternalErrorException(Resources.getString("RepositoryDoc.noFindUnsavedDocument"));

		Document doc = cachDocuments.get(new Integer(docId));
		if (doc == null)
		{
			// On a cache miss the factory is asked for the core document; if it returns null,
			// makeDocument also returns null and the search below is tried.
			doc = makeDocument(DocumentFactory.getInstance().getDocument(docId));
			if(doc == null)
			{
				// Fallback: select by document id and wrap the first hit; if nothing matches, doc
				// stays null and null is returned.
				DefaultSelectCriteria selectCri = new DefaultSelectCriteria();
				selectCri.addSelectCondition(new DocIdSelectCondition(docId));				
    			try 
    			{
    	    		DocIterator iter = selectCri.getDocIDIterator();				
    				if (iter.size() > 0){
    					doc = makeDocument(iter.next());
    				}
    			} catch (InternalErrorException exc) {
    				// InternalErrorException is rethrown unchanged so its message survives; any
    				// other failure is wrapped with the find error message.
    				throw exc;
    			} catch (Exception exc) {
    				throw new InternalErrorException(Resources.getString("RepositoryDoc.findError"), exc);
    			}
    		}
		}
		return doc;
	}

	public Document makeNewDocument(String docType) throws InternalErrorException
	{
		// "New" is the fill rule name used when the caller gives none.
		return makeNewDocument(docType, "New");
	}

	public Document makeNewDocument(String docType, String ruleFill) throws InternalErrorException
	{
		try
		{
			DocType type = Session.getCoreManager().getDocTypeManager().getTypeForSystem(docType);
			Doc doc = new Doc(type);

			// Fill rules run on the fresh content before it is wrapped; setAutoFill discards any
			// failure, so the document is still returned, possibly unfilled.
			setAutoFill(type, doc.getContent(), ruleFill);

			return makeDocument(doc);
		}
		catch (EUnknownDocType e)
		{
			// An unknown type name reaches the caller as InternalErrorException.
			throw new InternalErrorException(e.getMessage(), e);
		}
	}

	public Document makeCopy(Document source) throws InternalErrorException
	{
		try
		{
			// The source must be a DocumentImpl; any other implementation fails the cast, and the
			// catch below wraps that as InternalErrorException.
			Doc sourceDoc = ((DocumentImpl) source).getWrappedDoc();
			Doc doc = DocumentFactory.getInstance().copyDocument(sourceDoc);
			// Attachments are copied onto the new document separately, through an EngineDoc around
			// the copy.
			EngineDoc enginenew = new EngineDoc(doc);
			enginenew.copyAttaches(sourceDoc);
			Document document = makeDocument(doc);

			return document;
		}
		catch (Exception e)
		{
			throw new InternalErrorException(e.getMessage(), e);
		}
	}

	/**
	 * Null in, null out. A saved id with a cached wrapper returns that wrapper and ignores the Doc
	 * passed in: two calls with different Doc objects that both have id 42 return the first
	 * wrapper. Id 0 gets a fresh, uncached wrapper on every call.
	 */
	public Document makeDocument(Doc doc)
	{
		Document result;
		if (doc == null)
			return null;

		int docId = doc.getDBID();
		if (docId == 0)
			result = new DocumentImpl(this, doc);
		else
		{
			Integer idd = new Integer(docId);

			result = cachDocuments.get(idd);

			if (result == null)
			{
				result = new DocumentImpl(this, doc);
				cachDocuments.put(idd, result);
			}
		}

		return result;
	}

	/**
	 * Unlike the Doc overload, a cached wrapper for the same id is closed and replaced, so the
	 * newest content wins. Content with no owning Doc is treated as unsaved (id 0) and wrapped
	 * without caching.
	 */
	public Document makeDocument(DocContent dc)
	{
		Document result;
		if (dc == null)
			return null;

		Doc doc = dc.getOwnedDoc();
		int docId = (doc != null) ? doc.getDBID() : 0;
		if (docId == 0)
			result = new DocumentImpl(this, dc);
		else
		{
			Integer idd = new Integer(docId);

			result = cachDocuments.get(idd);
			if (result != null)
			{
				((DocumentImpl)result).close();
			}
			
			result = new DocumentImpl(this, dc);
			cachDocuments.put(idd, result);
		}

		return result;
	}

	public Doc getWrappedDoc(Document document)
	{
		return ((DocumentImpl) document).getWrappedDoc();
	}

	public DocContent getWrappedContent(Document document)
	{
		// The document's content must be a DocumentContentImpl for this cast to succeed.
		return ((DocumentContentImpl) document.getContent()).getWrappedContent();
	}

	RepositoryImpl getRepository()
	{
		return repository;
	}

	/**
	 * Wrappers made for unsaved documents were never cached, so they are not closed here.
	 */
	public void close()
	{
		for (Iterator it = cachDocuments.values().iterator(); it.hasNext();)
		{
			DocumentImpl doc = (DocumentImpl) it.next();
			if (doc != null)
				doc.close();
		}
		cachDocuments.clear();
	}

	/**
	 * Looks up the fill group for this type and rule name and applies it to the content; any
	 * exception, including a failed group lookup, is dropped.
	 */
	private void setAutoFill(DocType type, DocContent content, String ruleFill)
	{
		try
		{
			FillGroupManager.getInstance().getFillGroup(type, ruleFill).processDoc(content);
		}
		catch (Exception exc)
		{
		}
	}

	public void addDocumentLockListener(DocumentLockListener listener)
	{
		listenerList.add(DocumentLockListener.class, listener);

	}

	public void removeDocumentLockListener(DocumentLockListener listener)
	{
		listenerList.remove(DocumentLockListener.class, listener);
	}

	/**
	 * Listeners run in reverse order of registration; a DocLockedException from one stops the loop
	 * and reaches the caller, so listeners registered before it are not called.
	 */
	public void fireDocumentLock(Document document)
			throws DocLockedException
	{
		DocumentLockEvent event = new DocumentLockEvent(document);
		Object[] listeners = listenerList.getListenerList();
		// Pairs sit at even (class) and odd (listener) slots; with two listeners the array length
		// is 4, so i visits 2 and then 0, newest first.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == DocumentLockListener.class)
			{
				((DocumentLockListener) listeners[i + 1]).documentLock(event);
			}
		}
	}

	/**
	 * Same reverse order as fireDocumentLock, but no checked exception can stop the loop.
	 */
	public void fireDocumentUnlock(Document document)
	{
		DocumentLockEvent event = new DocumentLockEvent(document);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == DocumentLockListener.class)
			{
				((DocumentLockListener) listeners[i + 1]).documentUnlock(event);
			}
		}
	}

	public Doc getWrapped(Document document)
	{
		return ((DocumentImpl) document).getWrappedDoc();
	}

	public DocContent getWrapped(DocumentContent content)
	{
		return ((DocumentContentImpl) content).getWrappedContent();
	}
	
	PropertyChangeListener getAttributeChangeListener()
	{
		return attributeChangeListener;
	} 

	/**
	 * Forwards lock and unlock events to the SML manager captured at construction; a
	 * DocLockedException from lockDocument propagates through fireDocumentLock to its caller.
	 */
	class LockListener implements DocumentLockListener
	{
	    private SMLManageInterface smlManager;

		public LockListener()
		{
		    smlManager = SMLManager.getInstance();
		}

		public void documentLock(DocumentLockEvent event) throws DocLockedException
		{
			Doc doc = (Doc) event.getSource();
		        smlManager.lockDocument(doc);
			
		}

		public void documentUnlock(DocumentLockEvent event)
		{
			Doc doc =  (Doc)event.getSource();
			smlManager.unlockDocument(doc, true);
		}
	}
	
	/**
	 * Reacts only to "state" and "stateReason" changes, and only for saved documents; other
	 * property names and id 0 are ignored. Logging runs on a new thread, so the change
	 * notification returns without waiting for it.
	 */
	class AttributeChangeListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			String propertyName = evt.getPropertyName();
			
			// The event source must be a ContainerAttributesImpl whose document is a DocumentImpl.
			ContainerAttributesImpl attributes = (ContainerAttributesImpl)evt.getSource();
			DocumentImpl document = (DocumentImpl)attributes.getDocument();
			if(document.getId() == 0)
				return;

			Runnable process = null;
			
			if("state".equals(propertyName))
			{
				process = new RegisterState(document.getWrappedDoc());
			} else if("stateReason".equals(propertyName))
			{
				// For a reason change, the reason is read from the document's attributes when the
				// event fires and handed to the task.
				process = new RegisterState(document.getWrappedDoc(), document.getAttributes().getStateReason());
			}
			
			if(process != null)
			{
				Thread thread = new Thread(process);
				thread.start();
			}
		}

	}
	
	/**
	 * Background task that registers a new document state in the log. Any failure is shown as an
	 * alert message and not thrown, since nothing on its own thread would catch it.
	 */
	private class RegisterState implements Runnable 
	{
		private Doc doc;
		private String stateReason;
		RegisterState(Doc doc)
		{
			this.doc = doc;
		}
		
		RegisterState(Doc doc, String stateReason)
		{
			this.doc = doc;
			this.stateReason = stateReason;
		}
		
		public void run() 
		{
			try
			{
				// A null reason, from the one-argument constructor or a null current reason,
				// selects the call without a reason.
				if(stateReason != null)
				{
					Session.getCommonManager().getDocLogManager().registerNewState(doc, stateReason);
				} else
				{
					Session.getCommonManager().getDocLogManager().registerNewState(doc);
				}
			} catch (Exception exc)
			{
				Msg.message(Msg.ALERT, Resources.getString("RepositoryDoc.errorRegisterState"));
			}
			
		}
	}
}
