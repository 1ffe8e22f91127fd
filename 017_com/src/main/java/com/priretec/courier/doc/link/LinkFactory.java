/*
 * Reads, saves and deletes document links through named prepared statements on the system
 * database, then announces link changes for the documents at both ends. The write paths
 * (saveLinks, restoreLinks) gather affected document IDs into a HashSet, so each ID appears once
 * per call, and then hand them to fireChangeLinkedDocuments. For each ID, a Doc returned by
 * DocumentFactory gets its link list reloaded and its events raised. When the factory returns
 * null, the document's link flag is recomputed in the database instead, and an SML message is
 * published if SML is enabled. Reads hold lockConnection/releaseConnection, while writes run
 * inside openTransaction/commitTransaction/closeTransaction.
 */
package com.priretec.courier.doc.link;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownLinkType;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.DocContentChangedMessage;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Отвечает за получение списка вложенных документов и
 * за генерацию событий.
 */
public class LinkFactory
{
    /**
     * The DBMS is shared by every method of this instance and is fetched when the factory is
     * constructed.
     */
    private final DBMS db = DBMS.getSystemDBMS();

    /**
     * Возвратить новый экземпляр
     *
     * @return LinkFactory
     */
    public static LinkFactory getInstance()
    {
        // No caching: every call builds a separate factory.
        return new LinkFactory();
    }

    /**
     * Конструктор
     */
    LinkFactory()
    {
        super();
    }

    /**
     * Список связей указаного документа
     *
     * @param doc Документ
     * @return List (Link)
     * @throws SQLException
     */
    public List getLinks(Doc doc) throws SQLException
    {
        List list = new ArrayList();

        // A null document or one with DBID 0 gets an empty, mutable list and no database access.
        if (doc == null || doc.getDBID() == 0)
        {
            return list;
        }

        db.lockConnection();
        try
        {
            // The same ID is bound to both parameters of "Link.getLinks"; presentLinksInDocument
            // runs this same query.
            PreparedStatement stmt = db.getStatement("Link.getLinks");
            try
            {
                stmt.setInt(1, doc.getDBID());
                stmt.setInt(2, doc.getDBID());
                ResultSet rs = stmt.executeQuery();

                try
                {
                    while (rs.next())
                    {
                        try
                        {
                            // A row whose link type is unknown throws EUnknownLinkType and is
                            // dropped, so the list can be shorter than the result set.
                            list.add(new Link(doc, rs));
                        }
                        catch (EUnknownLinkType exc)
                        {
                            // связи неизвестного типа пропускаются
                        }
                    }
                }
                finally
                {
                    rs.close();
                }
            }
            finally
            {
                // Resources are released in reverse order of acquisition: result set, then
                // statement, then connection lock.
                db.recycle(stmt);
            }
        }
        finally
        {
            db.releaseConnection();
        }

        return list;
    }

    /**
     * Присутствуют ли связи в указаном документе
     *
     * @param docID Идентификатор документа
     * @return boolean
     * @throws SQLException
     */
    private boolean presentLinksInDocument(int docID) throws SQLException
    {
        db.lockConnection();

        try
        {
            PreparedStatement stmt = db.getStatement("Link.getLinks");
            try
            {
                stmt.setInt(1, docID);
                stmt.setInt(2, docID);
                ResultSet rs = stmt.executeQuery();

                try
                {
                    // Only checks whether at least one row exists; rows are not counted or read.
                    return rs.next();
                }
                finally
                {
                    rs.close();
                }
            }
            finally
            {
                db.recycle(stmt);
            }
        }
        finally
        {
            db.releaseConnection();
        }
    }

    /**
     * Сохранить указаный список связей
     *
     * @param it Iterator (Link)
     * @throws Exception
     */
    public void saveLinks(Iterator it) throws Exception
    {
        // A set of Integer IDs, so a document touched by several links is notified once.
        Collection repository = new HashSet();

        while (it.hasNext())
        {
            Link link = (Link) it.next();

            // Both ends of the link are recorded before save() runs.
            pushChangedLink(repository, link);

            // сохранение/удаление связи
            link.save();

            // Links marked for deletion are removed through the iterator, so the caller's iterator
            // must support remove().
            if (link.isDelete())
            {
                // удаление из списка
                it.remove();
            }
        }

        // Events fire only after every link has saved; if any save throws, none fire.
        fireChangeLinkedDocuments(repository.iterator());
    }

    /**
     * Восстановить внутренние ссылки
     *
     * @throws Exception
     */
    public void restoreLinks() throws Exception
    {
        Collection repository = new HashSet();

        // All rows are updated inside one transaction, committed only after the loop finishes.
        db.openTransaction();
        try
        {
            PreparedStatement read = db.getStatement("Link.restoreRead");
            try
            {
                PreparedStatement update = db.getStatement("Link.restoreUpdate");
                try
                {
                    ResultSet rs = read.executeQuery();

                    try
                    {
                        while (rs.next())
                        {
                            // Column order is item document ID, owner document ID, link ID; the
                            // update writes the item ID onto that link.
                            int itemDocID = rs.getInt(1);
                            int ownerDocID = rs.getInt(2);
                            int linkID = rs.getInt(3);

                            update.setInt(1, itemDocID);
                            update.setInt(2, linkID);
                            update.executeUpdate();

                            pushChangedDocument(repository, itemDocID);
                            pushChangedDocument(repository, ownerDocID);
                        }

                        // The commit precedes notification, so the getLinks re-reads and
                        // restoreLinkFlag's own transaction run after these updates are committed.
                        db.commitTransaction();

                        fireChangeLinkedDocuments(repository.iterator());
                    }
                    finally
                    {
                        rs.close();
                    }
                }
                finally
                {
                    db.recycle(update);
                }
            }
            finally
            {
                db.recycle(read);
            }
        }
        finally
        {
            // Runs even when the commit was never reached.
            db.closeTransaction();
        }
    }

