package com.priretec.courier.grouping;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Выборка будет всегда пустой, в независимости от дополнительных критериев, но по прежнему определяет ПАПКУ
 */
public class EmptyFolderSelectCriteria extends FolderSelectCriteria
{
    private Folder folder;

    /**
     * Uses the no-argument parent constructor, so no folder condition is added and the folder is
     * kept here instead.
     */
    public EmptyFolderSelectCriteria(Folder folder)
    {
        this.folder = folder;
    }

    /**
     * Returns an empty list, since the selection is always empty.
     */
    public List getDocList() throws Exception
    {
        return new ArrayList();
    }

    public Folder getFolder(){return folder;}

    public int getDocCount() throws Exception{return 0;}

    public DocIterator getDocIDIterator() throws Exception
    {
        return EmptyDocIterator.getInstance();
    }

    public DocIterator getDocIDIterator(boolean useCache)
    throws Exception
    {
        return EmptyDocIterator.getInstance();
    }

    public DocIterator getDocIterator()
    throws Exception
    {
        return EmptyDocIterator.getInstance();
    }

    public boolean isDocApplicable(Doc doc) throws SQLException
    {
        return false;
    }
}
