/*
 * Manages the destination records that link a document to the external organizations it is sent
 * to, all stored through DBMSObjectFactory. Callers can replace a document's set (setDestinations
 * works out the difference against what is stored), add single entries, apply default destinations
 * from the document type, or query what is stored. The default-destination logic works on one
 * document or on a batch. Batch calls group documents by type and then by owning local org, and
 * record each document's failure as a ProcessResult instead of throwing. Writes that change
 * destinations fire a document-changed event through DocumentFactory.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.manager.OrgManager;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.process.history.DocHistoryEvent;
import com.priretec.courier.process.history.EventTypes;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObjectFactory;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocDestinationProvider extends Provider {

    public DocDestinationProvider() {
    }

    /**
     * Reads the stored destinations with the factory's "ByDoc" query, so the result reflects the
     * database and not any unsaved in-memory state.
     */
    public List<DocDestination> getDestinations(DBMS dbms, Doc doc)
            throws SQLException {
        return DBMSObjectFactory.getInstance()
                .getDBMSObjectList(dbms, DocDestination.class, "ByDoc", new Object[]{doc});
    }

    /**
     * Replaces the stored set with newDocDestinations by computing a difference, using
     * DocDestination equality. For example, stored {A,B} and new {B,C} give toAdd {C} and toRemove
     * {A}, so B is left untouched. Nothing happens for a document that is not isInfoCreated(), or
     * when both differences are empty.
     */
    public void setDestinations(DBMS dbms, Doc doc, List<DocDestination> newDocDestinations)
            throws SQLException {
        if (doc.isInfoCreated()) {
            List<DocDestination> toRemoveList = getDestinations(dbms, doc);
            // Copying into a HashSet drops duplicate entries in the new list before the stored
            // ones are subtracted.
            Collection<DocDestination> toAddList = new HashSet<DocDestination>(newDocDestinations);
            toAddList.removeAll(toRemoveList);
            toRemoveList.removeAll(newDocDestinations);
            if (toAddList.size() > 0 || toRemoveList.size() > 0) {
                // Deletes run before saves, and the history event is registered before commit, so
                // all three share one transaction; closeTransaction in finally runs whether or not
                // commit was reached.
                dbms.openTransaction();
                try {
                    if (toRemoveList.size() > 0) {
                        deleteDestinations(dbms, doc, toRemoveList);
                    }
                    if (toAddList.size() > 0) {
                        realSetDestinations(dbms, doc, toAddList);
                    }
                    registerEvent(doc, toRemoveList, toAddList);
                    dbms.commitTransaction();
                } finally {
                    dbms.closeTransaction();
                }
            }
        }
    }

    /**
     * Adds a ChangeDocDestinations entry to the events history only when at least one destination
     * was added or removed.
     */
    protected void registerEvent(Doc doc, List<DocDestination> toRemoveList, Collection<DocDestination> toAddList)
            throws SQLException {
        if (toRemoveList.size() > 0 || toAddList.size() > 0) {
            EventsHistory.getInstance().registerEvent(
                    new DocHistoryEvent(EventTypes.ChangeDocDestinations, doc));
        }
    }

    /**
     * Used by the batch path: builds a destination for each org and saves them in their own
     * transaction. It does not compare against stored rows, does not check isInfoCreated, and
     * registers no history event.
     */
    private void setDestinations(DBMS dbms, Doc doc, Collection<ExternalOrg> orgList) throws SQLException {
        dbms.openTransaction();
        try {
            Collection<DocDestination> destList = new ArrayList<DocDestination>(orgList.size());
            for (ExternalOrg externalOrg : orgList) {
                destList.add(new DocDestination(doc.getDBID(), externalOrg.getDBID(), 0));
            }
            realSetDestinations(dbms, doc, destList);
            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
    }

    /**
     * Sets every destination's DBID to the document's DBID before saving. It fires one change
     * event after the whole loop, not one per entry, and opens no transaction itself.
     */
    public void realSetDestinations(DBMS dbms, Doc doc, Collection<DocDestination> destList) throws SQLException {
        DBMSObjectFactory factory = DBMSObjectFactory.getInstance();
        for (DocDestination destination : destList) {
            destination.setDBID(doc.getDBID());
            factory.save(dbms, destination);
        }
        DocumentFactory.getInstance().fireDocChanged(new DocChangeEvent(doc, 1, doc.isLocked(), true));
    }

    /**
     * Mirrors realSetDestinations for deletion: each entry gets the document's DBID, is deleted,
     * and one change event follows the loop.
     */
    public void deleteDestinations(DBMS db, Doc doc, List<DocDestination> oldDocDestinations) throws SQLException {
        DBMSObjectFactory factory = DBMSObjectFactory.getInstance();
        for (DocDestination destination : oldDocDestinations) {
            destination.setDBID(doc.getDBID());
            factory.delete(db, destination);
        }
        DocumentFactory.getInstance().fireDocChanged(new DocChangeEvent(doc, 1, doc.isLocked(), true));
    }

    /**
     * Only types that canBeSended get defaults. With a recipient list, recipients come from the
     * org manager for the current user's group, narrowed to the owning local org when the type
     * uses the current org context. Without a list, defaults apply only when exactly one external
     * org exists.
     */
    public void setDefaultDestinations(DBMS dbms, Doc doc) throws Exception {
        DocType docType = doc.getType();
        if (docType.canBeSended()) {
            RecipientList rlist = docType.getDefaultRecipientList();
            // A HashSet, so a recipient returned twice yields one destination.
            Collection<ExternalOrg> orgList = new HashSet<ExternalOrg>();
            if (rlist != null) {
                LocalOrg lorg = null;
                if (docType.isUseCurrentOrgContext()) {
                    lorg = doc.getOrgOwned();
                }
                UserGroup userGroup = Session.getSession().getCurrentUser().getUserGroup();
                List<ExternalOrg> recipients =
                        Session.getCoreManager().getOrgManager().getRecipients(rlist, userGroup, lorg);
                orgList.addAll(recipients);
            } else {
                List<ExternalOrg> orgs
                        = Session.getCoreManager().getOrgManager().getExternalOrgList();
                if (orgs.size() == 1) {
                    orgList.add(orgs.get(0));
                }
            }
            if (orgList.size() > 0) {
                List<DocDestination> destList = new ArrayList<DocDestination>(orgList.size());
                for (ExternalOrg externalOrg : orgList) {
                    destList.add(new DocDestination(doc.getDBID(), externalOrg.getDBID(), 0));
                }
                // This resolves to the public diffing setDestinations, so stored destinations
                // missing from the default set are removed, not just supplemented.
                setDestinations(dbms, doc, destList);
            }
        }
    }


    /**
     * Returns only failures, one ProcessResult per document that could not be handled. Documents
     * whose type cannot be sent are dropped silently by getDocMap. The external org list is
     * fetched once and shared by all types.
     */
    public List<ProcessResult> setDefaultDestinations(DBMS dbms, Collection<Doc> docs) throws EDBException {
        final List<ProcessResult> result = new ArrayList<ProcessResult>(1);
        final Map<DocType, List<Doc>> docMap = getDocMap(docs);
        final UserGroup userGroup = Session.getSession().getCurrentUser().getUserGroup();
        final OrgManager orgManager = Session.getCoreManager().getOrgManager();
        final List<ExternalOrg> orgs = orgManager.getExternalOrgList();
        Set<Map.Entry<DocType, List<Doc>>> entrySet = docMap.entrySet();
        for (Map.Entry<DocType, List<Doc>> entry : entrySet) {
            final DocType docType = entry.getKey();
            final List<Doc> docsByDocType = entry.getValue();
            final RecipientList recipientList = docType.getDefaultRecipientList();
            if (recipientList != null) {
                if (docType.isUseCurrentOrgContext()) {
                    // Documents whose owning org cannot be read are put into result here and left
                    // out of the map.
                    final Map<LocalOrg, List<Doc>> docByLocalOrgMap = getDocMapByLocalOrg(docsByDocType, result);
                    for (Map.Entry<LocalOrg, List<Doc>> entry2 : docByLocalOrgMap.entrySet()) {
                        processRecipients(dbms, result, userGroup, orgManager, recipientList, entry2.getKey(), entry2.getValue());
                    }
                } else {
                    processRecipients(dbms, result, userGroup, orgManager, recipientList, null, docsByDocType);
                }
            } else {
                // Same single-org rule as the one-document version: with two or more external orgs
                // and no recipient list, the type's documents get no destinations.
                if (orgs.size() == 1) {
                    List<ExternalOrg> orgList = new ArrayList<ExternalOrg>(1);
                    orgList.add(orgs.get(0));
                    processDocs(dbms, docsByDocType, orgList, result);
                }
            }
        }
        return result;
    }

    /**
     * If the recipient lookup fails, the same SQL message is recorded for every document in the
     * group, because none of them was processed.
     */
    private void processRecipients(DBMS dbms, List<ProcessResult> result, UserGroup userGroup,
                                   OrgManager orgManager, RecipientList recipientList,
                                   LocalOrg localOrg, List<Doc> docList) {
        try {
            List<ExternalOrg> recipients = orgManager.getRecipients(recipientList, userGroup, localOrg);
            processDocs(dbms, docList, recipients, result);
        } catch (SQLException e) {
            registerErrors(docList, e, result);
        }
    }

    /**
     * Each document is written in its own transaction, so one failure is recorded and the loop
     * continues. An empty org list leaves every document untouched.
     */
    private void processDocs(DBMS dbms, List<Doc> docList, List<ExternalOrg> orgList, List<ProcessResult> result) {
        if (orgList.size() > 0) {
            for (Doc doc : docList) {
                try {
                    setDestinations(dbms, doc, orgList);
                } catch (SQLException e) {
                    result.add(new ProcessResult(doc, e.getMessage()));
                }
            }
        }
    }

    private void registerErrors(List<Doc> docList, SQLException e, List<ProcessResult> result) {
        for (Doc doc : docList) {
            result.add(new ProcessResult(doc, e.getMessage()));
        }
    }

    /**
     * Groups by getOrgOwned(). A null owner becomes its own HashMap key and is passed on as a null
     * local org.
     */
    private Map<LocalOrg, List<Doc>> getDocMapByLocalOrg(List<Doc> docsByDocType, List<ProcessResult> errors) {
        final Map<LocalOrg, List<Doc>> result = new HashMap<LocalOrg, List<Doc>>(2);
        for (Doc doc : docsByDocType) {
            try {
                final LocalOrg localOrg = doc.getOrgOwned();
                List<Doc> list = result.get(localOrg);
                if (list == null) {
                    list = new ArrayList<Doc>();
                    result.put(localOrg, list);
                }
                list.add(doc);
            } catch (Exception e) {
                errors.add(new ProcessResult(doc, e.getMessage()));
            }
        }
        return result;
    }

    /**
     * Groups sendable documents by DocType, relying on DocType equality and hashing for the keys.
     */
    private Map<DocType, List<Doc>> getDocMap(Collection<Doc> docs) {
        Map<DocType, List<Doc>> result = new HashMap<DocType, List<Doc>>(2);
        for (Doc doc : docs) {
            final DocType docType = doc.getType();
            if (docType.canBeSended()) {
                List<Doc> list = result.get(docType);
                if (list == null) {
                    list = new ArrayList<Doc>();
                    result.put(docType, list);
                }
                list.add(doc);
            }
        }
        return result;
    }

    /**
     * Saves every entry as given, with no difference against stored rows. Unlike
     * realSetDestinations, the change event fires only after commit succeeds.
     */
    public void updateDestinations(DBMS dbms, Doc doc, List<DocDestination> destinations)
            throws SQLException {
        dbms.openTransaction();
        final DBMSObjectFactory factory = DBMSObjectFactory.getInstance();
        try {
            for (DocDestination destination : destinations) {
                destination.setDBID(doc.getDBID());
                factory.save(dbms, destination);
            }
            dbms.commitTransaction();
            DocumentFactory.getInstance().fireDocChanged(new DocChangeEvent(doc, 1, doc.isLocked(), true));
        } finally {
            dbms.closeTransaction();
        }
    }

    /**
     * Skips the save when the "ByDocAndOrg" query already finds a row for this document and target
     * org, so repeated calls do not duplicate it.
     */
    public void addDestination(DBMS dbms, Doc doc, DocDestination destination)
            throws SQLException {
        if (doc.isInfoCreated()) {
            final DBMSObjectFactory factory = DBMSObjectFactory.getInstance();
            List<DocDestination> list =
                    factory.getDBMSObjectList(
                            dbms, DocDestination.class, "ByDocAndOrg", new Object[]{doc, destination.getTargetOrgID()});
            if (list.isEmpty()) {
                destination.setDBID(doc.getDBID());
                factory.save(dbms, destination);
                DocumentFactory.getInstance().fireDocChanged(new DocChangeEvent(doc, 1, doc.isLocked(), true));
            }
        }
    }

    /**
     * Builds the destination from the org's DBID and saves it directly, without looking for an
     * existing row or opening a transaction. A null org or a document that is not isInfoCreated()
     * is ignored.
     */
    public void addDestination(DBMS dbms, Doc doc, Org org) throws SQLException {
        if ((org != null) && doc.isInfoCreated()) {
            final DBMSObjectFactory factory = DBMSObjectFactory.getInstance();
            DocDestination destination = new DocDestination(doc.getDBID(), org.getDBID(), 0);
            factory.save(dbms, destination);
            DocumentFactory.getInstance().fireDocChanged(new DocChangeEvent(doc, 1, doc.isLocked(), true));
        }
    }

    public boolean isDestinationsSet(DBMS dbms, Doc doc) throws SQLException {
        final DBMSObjectFactory factory = DBMSObjectFactory.getInstance();
        List<DocDestination> list = factory.getDBMSObjectList(dbms, DocDestination.class, "ByDoc", new Object[]{doc});
        return !list.isEmpty();
    }

    /**
     * Keeps the query's order and returns one target org per stored destination.
     */
    public List<ExternalOrg> getExternalOrgs(DBMS dbms, Doc doc) throws SQLException {
        final DBMSObjectFactory factory = DBMSObjectFactory.getInstance();
        List<DocDestination> list = factory.getDBMSObjectList(dbms, DocDestination.class, "ByDoc", new Object[]{doc});
        List<ExternalOrg> result = new ArrayList<ExternalOrg>(list.size());
        for (DocDestination docDestination : list) {
            result.add(docDestination.getTargetOrg());
        }
        return result;
    }
}
