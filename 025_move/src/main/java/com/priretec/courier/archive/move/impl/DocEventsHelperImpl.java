/*
 * Copies the event history of one source document onto a document in the target database. An
 * EventReader runs the history query in the source and collects one EventData per row. Every
 * collected event is then given the target document's id and the id of the Archive subfolder of
 * that document's owning organisation. An EventWriter then hands the list to the insert query run
 * in the target, one event per bound row.
 */
package com.priretec.courier.archive.move.impl;

import com.priretec.courier.archive.move.DocEventsHelper;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.manager.CoreManager;
import com.priretec.util.db.IResultSetIterator;
import com.priretec.util.db.IStatementArgumentIterator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class DocEventsHelperImpl extends HelperImpl implements DocEventsHelper {
    /**
     * Ключ запроса истории событий документа
     */
    private static final String GET_EVENTS = "EventsHistory.getEventsByDoc";
    /**
     * Ключ запроса записи события
     */
    private static final String ADD_EVENT = "DocHistoryEvent.save";

    public DocEventsHelperImpl() {
        super(HelperType.DOCEVENTS_HELPER);
    }
    /*((( DocEventsHelper )))*/
    @Override
    public void copy(Doc targetDoc, Doc sourceDoc) throws Exception {

        CoreManager sourceCoreManager = getSourceSession().getCurrentCoreManager();
        CoreManager targetCoreManager = getTargetSession().getCurrentCoreManager();

        EventReader eventReader = new EventReader(sourceDoc.getDBID());
        EventWriter eventWriter = new EventWriter();

        int targetDocID = targetDoc.getDBID();
        // The folder id is resolved once, before the source query, and the same id is given to
        // every copied event.
        int targetFolderID = findTargetFolderID(targetDoc);
        sourceCoreManager.executeQueryStatement(GET_EVENTS, eventReader);
        // The document id is not read from the row, so it stays 0 until it is set here. For
        // example, events read with folder 12 are all written with the target document's id and
        // the Archive folder's id.
        for (EventData eventData : eventReader.list) {
            eventData.folderID = targetFolderID;
            eventData.docID = targetDocID;
        }
        eventWriter.setEventData(eventReader.list);
        // The insert text is looked up by key in the target database's query set, while the read
        // passes its key straight to the source core manager.
        String query = targetCoreManager.getDBMS().getQuery(ADD_EVENT);
        targetCoreManager.executeUpdateQuery(query, eventWriter);
    }

    private int findTargetFolderID(Doc targetDoc) throws Exception {
        targetDoc.getOrgOwned();
        LocalOrg localOrg = targetDoc.getOrgOwned();
        CoreManager targetCoreManager = getTargetSession().getCurrentCoreManager();
        // The Archive folder type is looked up by system name in the target session. Its subfolder
        // under the owning organisation's root folder is the folder every copied event is filed
        // under.
        FolderType folderType = targetCoreManager.getFolderManager().getFolderTypeBySystemName("Archive");
        Folder folder = localOrg.getRootFolder().getSubFolder(folderType);
        return folder.getDBID();
    }

    /*((( private )))*/
    class EventData {

        /**
         * Reads ten columns in a fixed order, starting at index: event id, timestamp, login,
         * value, session id, folder id, document type, document info, organisation name and
         * success flag. This order must match the history query.
         */
        EventData(ResultSet rs, int index) throws Exception {
            int i = index;
            eventID = rs.getInt(i++);
            ts = rs.getTimestamp(i++);
            userLogin = rs.getString(i++);
            value = rs.getString(i++);
            sessionID = rs.getInt(i++);
            folderID = rs.getInt(i++);
            documentType = rs.getString(i++);
            documentInfo = rs.getString(i++);
            orgName = rs.getString(i++);
            isSuccess = rs.getBoolean(i);
        }

        /**
         * Binds eleven parameters, one more than are read. They follow a different order from the
         * read, with docID sixth and eventID last, and this order must match the insert query
         * behind the save key.
         */
        void save(PreparedStatement stmt) throws SQLException {
            int i = 0;
            stmt.setTimestamp(++i, ts);
            stmt.setString(++i, value);
            stmt.setInt(++i, sessionID);
            stmt.setString(++i, userLogin);
            stmt.setBoolean(++i, isSuccess);
            stmt.setInt(++i, docID);
            stmt.setString(++i, orgName);
            stmt.setInt(++i, folderID);
            stmt.setString(++i, documentType);
            stmt.setString(++i, documentInfo);
            stmt.setInt(++i, eventID);
        }

        int docID;
        int eventID;
        Timestamp ts;
        String userLogin;
        String value;
        int sessionID;
        int folderID;
        String documentType;
        String documentInfo;
        String orgName;
        boolean isSuccess;
    }

    class EventReader implements IResultSetIterator {
        List<EventData> list = new ArrayList<EventData>();
        private final int docID;

        public EventReader(int docID) {
            this.docID = docID;
        }

        public void setArguments(PreparedStatement stmt) throws SQLException {
            // The source document id is the history query's only parameter.
            stmt.setInt(1, docID);
        }

        public void processResultSet(ResultSet rs) throws Exception {
            // Rows are appended in result order. An empty result leaves the list empty, and the
            // writer's size is then 0.
            while (rs.next()) {
                EventData data = new EventData(rs, 1);
                list.add(data);
            }
        }
    }

    class EventWriter implements IStatementArgumentIterator {
        List<EventData> list;

        public EventWriter() {
        }

        public void setEventData(List<EventData> list) {
            this.list = list;
        }

        /**
         * Returns the number of events to bind, which is 0 until a list has been set.
         */
        public int size() {
            return list != null ? list.size() : 0;
        }

        /**
         * Binds the event at currentIndex. When no list is set, or the index is at or past the
         * list's size, no parameters are bound.
         */
        public void setArguments(PreparedStatement stmt, int currentIndex) throws SQLException {
            if (list != null) {
                if (currentIndex < list.size()) {
                    list.get(currentIndex).save(stmt);
                }
            }
        }
    }
}
