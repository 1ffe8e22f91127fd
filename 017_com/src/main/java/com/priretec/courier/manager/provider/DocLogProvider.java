/*
 * Records changes of a document's state into a journal document of type DOCLOG, kept per pair of
 * owning local org and correspondent. The registerNewState overloads all build a DocChangeFact and
 * pass it to the fact-based version. That version first checks whether a journal entry is wanted
 * at all. The inner DocLog then finds the existing journal document or creates and saves a new
 * one, links the changed document to it, stamps its last-change field, and stores the fact through
 * DocLogUtils.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserRoute;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.attach.AttachTypes;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocContentChangeEvent;
import com.priretec.courier.doc.results.DocChangeFact;
import com.priretec.courier.doc.results.DocLogSelectCondition;
import com.priretec.courier.doc.results.DocLogUtils;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;
import com.priretec.util.profiling.Stopwatch;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DocLogProvider extends Provider implements IDocLogProvider {

    /**
     * Уникальное имя типа документа для файла журнала
     */
    public static final String DOC_TYPE = "DOCLOG";

    @Override
    public void registerNewState(DocChangeFact docChangeFact) throws Exception {
        // The assertion only runs when assertions are enabled; without it, a null fact fails with
        // a NullPointerException in isNecessaryToCreateDocLog.
        assert docChangeFact != null;
        if (isNecessaryToCreateDocLog(docChangeFact)) {
            Doc doc = docChangeFact.getDoc();
            // Building a DocLog can itself create, save and address a new journal document before
            // anything is persisted.
            DocLog docLog = new DocLog(doc);
            docLog.persistDocChange(docChangeFact);
        }
    }

    /**
     * Регистрация нового статуса документа в журнале.
     *
     * @param doc      документ
     * @param extState расширенный статус
     * @param comment  комментарий к изменению
     * @throws Exception if operation failed
     */
    @Override
    public void registerNewState(Doc doc, int extState, String comment) throws Exception {
        // Only document, extended state and comment are filled; other fact properties keep the
        // defaults of a new DocChangeFact.
        DocChangeFact docChangeFact = new DocChangeFact();
        docChangeFact.setDoc(doc);
        docChangeFact.setExtState(extState);
        docChangeFact.setChangeComment(comment);
        registerNewState(docChangeFact);
    }

    @Override
    public void registerNewState(Doc doc, String comment) throws Exception {
        registerNewState(doc, -1, comment);
    }

    @Override
    public void registerNewState(Doc doc) throws Exception {
        // The document's current state reason becomes the change comment.
        registerNewState(doc, doc.getStateReason());
    }

    /**
     * The checks run in order and short-circuit. For example, a document with DBCreatorID 0
     * returns false before getOrgOwned, getType or the ExternalOrg cast are reached.
     */
    private boolean isNecessaryToCreateDocLog(DocChangeFact docChangeFact) throws Exception {
        Doc doc = docChangeFact.getDoc();
        boolean result = docHasDBCreatorID(doc);
        result = result && !isInLocalOrgCreated(doc);
        result = result && doc.getType().isCreateDocLog();
        result = result && isSendDocLogToCorrespondent(doc);
        return result;
    }

    /**
     * True when the document's org is the same as its owning local org; such documents get no
     * journal entry.
     */
    private boolean isInLocalOrgCreated(Doc doc) throws Exception {
        LocalOrg owner = doc.getOrgOwned();
        return owner.equals(doc.getOrg());
    }

    private boolean docHasDBCreatorID(Doc doc) {
        int dbCreatorID = doc.getDBCreatorID();
        return dbCreatorID != 0;
    }

    /**
     * Reached only when the org differs from the owner; the cast requires doc.getOrg() to be an
     * ExternalOrg at that point, or a ClassCastException is thrown.
     */
    private boolean isSendDocLogToCorrespondent(Doc doc) throws Exception {
        ExternalOrg correspondent = (ExternalOrg) doc.getOrg();
        return correspondent.isSendDocLog();
    }

    // Приватный класс для работы с журналом
    private class DocLog {

        private static final char COMMA_SEPARATOR = ',';
        /**
         * Name of the content field holding the last-change time, used both in the in-memory
         * content and as the SQL parameter in updateField.
         */
        private static final String DD_LAST_CHANGE = "DD_LAST_CHANGE";

        /**
         * Set by the constructor and never null once it returns, since a missing journal is
         * created on the spot.
         */
        private Doc docLogDocument;
        private Org correspondent;

        /**
         * correspondent must be assigned first, because both the lookup and the creation of the
         * journal read it.
         */
        private DocLog(Doc doc) throws Exception {
            this.correspondent = doc.getOrg();
            LocalOrg localOrg = doc.getOrgOwned();
            docLogDocument = findAlreadyCreatedDocLogDocument(localOrg);
            if (docLogDocument == null) {
                docLogDocument = createNewDocLog(localOrg);
            }
        }

        /**
         * Returns the first match, or null when no journal exists yet for this local org and
         * correspondent.
         */
        private Doc findAlreadyCreatedDocLogDocument(LocalOrg localOrg) throws Exception {
            Doc result = null;
            List<Doc> docList = readLogDocList(localOrg, correspondent);
            if (!docList.isEmpty()) {
                result = docList.get(0);
            }
            return result;
        }

        /**
         * Reads at most one document from the iterator. The timing is logged at debug level in
         * finally, so it is written even when the query throws.
         */
        public List<Doc> readLogDocList(LocalOrg org, Org dest) throws Exception {
            Stopwatch watch = new Stopwatch();
            try {
                DefaultSelectCriteria esc = new DefaultSelectCriteria();
                esc.addSelectCondition(new DocLogSelectCondition(org, dest));
                List<Doc> result = new ArrayList<Doc>(1);
                DocIterator docIterator = esc.getDocIDIterator(true);
                if (docIterator.hasNext()) {
                    result.add(docIterator.next());
                }
                return result;
            } finally {
                watch.stop();
                if (Msg.isDebugLevel()) {
                    Msg.logMessage(new StringBuffer("readLogDocList(").append(org).append(COMMA_SEPARATOR).append(dest).append(")=").append(watch).toString());
                }
            }
        }

        /**
         * The ORG field gets correspondent.toString() and a results attachment is added before the
         * change event fires. The owner is then taken from the user route, save follows, and only
         * then is the correspondent added as destination, so the saved document already has a
         * DBID.
         */
        private Doc createNewDocLog(LocalOrg localOrg) throws Exception {
            Stopwatch watch = new Stopwatch();
            try {
                Doc result = DocumentFactory.getInstance().createDocument(DOC_TYPE, true);
                result.setFolder(localOrg.getDefaultFolder());
                result.setOrg(localOrg);
                DocContent dc = result.getContent();
                dc.getField("ORG").setValue(correspondent.toString());
                dc.addAttach(createAttach());

                DocChangeEvent evt = new DocChangeEvent(result, false, true);
                DocumentFactory.getInstance().fireDocChanged(evt);

                // пробуем подставить пользователя по маршруту
                try {
                    User user = UserRoute.getUserByDocTypeAndClient(result.getType(), correspondent);
                    if (user != null) {
                        result.setOwner(user);
                    }
                } catch (SQLException ex) {
                    Msg.error("Не удалось назначить владельца", ex);
                }

                DocumentFactory.getInstance().saveDocument(result, false);
                Session.getCoreManager().getDocDestinationManager().addDestination(result, correspondent);
                return result;
            } finally {
                watch.stop();
                if (Msg.isDebugLevel()) {
                    Msg.message(Msg.DEBUG, new StringBuffer("DocLog.createNewDocLog(").append(localOrg).append(COMMA_SEPARATOR).append(correspondent).append(")=").append(watch).toString());
                }
            }
        }

        /**
         * The Results attach type is registered before use. The attachment carries a fixed file
         * name plus the correspondent's system name and DBID as text parameters.
         */
        private DocAttach createAttach() throws Exception {
            AttachType type = AttachBuilder.getInstance().findAttachType(AttachTypes.Results);
            type.registerType();
            DocAttach docAttach = type.createAttach(type.createData());
            docAttach.getData().setTextParam(AttachParams.FileName, "results.xml");
            docAttach.getData().setTextParam("OrgSystemName", correspondent.getSystemName());
            docAttach.getData().setTextParam("OrgId", Integer.toString(correspondent.getDBID()));
            return docAttach;
        }

        /**
         * Links the changed document only if no link exists yet, so repeated changes of one
         * document keep a single link. The last-change stamp is written before the fact is stored;
         * the debug message in finally is written even on failure.
         */
        protected void persistDocChange(DocChangeFact docChangeFact) throws Exception {
            try {
                LinkContent linkContent = docLogDocument.getContent().getLinks();
                if (!DocLogUtils.getInstance().isLinkExists(linkContent, docChangeFact.getDoc())) {
                    Session.getCoreManager().getDocumentManager().linkDocuments(docLogDocument, docChangeFact.getDoc(), DOC_TYPE);
                }
                saveDocLog();
                DocLogUtils.getInstance().addDocChangeFactToDB(docChangeFact, docLogDocument, correspondent);
            } finally {
                Msg.message(Msg.DEBUG,
                        new StringBuffer("DocLog.addResultsLogRecord(").append(docChangeFact.getDoc()).append(')').toString());
            }
        }

        private void saveDocLog() throws Exception {
            DocContent docContent = docLogDocument.getContent();
            DocField docField = docContent.getField(DD_LAST_CHANGE);
            DocFieldType<?> fieldType = docField.getType();
            // The date is formatted by the field's own type, so the stored text matches what that
            // field type parses.
            String value = fieldType.object2String(new Date());
            docField.setValue(value);
            // The value is written in memory and straight to the database, then the serialized
            // fields are refreshed and a content-change event is fired.
            updateField(value);
            docLogDocument.updateSerializedFields();
            DocContentChangeEvent evt = new DocContentChangeEvent(docContent, DocChangeEvent.FIELDS_CHANGE, true);
            DocumentFactory.getInstance().fireDocContentChanged(evt);
        }

        /**
         * Parameters follow the statement's order: new value, journal DBID, field name. Commit
         * happens before the statement closes; closeTransaction in the outer finally runs on every
         * path.
         */
        private void updateField(String value) throws Exception {
            DBMS db = docLogDocument.getDBMS();
            db.openTransaction();
            try {
                PreparedStatement stmt = db.getStatement("ResultsLog.updateDocField");
                try {
                    stmt.setString(1, value);
                    stmt.setInt(2, docLogDocument.getDBID());
                    stmt.setString(3, DD_LAST_CHANGE);
                    stmt.executeUpdate();
                    db.commitTransaction();
                } finally {
                    stmt.close();
                }
            } finally {
                db.closeTransaction();
            }
        }
    }
}
