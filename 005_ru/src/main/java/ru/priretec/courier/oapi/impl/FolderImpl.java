/*
 * Adapts a core store folder to the Folder interface. Each wrapper also holds its owning
 * repository and the wrapper of its parent, so paths and root checks need no store query. Lookups
 * and listings build a new wrapper on every call, so two wrappers for the same folder are matched
 * with equals, which compares the wrapped core folders. Reads and changes go through the session's
 * core managers, and SQL failures are rethrown as InternalErrorException. traverse runs the
 * visitor walk that RepOrgImpl uses for its searches.
 */
package ru.priretec.courier.oapi.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.priretec.courier.oapi.Document;
import ru.priretec.courier.oapi.Folder;
import ru.priretec.courier.oapi.Repository;
import ru.priretec.courier.oapi.Visitor;

public class FolderImpl implements Folder
{
	/**
	 * Parent wrapper. When null, isRootFolder reports true and getPath stops climbing here.
	 */
	private Folder parent;
	private com.priretec.courier.doc.Folder of;
	private Repository rep;

	public FolderImpl(Repository rep, Folder parent, com.priretec.courier.doc.Folder of)
	{
		this.parent = parent;
		this.of = of;
		this.rep = rep;
	}

	public String getSystemName()
	{
		return of.getName();
	}

	public String getTitle()
	{
		return of.getDescription();
	}

	public void setTitle(String title)
	{
		of.setDescription(title);
	}

	public boolean isRootFolder()
	{
		return parent == null;
	}

	/**
	 * Prepends a backslash and each system name while climbing parents, so the path includes the
	 * top folder's name. For example, a root "r" with child "a" gives "\r\a".
	 */
	public String getPath()
	{
		String path = "";
		Folder active = this;
		do
		{
			path = "\\" + active.getSystemName() + path;
			active = active.getParent();
		}
		while(active != null);
		return path;
	}

	public Folder getParent()
	{
		return parent;
	}

	/**
	 * The path is resolved against the organization's root folder, not against this folder. The
	 * returned wrapper takes this folder as its parent, and the result is null when nothing
	 * matches.
	 */
	public Folder resolvePath(String path) throws InternalErrorException
	{
		LocalOrg org = null;
		try {
		org = Session.getCoreManager().getOrgManager()
				.getLocalOrg(of.getLocalOrgId());
		} catch(Exception e)
		{
			throw new InternalErrorException("An internal error occured while retrieving a LocalOrg."); 
		}
		com.priretec.courier.doc.Folder found = org.getRootFolder().getSubFolder(path);
		Folder folder = null;
		if(found != null)
			folder = new FolderImpl(rep, this, found);
		return folder;
	}

	/**
	 * Each child must be a core Folder for the cast to succeed. The new child wrappers have this
	 * folder as parent.
	 */
	public List<Folder> getSubfolders() {
		List<IFolder> folders = of.getSubFolders();
		List<Folder> list = new ArrayList<Folder>();
		for(int i = 0; i < folders.size(); i++)
		{
			com.priretec.courier.doc.Folder found =
				(com.priretec.courier.doc.Folder) folders.get(i);
			Folder f = new FolderImpl(rep, this, found);
			list.add(f);
		}
		return list;
	}

	public int getDocCount() {
		return Session.getCoreManager().getFolderManager().getDocCount(of);
	}
	
	/**
	 * The system name selects a folder type, and the child is then matched by that type rather
	 * than by folder name. Returns null when no child has that type.
	 */
	public Folder findSubfolderBySystemName(String systemName) throws InternalErrorException
	{
		FolderType ft = null;
		try {
			ft = Session.getCoreManager().getFolderManager()
					.getFolderTypeBySystemName(systemName);
		} catch (SQLException e) {
			throw new InternalErrorException("An internal error occured while retrieving a FolderType."); 
		}
		com.priretec.courier.doc.Folder found = of.getSubFolder(ft);
		Folder folder = null;
		if(found != null)
			folder = new FolderImpl(rep, this, found);
		return folder;
	}

	/**
	 * Only FolderImpl instances are accepted, because the wrapped core folder is taken through a
	 * cast.
	 */
	public void addSubfolder(Folder sub) {
		of.addFolder(-1, ((FolderImpl) sub).getWrappedFolder());
	}

