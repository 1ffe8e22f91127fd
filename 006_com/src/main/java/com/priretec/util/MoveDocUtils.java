/*
 * Helpers that move documents between folders and gather a head document together with its linked
 * documents, so they can be handled as one group. Every head check goes through
 * isHeadDocByModules, which loads a module-specific IHeadDocUtils by reflection for the current
 * organisation and treats any failure as "head". The list builders keep insertion order and use
 * contains to skip duplicates. Linked documents are taken only when they sit in the same folder as
 * the document they are linked from.
 */
package com.priretec.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.process.MoveDoc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MoveDocUtils
{
    public static void move2Folder(Doc curDoc, Folder folder) throws Exception
    {
        MoveDoc mover = new MoveDoc(folder, false);
        mover.execute(curDoc);
    }

    /**
     * Finds the folder type by system name and takes that subfolder of the current organisation's
     * root folder, then returns the move result, which the Folder overload discards.
     */
    public static boolean move2Folder(Doc doc, String folderTypeString) throws Exception
    {
        FolderType archFolderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName(folderTypeString);
        Folder folder = com.priretec.courier.app.Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(archFolderType);
        MoveDoc mover = new MoveDoc(folder, false);
        return mover.execute(doc);
    }

    public static List<Doc> getDocAndLinkDocList(List<Doc> listDocs) throws Exception
    {
        return MoveDocUtils.getDocAndLinkDocList(listDocs, true);
    }

    public static List<Doc> getDocAndLinkDocList(Doc doc) throws Exception
    {
        List<Doc> listDocs = new ArrayList<Doc>(1);
        listDocs.add(doc);
        return MoveDocUtils.getDocAndLinkDocList(listDocs, true);
    }

    public static List<Doc> getDocAndLinkDocList(Doc doc, boolean isCheckHead) throws Exception
    {
        List<Doc> listDocs = new ArrayList<Doc>(1);
        listDocs.add(doc);
        return MoveDocUtils.getDocAndLinkDocList(listDocs, isCheckHead);
    }

    /**
     * Head documents are always kept, followed by their non-head linked documents from the same
     * folder. Non-head input documents are kept on their own, without their links, only when
     * isCheckHead is false. Example: for input [A head, B non-head] with true, the result is A
     * plus A's same-folder non-head links; with false, B is appended as well.
     */
    public static List<Doc> getDocAndLinkDocList(List<Doc> listDocs, boolean isCheckHead) throws Exception
    {
        List<Doc> docs = new ArrayList<Doc>(1);
        for (Doc doc : listDocs)
        {
            if (!isCheckHead && !MoveDocUtils.isHeadDocByModules(doc.getType().getSystemName()))
            {
                if (!docs.contains(doc))
                {
                    docs.add(doc);
                }
            } else if (MoveDocUtils.isHeadDocByModules(doc.getType().getSystemName()))
            {
                if (!docs.contains(doc))
                {
                    docs.add(doc);
                }
                // Only one level of links is followed, and linked documents that are themselves
                // heads are not added.
                for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc))
                {
                    if (link != null && !MoveDocUtils.isHeadDocByModules(link.getLinkDocType().getSystemName()))
                    {
                        Doc linkDoc = link.getLinkDoc();
                        if (linkDoc != null && linkDoc.getFolder().equals(doc.getFolder())
                                && !docs.contains(linkDoc))
                        {
                            docs.add(linkDoc);
                        }
                    }

                }
            }
        }
        return docs;
    }

    /**
     * Unlike getDocAndLinkDocList, the given document itself is not included, and a linked
     * document must also belong to the same organisation as well as the same folder.
     */
    public static List<Doc> getLinkDocList(Doc doc) throws Exception
    {
        List<Doc> docs = new ArrayList<Doc>(1);
        for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc))
        {
            if (link != null && !MoveDocUtils.isHeadDocByModules(link.getLinkDocType().getSystemName()))
            {
                Doc linkDoc = link.getLinkDoc();
                if (linkDoc != null && linkDoc.getFolder().equals(doc.getFolder())
                        && linkDoc.getOrg().equals(doc.getOrg())
                        && !docs.contains(linkDoc))
                {
                    docs.add(linkDoc);
                }
            }
        }
        return docs;
    }

    public static List<Doc> getHeadDocList(List<Doc> listDocs)
    {
        List<Doc> docs = new ArrayList<Doc>(1);
        for (Doc doc : listDocs)
        {
            if (MoveDocUtils.isHeadDocByModules(doc.getType().getSystemName()) && !docs.contains(doc))
            {
                docs.add(doc);
            }
        }
        return docs;
    }

    /**
     * The class name is the fixed prefix followed by the current organisation's module name, and a
     * new instance is created on each call. Any exception, such as a missing class, a failed cast
     * or an SQLException from isHeadDoc, returns true, so the document is then treated as a head.
     */
    public static boolean isHeadDocByModules(String systemName)
    {
        try
        {
            IHeadDocUtils iHeadDocUtils =
                    (IHeadDocUtils) Class.
                    forName("com.priretec.courier.util.HeadDocUtils" + OrgLoaderService.getInstance().
                    getModuleName(Session.getSession().getCurrentOrg())).newInstance();
            return iHeadDocUtils.isHeadDoc(systemName);
        } catch (Exception e)
        {
            return true;
        }
    }

    /**
     * A null or empty list gives false. Otherwise the method returns true as soon as one document
     * is a head.
     */
    public static boolean isHeadDocInDocList(List<Doc> listDocs)
    {
        if (listDocs == null)
        {
            return false;
        }
        for (Doc doc : listDocs)
        {
            if (isHeadDocByModules(doc.getType().getSystemName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same lookup as move2Folder with the fixed system name Archive, but it only returns the
     * folder and moves nothing.
     */
    public static Folder GetArchFolder() throws SQLException
    {
        return Session.getSession().getCurrentOrg().getRootFolder()
                .getSubFolder(Session.getCoreManager().getFolderManager().
                getFolderTypeBySystemName("Archive"));
    }
}
