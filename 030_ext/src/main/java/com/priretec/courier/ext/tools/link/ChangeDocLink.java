/*
 * Moves links from one or more source documents onto a target document in the database, then
 * reloads and announces the changed link sets. Each moveLink overload ends in either the iterator
 * version or the three-document version. The iterator version retargets every link of each source
 * when no filters are set, or only the links that pass a filter when some are. The three-document
 * version retargets the passing links of one document. Filters are kept on the instance and apply
 * to every later call. All updates share one transaction, committed only after the notifications
 * and the postProcessForOldDoc hook have run.
 */
package com.priretec.courier.ext.tools.link;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.grouping.DocIdListIterator;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.priretec.clf.Importance;
import ru.priretec.clf.Log;

/**
 * Инструмент для перемещения ссылок между исходным документом и его клоном
 */
public class ChangeDocLink {

    private final Log logger = Log.getLogger(this.getClass().getName());
    private final DBMS db = Session.getCoreManager().getDBMS();
    /**
     * A link passes isFiltered if any single filter accepts it; an empty list makes the iterator
     * path move all links by document id instead.
     */
    private List<FilterLink> listFilterLinks = new ArrayList<>();

    /**
     * Accepts only links whose type and linked document type equal the given names; a null name
     * matches any value.
     */
    public void addEqualsFilter(String linkType, String docType) {
        listFilterLinks.add(new FilterLink(linkType, docType, true));
    }

    /**
     * Accepts every link that does not match the given pair, so addIgnoreFilter("X", null) passes
     * all links whose type is not X.
     */
    public void addIgnoreFilter(String linkType, String docType) {
        listFilterLinks.add(new FilterLink(linkType, docType, false));
    }

    public void moveLink(int newDocId, int oldDocId) throws Exception {
        // A zero id, or moving a document onto itself, is silently ignored.
        if (newDocId != 0 && oldDocId != 0 && newDocId != oldDocId) {
            List<Integer> listOldDocId = new ArrayList<>(1);

            listOldDocId.add(new Integer(oldDocId));

            moveLink(newDocId, listOldDocId);
        }
    }

    public void moveLink(int newDocId, List <Integer> listOldDocId) throws Exception {
        moveLink(newDocId, new DocIdListIterator(db, listOldDocId, false, true));
    }

    public void moveLink(int newDocId, DocIterator iterator) throws Exception {

        // Returns without opening a transaction when the target id is zero or no document is found
        // for it.
        Doc doc = findDocByID(newDocId);

        if (doc == null) {
            return;
        }

        db.openTransaction();

        try {

            // Prepared once and reused for every source; its parameters are the target id, the
            // target's creator id and organization system name, then the source's creator id and
            // organization system name.
            PreparedStatement updateRestore = db.getStatement("Link.ChangeDeletedDoc");
            Collection<Doc> updateDocs = new ArrayList<>();

            try {
            
                while (iterator.hasNext()) {

                    Doc old = iterator.next();

                    // Null entries and the target itself are skipped, so listing the target's own
                    // id among the sources changes nothing for it.
                    if (old != null && old.getDBID() != newDocId) {

                        int oldDocId = old.getDBID();

                        if (logger.isLoggable(Importance.FINEST)) {
                            logger.finest("RemoveCopyProcess modify document id=" + oldDocId + " links change to id=" + newDocId);
                        }
                        // Without filters, links are moved in bulk by document id; with filters,
                        // the links loaded in the source's content are walked and each passing
                        // link is moved by its own id.
                        if (isEmptyFilters()) {
                            changeLink(newDocId, oldDocId, doc);
                        } else {
                            changeLink(old, doc, old);
                        }

                        updateDocs.add(old);

                        if (logger.isLoggable(Importance.FINEST)) {
                            logger.finest("RemoveCopyProcess update current document id=" + newDocId);
                        }

                        updateRestore.setInt(1, newDocId);
                        updateRestore.setInt(2, doc.getDBCreatorID());
                        updateRestore.setString(3, doc.getOrg().getSystemName());
                        updateRestore.setInt(4, old.getDBCreatorID());
                        updateRestore.setString(5, old.getOrg().getSystemName());
                        updateRestore.executeUpdate();

                    }
                }

                // The target goes in last, so it is reloaded, notified and handed to the hook
                // along with the sources.
                updateDocs.add(doc);

                fireChangeLinks(updateDocs);

                postProcessForOldDoc(doc, updateDocs);

                // Reached only if every update, notification and hook call succeeded; any
                // exception skips the commit and goes straight to closeTransaction.
                db.commitTransaction();
            } finally {
                if (updateRestore != null) {
                    updateRestore.close();
                }
            }
        } finally {
            db.closeTransaction();
        }
    }

