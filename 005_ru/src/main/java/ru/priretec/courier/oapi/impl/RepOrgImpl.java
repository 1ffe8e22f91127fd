/*
 * Presents one local organization as both a Repository and an Organization, wrapping its root
 * folder once at construction. Most searches call traverse from that root with an anonymous
 * Visitor, which stores a match in args[0] and returns false to stop the walk. getDocuments uses a
 * visitor that fills a set instead. New documents wrap a fresh core Doc and are placed in the
 * given folder, or in a default folder found by system name.
 */
package ru.priretec.courier.oapi.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ru.priretec.courier.oapi.Document;
import ru.priretec.courier.oapi.DocumentType;
import ru.priretec.courier.oapi.Folder;
import ru.priretec.courier.oapi.Organization;
import ru.priretec.courier.oapi.Repository;
import ru.priretec.courier.oapi.Signature;
import ru.priretec.courier.oapi.Visitor;

public class RepOrgImpl implements Repository, Organization
{
	private LocalOrg lo;
	/**
	 * Made once with a null parent, so every folder reached from it builds its path starting from
	 * the root's name.
	 */
	private FolderImpl root;

	public RepOrgImpl(LocalOrg lo)
	{
		this.lo = lo;
		this.root = new FolderImpl(this, null, lo.getRootFolder());
	}

	public String getSystemName()
	{
		return lo.getSystemName();
	}

	public String getCommonName()
	{
		return lo.getName();
	}

	public Repository getRepository()
	{
		return this;
	}

	public boolean traverse(Visitor visitor, boolean visitDocs, Object[] args)
	{
        return getRootFolder().traverse(visitor, visitDocs, args);
	}
	
	/**
	 * Only the root's direct children are searched, matched by folder type. The wrapper is created
	 * with a null parent, so isRootFolder returns true for it and its getPath holds only its own
	 * name.
	 */
	public Folder findFolderByType(String type) throws InternalErrorException
	{
		FolderType ft = null;
		try {
			ft = Session.getCoreManager().getFolderManager()
					.getFolderTypeBySystemName(type);
		} catch (SQLException e) {
			throw new InternalErrorException(
				"An internal error occured while retrieving a FolderType.");
		}
		com.priretec.courier.doc.Folder r = root.getWrappedFolder();
		com.priretec.courier.doc.Folder found = r.getSubFolder(ft);
		Folder folder = null;
		if(found != null)
			folder = new FolderImpl(this, null, found);
		return folder;
	}
	
	/**
	 * Visits that carry only a folder are skipped, and documents are compared with equals. The
	 * result stays null when no folder holds the document.
	 */
	public Folder findFolderByDocument(Document doc)
	{
		final Document dd = doc;
		final Object[] res = new Object[] {null};
		Visitor v = new Visitor() {
			public boolean visit(Folder f, Document d, Object[] args) {
				if(d == null)
					return true;
				if(d.equals(dd))
				{
					args[0] = f;
					return false;
				}
				return true;
			}
		};
		traverse(v, true, res);
		return (Folder) res[0];
	}

	public Folder resolvePath(String path) throws InternalErrorException
	{
		return root.resolvePath(path);
	}

	/**
	 * The HashSet keeps each document once, judged by Document equals and hashCode.
	 */
	public Set<Document> getDocuments()
	{
		final Set<Document> docs = new HashSet<Document>();
		Visitor v = new Visitor() {
			public boolean visit(Folder f, Document d, Object[] args) {
				if(d != null)
					docs.add(d);
				return true;
			}
		};
		traverse(v, true, null);
		return docs;
	}

	public Folder getRootFolder()
	{
		return root;
	}

	/**
	 * Wraps every key in the sign manager's list; the list is not narrowed to this organization.
	 */
	public Set<Signature> getSignatures() throws InternalErrorException
	{
		Set<Signature> keys = new HashSet<Signature>();
		Collection<SignKey> list = null;
		try {
			list = Session.getCoreManager().getSignManager().getSignKeyList();
		} catch (EDBException e) {
			throw new InternalErrorException(
				"An internal error occured while retrieving a SignKeys.");
		}
		Iterator<SignKey> i = list.iterator();
		while(i.hasNext())
		{
			SignKey key = i.next();
			keys.add(new SignatureImpl(key));
		}
		return keys;
	}

	/**
	 * Documents are not visited. The first folder in pre-order whose system name matches wins, and
	 * the root itself is checked. Returns null when there is no match.
	 */
	public Folder findFolderBySystemName(final String systemName)
	{
		final Object[] args = new Object[] {null};
		Visitor v = new Visitor() {
			public boolean visit(Folder f, Document d, Object[] args) {
				if(f.getSystemName().equals(systemName))
				{
					args[0] = f;
					return false;
				}
				return true;
			}
		};
		traverse(v, false, args);
		return (Folder) args[0];
	}

	/**
	 * Returns null when no folder has this system name.
	 */
	public Folder getDefaultFolder()
	{
		return findFolderBySystemName(
			"В редакции");
	}

	/**
	 * A null where falls back to the default folder. placeHere leaves the document unplaced if the
	 * target is a root folder.
	 */
	private Document createDocument(Folder where, DocType dt) throws InternalErrorException
	{
		Document doc = new DocumentImpl(this, new Doc(dt));
		if(where == null)
			where = getDefaultFolder();
		where.placeHere(doc);
		return doc;
	}

	public Document createDocument(DocumentType type) throws InternalErrorException {
		DocType dt = (((DocumentTypeImpl) type).getWrappedDocumentType());
		return createDocument(null, dt);
	}

	public Document createDocument(Folder where, DocumentType type) throws InternalErrorException {
		DocType dt = ((DocumentTypeImpl) type).getWrappedDocumentType();
		return createDocument(where, dt);
	}

	public Organization getOrganization()
	{
		return this;
	}

    /**
     * Two instances are equal when they wrap equal local organizations.
     */
    @Override
    public boolean equals(Object other)
    {
        if(!(other instanceof RepOrgImpl))
            return false;
		return lo.equals(((RepOrgImpl) other).getWrappedLocalOrg());
    }

    @Override
    public int hashCode()
    {
        return lo.hashCode();
    }

	LocalOrg getWrappedLocalOrg()
	{
		return lo;
	}
}
