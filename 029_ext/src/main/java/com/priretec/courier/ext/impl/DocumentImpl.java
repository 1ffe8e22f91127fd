/*
 * Wraps a core Doc for external callers and exposes its fields, tables, destinations, attributes
 * and signatures through the public Document interface. Both constructors fill the content wrapper
 * and then call init. init builds the attribute, destination and signature containers and
 * registers the repository's attribute listener, which close later removes. A modify flag is set
 * by the content change listener, cleared after a successful save and passed to the edit windows.
 * Save and delete run between fireDocumentLock and fireDocumentUnlock on the owning repository,
 * and their failures leave as InternalErrorException.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.ext.oapi.ContainerAttributes;
import com.priretec.courier.ext.oapi.ContainerDestinations;
import com.priretec.courier.ext.oapi.ContainerSignatures;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.DocumentContent;
import com.priretec.courier.ext.oapi.Field;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.tools.Util;
import com.priretec.sml.interfaces.DocLockedException;
import com.priretec.ui.MsgBox;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Реализация-обертка интерфейса Document, используемого внешними приложениями.
 */
public class DocumentImpl implements Document
{
	private RepositoryDocImpl repository;
	private Doc doc;
	private DocumentContentImpl content;
	private ContainerDestinationsImpl destinations;
	private ContainerAttributesImpl attributes;
	private ContainerSignatures signatures;
	private boolean modify;
	// Этот класс будет прослушивать изменения в содержимом документа, которое оборачивает.
	private PropertyChangeListener contentChangeListener = new ContentChangeListener();

	/**
	 * Builds the content wrapper from the Doc alone; init reads repository for the attribute
	 * listener, so it runs only after repository is assigned.
	 */
	DocumentImpl(RepositoryDocImpl repository, Doc doc)
	{
		this.repository = repository;
		this.doc = doc;
		this.content = new DocumentContentImpl(this);
		init();
	}
	
	/**
	 * The wrapped Doc is taken from the content's owner, so the content passed in and the Doc stay
	 * paired.
	 */
	DocumentImpl(RepositoryDocImpl repository, DocContent content)
	{
		this.repository = repository;
		this.doc = content.getOwnedDoc();
		this.content = new DocumentContentImpl(this, content);
		init();
	}
	
	public Field getField(String name)
	{
		return content.getField(name);
	}
	
	public Field field(String name)
	{
		return content.getField(name);
	}
	
	public Table getTable(String name)
	{
		return content.getTable(name);
	}
	
	public Table table(String name)
	{
		return content.getTable(name);
	}
	
	public String getType()
	{
		return doc.getType().getSystemName();
	}

	public String getTypeName()
	{
		return doc.getType().getName();
	}
	
	public int getId()
	{
		return doc.getDBID();
	}
	
	public ContainerDestinations getDestinations()
	{
		return destinations;
	}
	
	/**
	 * Two wrappers match if they are the same object or wrap equal Docs. Any other Document
	 * implementation is matched by database id alone, so two documents that both report id 0
	 * compare equal.
	 */
	public boolean equals(Document otherDocument) {
		if (otherDocument instanceof DocumentImpl) {
			DocumentImpl other = (DocumentImpl) otherDocument;
			return (this == other || doc.equals(other.doc));
		}
		return getId() == otherDocument.getId();
	}
	
	public boolean equals(Object obj) {
		return obj instanceof Document ? 
				this.equals((Document)obj) : 
					super.equals(obj);
	}
	
	/**
	 * A constant hash keeps the hashCode contract for every equality rule above, including the id
	 * comparison with other Document types.
	 */
	public int hashCode() {
		return 0;
	}
	
	public DocumentContent getContent()
	{
		return content;
	}
	
	public ContainerAttributes getAttributes()
	{
		return attributes;
	}
	
	public ContainerSignatures getSignatures()
	{
		return signatures;
	}
	