    /**
     * Возвратить список связанных документов
     *
     * @param links Iterator (Link)
     * @return Iterator (Integer)
     */
    public Iterator getLinkedDocuments(Iterator links)
    {
        // Collects only the far-end (linked) documents, not owners; links without a linked
        // document and zero IDs are skipped.
        Collection repository = new HashSet();

        while (links.hasNext())
        {
            pushChangedLinkedDocument(repository, (Link) links.next());
        }

        return repository.iterator();
    }

    /**
     * Сгенерировать событие - был введен/удален внутренний документ
     *
     * @param linkedDocument Iterator (Integer)
     * @throws SQLException
     */
    public void fireChangeLinkedDocuments(final Iterator linkedDocument)
    throws SQLException
    {
        while (linkedDocument.hasNext())
        {
            // Elements must be Integer, otherwise a ClassCastException is thrown.
            int docID = ((Integer) linkedDocument.next()).intValue();

            // The push helpers already drop zeros, but external callers may still pass them.
            if (docID == 0)
            {
                continue;
            }

            fireDocContentLinksChange(docID);
        }
    }

    /**
     * Сгенерировать событие - был введен новый
     * внутренний документ.
     *
     * @param links Iterator (Link)
     * @throws Exception
     */
    public void fireChangeLinks(Iterator links) throws Exception
    {
        while (links.hasNext())
        {
            Link link = (Link) links.next();

            // Only links with a linked document are handled. That document's link content is
            // loaded afresh, and its event is told whether any links remain.
            if (link.isPresentLinkDoc())
            {
                Doc linkDoc = link.getLinkDoc();
                LinkContent linkContent = linkDoc.getContent().getLinks();
                linkContent.load();

                linkDoc.fireDocContentLinksChange(!linkContent.isEmpty());
            }
        }
    }

    /**
     * Сгенерировать событие - изменилась связь
     * основного документа.
     *
     * @param docID Идентификатор документа
     * @throws SQLException
     */
    private void fireDocContentLinksChange(int docID) throws SQLException
    {
        // A null result sends this ID down the database-only path below.
        Doc doc = DocumentFactory.getInstance().getDocument(docID);

        if (doc != null)
        {
            // The list is freshly queried; unknown link types are left out, so the flag is true
            // only when a known-type link was read.
            List links = getLinks(doc);
            doc.getContent().setLinkList(links);
            doc.fireDocContentLinksChange(!links.isEmpty());
            doc.fireDocContentChanged();
        }
        else
        {
            // документ не загружен - обновить признак связей в БД
            restoreLinkFlag(docID);

            SMLManager smlManager = SMLManager.getInstance();
            if (smlManager.isWorkWithSML())
            {
                // The message is published only when SML is enabled.
                smlManager.publishMessage(new DocContentChangedMessage(docID));
            }
        }
    }

    /**
     * Восстановить признак наличия связей у документа
     *
     * @param docID Идентификатор документа
     * @throws SQLException
     */
    private void restoreLinkFlag(int docID) throws SQLException
    {
        db.openTransaction();
        try
        {
            PreparedStatement stmt = db.getStatement("Link.restoreDocLinkedFlag");
            try
            {
                // The flag is 1 when "Link.getLinks" returns any row for the document, else 0.
                stmt.setInt(1, presentLinksInDocument(docID) ? 1 : 0);
                stmt.setInt(2, docID);
                stmt.executeUpdate();

                db.commitTransaction();
            }
            finally
            {
                db.recycle(stmt);
            }
        }
        finally
        {
            db.closeTransaction();
        }
    }

    /**
     * Удалить связи документа
     *
     * @param docID Идентификатор документа
     * @throws SQLException
     */
    private void deleteLinks(int docID) throws SQLException
    {
        db.openTransaction();
        try
        {
            PreparedStatement stmt = db.getStatement("Link.deleteDoc");
            // The current time is bound as the first parameter, alongside the document ID.
            Timestamp dt = new Timestamp(System.currentTimeMillis());
            try
            {
                stmt.setTimestamp(1, dt);
                stmt.setInt(2, docID);
                stmt.executeUpdate();

                db.commitTransaction();
            }
            finally
            {
                db.recycle(stmt);
            }
        }
        finally
        {
            db.closeTransaction();
        }
    }

    /**
     * Удалить связи документа
     *
     * @param doc Документ
     * @throws Exception
     */
    public void deleteLinks(Doc doc) throws Exception
    {
        // The document must be non-null. No change events are fired here.
        deleteLinks(doc.getDBID());
    }

    private void pushChangedDocument(Collection repository, int docId)
    {
        // Zero IDs are never stored, so documents without a database ID are never notified.
        if (docId != 0)
        {
            repository.add(new Integer(docId));
        }
    }

    private void pushChangedLinkedDocument(Collection repository, Link link)
    {
        if (link.isPresentLinkDoc())
        {
            pushChangedDocument(repository, link.getLinkDocID());
        }
    }

    /**
     * Records both ends: the linked document (if present) and the owning document.
     */
    private void pushChangedLink(Collection repository, Link link)
    {
        pushChangedLinkedDocument(repository, link);
        pushChangedDocument(repository, link.getDocID());
    }
}
