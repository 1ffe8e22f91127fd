/*
 * Wraps core folders as Folder objects, keeping one FolderImpl per saved folder id in a cache so
 * repeated lookups of a folder share one wrapper. The root, default and trash folders come from
 * the default org or the current user's group and pass through makeFolder, and resolvePath walks
 * down from the root. The create path resolves a folder type by name, saves a new core folder and
 * then wraps it. close empties the cache.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.RepositoryFolder;
import com.priretec.courier.ext.tools.Util;
import com.priretec.util.SoftHashtable;

import java.sql.SQLException;

public class RepositoryFolderImpl implements RepositoryFolder
{
    private RepositoryImpl manager;
    /**
     * Keyed by folder database id; folders with id 0 are never stored.
     */
    private SoftHashtable cach;
    
    RepositoryFolderImpl(RepositoryImpl manager)
    {
        this.manager = manager;
        cach = new SoftHashtable();
    }

   
    
	/**
	 * Path resolution is left entirely to getSubfolder on the root folder.
	 */
	public Folder resolvePath(String path) throws Exception
	{
	    
	    return getRootFolder().getSubfolder(path);

	}

	public Folder makeFolder(String folderType, String folderName, String docTitle) throws InternalErrorException
	{
	    return makeFolder(null, folderType, folderName, docTitle);
	    
	}
	/**
	 * The folder is saved before it is wrapped. A null parent, or one that is not a FolderImpl,
	 * leaves the new folder without a parent. Type lookup and save failures become
	 * InternalErrorException.
	 */
	public Folder makeFolder(Folder parent, String folderType, String folderName, String docTitle) throws InternalErrorException
	{
	    Folder subFolder = null;
	    FolderType ft = null;
        try
		{
            ft = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName(folderType);
		}
		catch (SQLException e)
		{
			throw new InternalErrorException("Couldn't obtaine FolderType by name: "+folderType,e);
		}
	    com.priretec.courier.doc.Folder f = new com.priretec.courier.doc.Folder();
	    f.setType(ft);
	    f.setName(folderName);
	    f.setDescription(docTitle);
        if(parent != null && parent instanceof FolderImpl)
        {
        	f.setParentFolder(((FolderImpl)parent).getWrappedFolder());
        }
        try
		{
			Session.getCoreManager().save(f);
		}
		catch (SQLException e)
		{
			throw new InternalErrorException("An internal error occured while saving a folder.",e);
		}
	    subFolder = makeFolder(f);

		return subFolder;
	}

	public Folder getRootFolder() throws Exception
	{
	    LocalOrg org = Util.getDefaultOrg();
		return makeFolder(org.getRootFolder());
	}

    public Folder getDefaultFolder() throws Exception
	{
        User currentUser = Session.getSession().getCurrentUser();
        com.priretec.courier.doc.Folder folder = currentUser.getUserGroup().getDefaultFolder();       
        return makeFolder(folder);
	}

    public Folder getTrashFolder() throws Exception
    {
        User currentUser = Session.getSession().getCurrentUser();
        com.priretec.courier.doc.Folder folder = currentUser.getUserGroup().getTrashFolder();       
        return makeFolder(folder);
	}

    /**
     * Null in, null out. Unsaved folders get a fresh uncached wrapper each time; a saved id reuses
     * the cached wrapper even when a different core object is passed.
     */
    FolderImpl makeFolder(com.priretec.courier.doc.Folder folder)
	{
		FolderImpl impl;
		if(folder == null)
			return null;

		int docId = folder.getDBID();
		if (docId == 0)
			impl = new FolderImpl(this, folder);
		else
		{
			Integer idd = new Integer(docId);
			impl = (FolderImpl)cach.get(idd);

			if (impl == null)
			{
				impl = new FolderImpl(this, folder);
				cach.put(idd, impl);
			}
		}

		return impl;
	}

    public void close()
    {
        cach.clear();
    }
    

    RepositoryImpl getManager()
    {
        return manager;
    }
 
}