    /**
     * Moves the passing links of currentDoc from oldDoc to newDoc; with no filters set, isFiltered
     * rejects every link, so no rows change, but all three documents are still reloaded and
     * notified.
     */
    public void moveLink(int currentDocId, int newDocId, int oldDocId) throws Exception {
        if (newDocId == oldDocId || currentDocId == 0 || newDocId == 0 || oldDocId == 0) {
            return;
        }

        Doc currentDoc = findDocByID(currentDocId);
        Doc newDoc = findDocByID(newDocId);
        Doc oldDoc = findDocByID(oldDocId);

        if (currentDoc != null && newDoc != null && oldDoc != null) {
            Collection<Doc> updateDocs = new ArrayList<>();

            db.openTransaction();
            try {
                changeLink(currentDoc, newDoc, oldDoc);

                updateDocs.add(currentDoc);
                updateDocs.add(newDoc);
                updateDocs.add(oldDoc);

                fireChangeLinks(updateDocs);

                db.commitTransaction();
            } finally {
                db.closeTransaction();
            }
        }
    }

    private boolean isEmptyFilters() {
        return listFilterLinks.isEmpty();
    }

    private boolean isFiltered(Link link) {
        for (FilterLink filterLink : listFilterLinks) {
            if (filterLink.isFiltered(link)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bulk form: the item statement gets the new id, the new document's creator id and
     * organization system name, the old id and the new id again; the owner statement gets new,
     * old, new, new.
     */
    private void changeLink(int newDocId, int oldDocId, Doc doc) throws SQLException {
        PreparedStatement updateItem = db.getStatement("Link.ChangeItemDoc");
        PreparedStatement updateOwner  = db.getStatement("Link.ChangeOwnerDoc");

        try {
            updateItem.setInt(1, newDocId);
            updateItem.setInt(2, doc.getDBCreatorID());
            updateItem.setString(3, doc.getOrg().getSystemName());
            updateItem.setInt(4, oldDocId);
            updateItem.setInt(5, newDocId);
            updateItem.executeUpdate();

            updateOwner.setInt(1, newDocId);
            updateOwner.setInt(2, oldDocId);
            updateOwner.setInt(3, newDocId);
            updateOwner.setInt(4, newDocId);
            updateOwner.executeUpdate();
        } finally {
            if (updateItem != null) {
                updateItem.close();
            }
            if (updateOwner != null) {
                updateOwner.close();
            }
        }
    }

    /**
     * Walks the links already held in currentDoc's content rather than querying them, so the
     * outcome depends on what that content has loaded.
     */
    private void changeLink(Doc currentDoc, Doc newDoc, Doc oldDoc) throws Exception {
        Iterator<Link> it = currentDoc.getContent().getLinks().iterator();
        while(it.hasNext()) {
            Link link = it.next();
            if(isFiltered(link)) {
                changeLink(newDoc, oldDoc, link);
            }
        }
    }

    /**
     * Same shape as the bulk form, with the link id added after the creator fields for items and
     * after the new id for owners.
     */
    private void changeLink(Doc doc, Doc old, Link link) throws Exception {
        int newDocId = doc.getDBID();
        int oldDocId = old.getDBID();
        int linkId = link.getDBID();

        PreparedStatement updateItem = db.getStatement("Link.ChangeItemDocByLinkId");
        PreparedStatement updateOwner  = db.getStatement("Link.ChangeOwnerDocByLinkId");

        try {
            updateItem.setInt(1, newDocId);
            updateItem.setInt(2, doc.getDBCreatorID());
            updateItem.setString(3, doc.getOrg().getSystemName());
            updateItem.setInt(4, linkId);
            updateItem.setInt(5, oldDocId);
            updateItem.setInt(6, newDocId);
            updateItem.executeUpdate();

            updateOwner.setInt(1, newDocId);
            updateOwner.setInt(2, linkId);
            updateOwner.setInt(3, oldDocId);
            updateOwner.setInt(4, newDocId);
            updateOwner.setInt(5, newDocId);
            updateOwner.executeUpdate();
        } finally {
            if (updateItem != null) {
                updateItem.close();
            }
            if (updateOwner != null) {
                updateOwner.close();
            }
        }
    }

    /**
     * In the iterator path updateDocs also holds the target, so the single-document hook is called
     * once with the target as both arguments.
     */
    protected void postProcessForOldDoc(Doc newDoc, Collection<Doc> updateDocs) throws Exception {
        Iterator<Doc> it = updateDocs.iterator();
        while(it.hasNext()) {
            postProcessForOldDoc(newDoc, it.next());
        }
    }

    /**
     * Does nothing here; a subclass can act on each updated document after the notifications and
     * before the commit.
     */
    protected void postProcessForOldDoc(Doc newDoc, Doc oldDoc) throws Exception {
    }

    private void fireChangeLinks(Collection<Doc> updateDocs) throws Exception {
        logger.finest("fireChangeLinks for " + updateDocs.size() + " documents");

        Iterator<Doc> it = updateDocs.iterator();
        while(it.hasNext()) {
            fireChangeLinks(it.next());
        }
    }

    /**
     * Reloads the document's links first so the lookup sees the moved links. The set drops
     * duplicate ids, and the document's own id is always added; for example, doc 5 linked to 9 and
     * 12 fires for {5, 9, 12}.
     */
    private void fireChangeLinks(Doc doc) throws Exception {
        if (doc != null) {
            refreshLink(doc);

            Set<Integer> set = new HashSet<Integer>();
            Iterator<Integer> it = Session.getCoreManager().getLinkManager().getLinkedDocuments(doc.getContent().getLinks().iterator());
            while (it.hasNext()) {
                set.add(it.next());
            }
            set.add(new Integer(doc.getDBID()));
            Session.getCoreManager().getLinkManager().fireChangeLinkedDocuments(set.iterator());
        }
    }

    /**
     * Zero yields null without a query, and an id with no matching document also yields null.
     */
    private Doc findDocByID(int docId) throws Exception {
        Doc result;
        
        if (docId == 0) {
            result = null;
        } else {
            List<Integer> docIdList = new ArrayList<>(1);
            docIdList.add(new Integer(docId));

            DocIdListIterator iterator = new DocIdListIterator(db, docIdList, false, true);

            result = iterator.hasNext() ? iterator.next() : null;
        }
        
        return result;
    }

    private void refreshLink(Doc doc) throws Exception {
        List<Link> links = Session.getCoreManager().getLinkManager().getLinks(doc);
        doc.getContent().setLinkList(links);

        if (logger.isDebugEnabled()) {
            logger.finest("document Id=" + doc.getDBID() + " load " + links.size() + " links @" + Integer.toHexString(doc.hashCode()) + ":" + Integer.toHexString(doc.getContent().hashCode()));

            logLinks(doc.getContent().getLinkList());
        }
    }

    private void logLinks(List <Link> links) {
        Iterator<Link> it = links.iterator();
        while (it.hasNext()) {
            Link link = it.next();
            logLink(link);
        }
    }

    private void logLink(Link link) {
        int linkDocId = link.getLinkDocID();
        int docId = link.getDoc().getDBID();
        // A feedback link swaps the roles: for doc 5 linking to 9, a plain link logs child=5
        // father=9 and a feedback link logs child=9 father=5.
        int childId = link.isFeedback() ? linkDocId : docId;
        int fatherId = link.isFeedback() ? docId : linkDocId;

        String text = "document Id=" + docId
                + " read link " + link.getType().getSystemName()
                + " [child=" + childId + " father=" + fatherId + "]";

        logger.finest(text);
    }

    /**
     * One filter rule: the type pair decides whether a link matches, and equalsFlag decides
     * whether a match accepts it or rejects it.
     */
    class FilterLink {
        private String docType;
        private String linkType;
        private boolean equalsFlag;

        FilterLink(String linkType, String docType, boolean equalsFlag) {
            this.docType = docType;
            this.linkType = linkType;
            this.equalsFlag = equalsFlag;
        }

        boolean isFiltered(Link link) {
            boolean filtered = isFilteredImpl(link);

            return equalsFlag ? filtered : !filtered;
        }

        /**
         * Both checks must pass; a null field skips its check, so a filter with both fields null
         * matches every link.
         */
        private boolean isFilteredImpl(Link link) {
            if (linkType != null) {
                String testLinkType = link.getType().getSystemName();
                if (!linkType.equals(testLinkType)) {
                    return false;
                }
            }
            if (docType != null) {
                String testDocType = link.getLinkDocType().getSystemName();
                if (!docType.equals(testDocType)) {
                    return false;
                }
            }
            return true;
        }
    }
        
}
