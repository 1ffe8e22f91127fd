/*
 * Entry point of the external repository API. It owns one document repository and one folder
 * repository, both created in init with a back reference to this object, and it records the
 * session's current org at construction. User lookups return a new wrapper on each call, and each
 * getSearch call returns a new search object. close closes both owned repositories.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.ext.impl.search.SearchImpl;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.oapi.RepositoryDoc;
import com.priretec.courier.ext.oapi.RepositoryFolder;
import com.priretec.courier.ext.oapi.User;
import com.priretec.courier.ext.oapi.search.SearchCondition;
import com.priretec.ui.action.IActionAccess;

import java.sql.SQLException;

public class RepositoryImpl implements Repository
{
    private RepositoryDocImpl documents;
    private RepositoryFolderImpl folders;
    private LocalOrg currentOrg;
    private IActionAccess actionAccess;
    
    RepositoryImpl()
    {
        init();
    }

    public RepositoryDoc getDocs()
    {
        return documents;
    }

    public RepositoryFolder getFolders()
    {
        return folders;
    }

    public SearchCondition getSearch() 
    {
        return new SearchImpl(this);
    }

    public User getCurrentUser()
    {
        return new UserImpl(Session.getSession().getCurrentUser()); 
    }
    
    
    /**
     * SQL failures from the user lookup are rethrown as InternalErrorException with the same
     * message.
     */
    public User getUserByLogin(String systemName) throws InternalErrorException
    {
        try
		{
			return  new UserImpl(Session.getCoreManager().getUserManager().getUserBySystemName(systemName));
		}
		catch (SQLException e)
		{
			throw new InternalErrorException(e.getMessage(), e);
		}
    }
    
    /**
     * Uses the org captured in init or set later through setCurrentOrg; it is not re-read from the
     * session.
     */
    public String getOrg()
    {
        return getCurrentOrg().getSystemName();
    }
 
    public void close()
    {
        documents.close();
        folders.close();
    }
    
    LocalOrg getCurrentOrg()
    {
        return currentOrg;
        
    }
    
    void setCurrentOrg(LocalOrg org)
    {
        currentOrg = org;
    }
    
    void setActionAccess(IActionAccess acc)
    {
        actionAccess = acc;
    }

    IActionAccess getActionAccess()
    {
        return actionAccess;
    }

    private void init()
    {
        documents = new RepositoryDocImpl(this);
        folders = new RepositoryFolderImpl(this);
        
        currentOrg =  Session.getSession().getCurrentOrg();
    }
}