	/**
	 * The lock is taken before the inner try whose finally unlocks. A DocLockedException from
	 * fireDocumentLock therefore skips the unlock and is wrapped by the outer catch.
	 */
	public void save() throws InternalErrorException
	{
		try
		{
			fireDocumentLock();
			try
			{
				// The id is read before saving because an id of 0 here marks a first save. Default
				// destinations are set only on that first save, and only when none exist.
				int id = getId();
				DocumentFactory.getInstance().saveDocument(doc, false);
				if ((id == 0) && (getDestinations().allDestinations().length == 0))
				{
					getDestinations().setDefault();
				}
				// The flag is cleared only when both the save and any default destinations
				// succeed; an exception leaves it as it was.
				setModify(false);
			}
			catch (Exception exc)
			{
			    throw new InternalErrorException(exc);
			}
			finally
			{
				fireDocumentUnlock();
			}
		}
		catch (DocLockedException exc)
		{
			throw new InternalErrorException(exc);
		}
	}

	/**
	 * Сохраняет только изменения в ссылках, но не частичное 
	 * сохранение документа.
	 */
	public void saveLinks() throws InternalErrorException {
		// A document with id 0 is refused, so links can be saved only for a document already
		// stored.
		if (getId() == 0)
			throw new InternalErrorException(
				"Надо сохранить документ, а не только его связи.");
		getContent().getLinks().save();
	}
	
	/**
	 * Uses the same lock order as save: the unlock in finally runs only after the lock succeeded.
	 * The delete error carries a message, while the lock error is wrapped without one.
	 */
	public void delete() throws InternalErrorException
	{
		try
		{
			fireDocumentLock();
			try
			{
				doc.delete();
			}
			catch (Exception exc)
			{
				throw new InternalErrorException("Ошибка удаления документа.", exc);
			}
			finally
			{
				fireDocumentUnlock();
			}
		}
		catch (DocLockedException exc)
		{
			throw new InternalErrorException(exc);
		}
	}
	
	public void show()
	{
		show(true);
	}
	
	/**
	 * true opens the blocking edit dialog and false a frame. Both receive the top repository's
	 * action access and the current modify flag. Any exception is shown in an error box rather
	 * than thrown.
	 */
	public void show(boolean modal)
	{
		try
		{
			if (modal)
			{
				Util.showEditDocDlg(getRepository().getRepository().getActionAccess(), getWrappedDoc(), isModify());
			}
			else
			{
				Util.showEditDocFrame(getRepository().getRepository().getActionAccess(), getWrappedDoc(), isModify());
			}
		}
		catch (Exception exc)
		{
            String title = Resources.getString("Document.invalidShow");
            MsgBox.showErrorMessage(title, exc);
		}
	}
	
	public boolean isModify()
	{
		return modify;
	}
	
	public void setModify(boolean modify)
	{
		this.modify = modify;
	}
	
	public Doc getWrappedDoc()
	{
		return doc;
	}
	
	RepositoryDocImpl getRepository()
	{
		return repository;
	}
	
	/**
	 * Releases the content, attribute and destination containers, then removes the attribute
	 * listener that init added.
	 */
	void close()
	{
		content.close();
		attributes.close();
		destinations.close();
		attributes.removePropertyListener(repository.getAttributeChangeListener());
	}
	
	void fireDocumentLock() throws DocLockedException
	{
		getRepository().fireDocumentLock(this);
	}
	
	void fireDocumentUnlock()
	{
		getRepository().fireDocumentUnlock(this);
	}
	
	private void init()
	{
		attributes = new ContainerAttributesImpl(this);
		destinations = new ContainerDestinationsImpl(this);
		signatures = new ContainerSignaturesImpl(this);
		attributes.addPropertyListener(repository.getAttributeChangeListener());
	}
	
	/**
	 * The same listener instance is returned on every call, so adding and removing it refer to one
	 * object; any property change it receives marks the document modified.
	 */
	PropertyChangeListener getContentChangeListener()
	{
		return contentChangeListener;
	}
	
	private class ContentChangeListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt) {
			setModify(true);
		}
	}
}