	/**
	 * Returns quietly without deleting when the folder has subfolders or documents, or has a
	 * system type. The folder is deleted only when all three checks pass, and a refusal is not
	 * reported to the caller.
	 */
	public void remove() throws InternalErrorException
	{
		if(getSubfolders() != null && getSubfolders().size() != 0)
			return;
		if(getDocCount() != 0)
			return;
		if(isSystem())
			return;
		try {
			Session.getCoreManager().delete(of);
		} catch (SQLException e) {
			throw new InternalErrorException("An internal error occured while removing a Folder."); 
		}
	}

	/**
	 * The type is resolved first so that an unknown type aborts before anything is saved. The
	 * child is added to this folder's list only after its save succeeds.
	 */
	public Folder createSubfolder(
		String type,
		String systemName,
		String title) throws InternalErrorException
	{
		FolderType ft = null;
		try {
			ft = Session.getCoreManager().getFolderManager()
					.getFolderTypeBySystemName(type); 
		} catch (SQLException e) {
			throw new InternalErrorException(
				"Couldn't obtaine FolderType by name: " + type);
		}
		com.priretec.courier.doc.Folder f = new com.priretec.courier.doc.Folder();
		f.setType(ft);
		f.setName(systemName);
		f.setDescription(title);
		f.setParentFolder(this.of);
		try {
			// the keeper writes a folder's fields without its parent; the folder writes its own row
			f.save();
		} catch (SQLException e) {
			throw new InternalErrorException(
				"An internal error occured while saving a folder.");
		}
		this.of.addSubFolder(f);
		return new FolderImpl(rep, this, f);
	}

	/**
	 * Returns null, not an empty list, for a root folder, so callers must check for null as
	 * traverse does.
	 */
	public List<Document> getDocuments() {
		List<Document> list = null;
		if(!isRootFolder())
		{
			Collection<Doc> docs = Session.getCoreManager().getFolderManager()
				.getDocuments(of);
			list = new ArrayList<Document>();
			Iterator<Doc> i = docs.iterator();
			while(i.hasNext())
			{
				Doc doc = i.next();
				Document document = new DocumentImpl(rep, doc);
				list.add(document);
			}
		}
		return list;
	}

	/**
	 * Does nothing on a root folder. The document must be a DocumentImpl, and the move is made on
	 * the wrapped core Doc.
	 */
	public void placeHere(Document doc) throws InternalErrorException
	{
		if(!isRootFolder())
		{
			Doc oDoc = ((DocumentImpl) doc).getWrappedDocument();
			try {
				oDoc.setFolder(getWrappedFolder());
			} catch (SQLException e) {
				throw new InternalErrorException("Couldn't put document to this folder.");
			}
		}
	}

	public void setParent(Folder parent)
	{
		this.parent = parent;
	}

	public String getType()
	{
		return of.getType().getSystemName();
	}

	public boolean isSystem()
	{
		return of.getType().isSystem();
	}

	com.priretec.courier.doc.Folder getWrappedFolder()
	{
		return of;
	}

	/**
	 * Walks depth-first in pre-order: the folder itself with a null document, then its documents,
	 * then each subfolder. A false from the visitor stops the whole walk and is returned up every
	 * level. args is passed through unchanged so a visitor can store results in it.
	 */
	public boolean traverse(Visitor visitor, boolean visitDocs, Object[] args) {
		if(!visitor.visit(this, null, args))
			return false;
		if(visitDocs)
		{
			// A root folder has no document list
			List<Document> docs = getDocuments();
			if(docs != null)
			{
				Iterator<Document> i = docs.iterator();
				while(i.hasNext())
				{
					Document doc = i.next();
					if(!visitor.visit(this, doc, args))
						return false;
				}
			}
		}
		Iterator<Folder> i = getSubfolders().iterator();
		while(i.hasNext())
		{
			Folder f = i.next();
			if(!f.traverse(visitor, visitDocs, args))
				return false;
		}
		return true;
	}

    /**
     * Equality ignores the parent and the repository and compares only the wrapped folders.
     * hashCode uses the folder's database id.
     */
    @Override
    public boolean equals(Object other)
    {
        if(!(other instanceof FolderImpl))
            return false;
		return of.equals(((FolderImpl) other).getWrappedFolder());
    }

    @Override
    public int hashCode()
    {
        return of.getDBID();
    }
}
