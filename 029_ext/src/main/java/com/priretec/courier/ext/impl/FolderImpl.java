/*
 * Wraps a core folder for external callers and hands out new wrappers for parents and subfolders
 * through the owning folder repository, and for documents through the document repository. Names,
 * types and tree links are read from the wrapped folder. Counts, document lists, saves, deletes
 * and type lookups go through the session's core manager. Database errors are rethrown as
 * InternalErrorException.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.InternalErrorException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Реализация папки для внешних приложений.
 */
public class FolderImpl implements Folder
{
    private RepositoryFolderImpl repository;
    private com.priretec.courier.doc.Folder folder;

    FolderImpl(RepositoryFolderImpl repository, com.priretec.courier.doc.Folder of)
    {
        this.repository = repository;
        folder = of;
    }

    public String getName()
    {
        return folder.getName();
    }

    public String getTitle()
    {
        return folder.getDescription();
    }

    /**
     * Walks parent links up to the root and prepends each name, adding a backslash once the path
     * is non-empty, so folder b under root a yields a\b.
     */
    public String getPath()
    {
        StringBuffer path = new StringBuffer();
        Folder active = this;
        while (active != null) {
            if (path.length() > 0) {
                path.insert(0, "\\");
            }
            path.insert(0, active.getName());
            active = active.getParent();
        }
        return path.toString();
    }

    public String getType()
    {
        return folder.getType().getSystemName();
    }

    /**
     * A new wrapper is made through the repository on each call; null means this folder is a root.
     */
    public Folder getParent()
    {
        com.priretec.courier.doc.Folder parent = (com.priretec.courier.doc.Folder) folder.getParentFolder();

        return parent != null ? repository.makeFolder(parent) : null;
    }

    /**
     * Returns without saving when the parent is unchanged. Otherwise the wrapped folder is
     * reparented and saved at once; a non-null parent must be a FolderImpl because of the cast.
     */
    public void setParent(Folder parent) throws InternalErrorException {
        Folder thisParent = getParent();
        if ((parent == null && thisParent == null) || 
            (parent != null && parent.equals(thisParent))) return;
        folder.setParentFolder((parent != null) ? ((FolderImpl)parent).getWrappedFolder() : null);
        try {
            Session.getCoreManager().save(folder);
        } catch (SQLException e) {
            throw new InternalErrorException("An internal error occured while saving a folder.");
        }
    }
    
    /**
     * Unlike findSubfolderByType, the lookup result is handed to makeFolder without a null check.
     */
    public Folder getSubfolder(String path)
    {
        return repository.makeFolder(folder.getSubFolder(path));
    }
    
    /**
     * Resolves the folder type by system name and then the subfolder of that type. Any failure at
     * either step becomes InternalErrorException.
     */
    public Folder getSubfolderType(String type) throws InternalErrorException
    {
        try
        {
            return repository.makeFolder(folder.getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName(type)));
        }
        catch (Exception exc)
        {
            throw new InternalErrorException("Ошибка поиска папки.", exc);
        }
    }

    /**
     * Each core subfolder is wrapped in order, and a new list is built on each call.
     */
    public List<Folder> getSubfolders()
    {
        List<?> folders = folder.getSubFolders();
        List<Folder> list = new ArrayList<Folder>();
        for (int i=0; i<folders.size(); i++) {
            com.priretec.courier.doc.Folder found = (com.priretec.courier.doc.Folder)folders.get(i);
            Folder f = repository.makeFolder(found);
            list.add(f);
        }
        return list;
    }
    
    public void addSubfolder(Folder sub) {
        // The subfolder must be a FolderImpl, and -1 is the position argument to the core
        // addFolder. Nothing is saved here, unlike in setParent.
        folder.addFolder(-1, ((FolderImpl)sub).getWrappedFolder());
    }
    
    /**
     * Any folder type other than Default counts as system.
     */
    public boolean isSystem() {
        return !getType().equals("Default");
    }

    public boolean isRootFolder() {
        return folder.getParentFolder() == null;
    }
    
    public int getCountDoc() {
        return Session.getCoreManager().getFolderManager().getDocCount(folder);
    }
    
    /**
     * Each core document from the folder manager is wrapped by the document repository obtained
     * through the manager.
     */
    @SuppressWarnings("unchecked")
    public Collection<Document> getDocs() {
        Collection<Doc> docs = Session.getCoreManager().getFolderManager().getDocuments(folder);
        Collection<Document> result = new ArrayList<Document>();
        RepositoryDocImpl repositoryDoc = (RepositoryDocImpl) repository.getManager().getDocs();
        for (Iterator it = docs.iterator(); it.hasNext();) {
            Document doc = repositoryDoc.makeDocument((Doc)it.next());
            result.add(doc);
        }
        return result;
    }
    
    /**
     * Deletes only an empty, non-system folder. Otherwise the call returns without any change or
     * error.
     */
    public void remove() throws InternalErrorException {
        List<Folder> childs = getSubfolders();
        if (childs.size() == 0 && getCountDoc() == 0 && !isSystem()) {
            try {
                Session.getCoreManager().delete(folder);
            } catch (SQLException e) {
                throw new InternalErrorException("An internal error occured " +
                    "while removing a Folder.", e);
            }
        }
    }

    public Folder findSubfolderByType(String type)
            throws InternalErrorException {
        // The type found by the lookup is passed as is to getSubFolder, and a null result gives
        // null instead of a wrapper.
        FolderType ft = null;
        try {
            ft = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName(type);
        } catch (SQLException e) {
            throw new InternalErrorException("An internal error occured " +
                    "while retrieving a FolderType.", e);
        }
        com.priretec.courier.doc.Folder found = folder.getSubFolder(ft);
        return (found != null) ? repository.makeFolder(found) : null;
    }

    /**
     * Maps the folder's local org id to that org's system name; any failure becomes
     * InternalErrorException.
     */
    public String getOrg() throws InternalErrorException {
        try {
            return Session.getCoreManager().getOrgManager().getLocalOrg(
                folder.getLocalOrgId()).getSystemName();
        } catch (Exception e) {
            throw new InternalErrorException("An internal error occured " +
                "while retrieving LocalOrg.", e);
        }
    }

    /**
     * Equality is that of the wrapped core folders; the argument is cast to FolderImpl.
     */
    public boolean equals(Folder otherFolder) {
        return folder.equals(((FolderImpl)otherFolder).getWrappedFolder());
    }

    public com.priretec.courier.doc.Folder getWrappedFolder()
    {
        return folder;
    }
}
