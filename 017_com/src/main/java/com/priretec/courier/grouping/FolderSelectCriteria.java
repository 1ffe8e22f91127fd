/*
 * Selects documents within a folder and within the user's access rights. It registers a
 * FolderSelectCondition with the inherited condition list. Each query entry point returns an empty
 * result without querying when that condition reports no access. The read-only state and the
 * per-document folder test come from the same condition.
 */
package com.priretec.courier.grouping;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Выборка с учетом папки и прав доступа
 */
public class FolderSelectCriteria extends DefaultSelectCriteria
{
    private FolderSelectCondition folderCondition;

    /**
     * Leaves folderCondition unset. setFolderCondition must be called before any other method
     * here, because they all read it.
     */
    public FolderSelectCriteria()
    {
    }

    public FolderSelectCriteria(Folder folder)
    throws SQLException
    {
        this(folder,User.getCurrentUser());
    }

    public FolderSelectCriteria(Folder folder,User user)
    throws SQLException
    {
        // The ACL is loaded once and handed to the condition, instead of letting the condition
        // load it again.
        FolderACL acl=FolderACL.getFolderACL(Folder.getDBMS(),user);

        folderCondition=new FolderSelectCondition(folder,user,acl);
        addSelectCondition(folderCondition);
    }

    public void setFolderCondition(FolderSelectCondition folderCondition)
    {
        this.folderCondition=folderCondition;
        addSelectCondition(folderCondition);
    }

    public Folder getFolder(){return folderCondition.getFolder();}

    public DocIterator getDocIDIterator(boolean useCache) throws Exception
    {
    // Without access the shared empty iterator is returned and the query never runs. This also
    // keeps appendACLClause from reading a null access control.
    if(!folderCondition.isHasAccess())
        return EmptyDocIterator.getInstance();

    return super.getDocIDIterator(useCache);
    }

    public DocIterator getDocIterator() throws Exception
    {
    if(!folderCondition.isHasAccess())
        return EmptyDocIterator.getInstance();

    return super.getDocIterator();
    }

    public List getDocList() throws Exception
    {
    if(!folderCondition.isHasAccess())
        return new ArrayList<Doc>();

    return super.getDocList();
    }

    public int getDocCount() throws Exception
    {
    if(!folderCondition.isHasAccess())
        return 0;

    return super.getDocCount();
    }

    protected boolean isReadOnly() throws Exception
    {
        return folderCondition.isReadOnly();
    }

    public boolean isDocApplicable(Doc doc) throws SQLException
    {
        // Compares folders only and ignores access rights. It is true when the document's folder
        // equals this folder.
        return getFolder().equals(doc.getFolder());
    }
}
