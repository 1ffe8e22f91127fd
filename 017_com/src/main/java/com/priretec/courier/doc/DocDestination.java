/*
 * Represents one addressee of a document: an external organisation plus an optional send batch.
 * Each is held either as a loaded object or as a database id that the getters resolve on first
 * use. Static helpers read a document's stored destinations, replace them all in one transaction,
 * and compute defaults from the document type's recipient list. setDestinations writes each entry
 * through the private save, which binds a missing batch as SQL NULL, and getDestinations reads
 * that NULL back as a destination without a batch. The batch getters return empty, false or null
 * defaults when there is no batch.
 */
package com.priretec.courier.doc;

import com.priretec.courier.format.SendBatch;
import com.priretec.courier.manager.keepassistent.DocDestinationKeepAssistent;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.Msg;
import com.priretec.util.db.annotation.RegItemDefinition;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@RegItemDefinition(queryPrefix = "DocDestination", useCache = false, assistent = DocDestinationKeepAssistent.class)
public class DocDestination extends DBMSObject {

    /**
     * Cached objects. The setters keep each one consistent with its id field below, and an id
     * setter drops the cached object so the next get reloads it.
     */
    private ExternalOrg targetOrg;
    private SendBatch   batch;

    /**
     * Идентификаторы адресата и пакета отправки (0 - нет пакета); идентификатор объекта -
     * идентификатор документа.
     */
    private int targetOrgID;
    private int sendBatchID;

    /**
     * Reads the stored destinations of the document, one per row: column 1 holds the document id,
     * column 2 the organisation id and column 3 the batch id, which may be SQL NULL. The connection stays locked for the
     * whole read and is released even when the query fails.
     */
    static List/* of DocDestination */ getDestinations(Doc doc) throws SQLException {
        DBMS db = doc.getDBMS();
        db.lockConnection();
        try {
            PreparedStatement stmt = db.getStatement("DocDestination.getListByDoc");
            try {
                stmt.setInt(1, doc.getDBID());
                ResultSet rs = stmt.executeQuery();
                try {
                    List/* of DocDestination */ rv = new ArrayList();
                    while (rs.next()) {
                        // Column 1 is not read; rows built through the organisation-and-batch
                        // constructor leave the object id unset.
                        ExternalOrg org = ExternalOrg.getExternalOrg(rs.getInt(2));
                        SendBatch batch = null;
                        int batchID = rs.getInt(3);
                        // getInt returns 0 for SQL NULL, so only wasNull tells a missing batch
                        // apart; such a row gets a destination with batch id 0.
                        if (!rs.wasNull()) {
                            batch = SendBatch.getSendBatch(batchID);
                        }
                        rv.add(new DocDestination(org, batch));
                    }
                    return rv;
                } finally {
                    rs.close();
                }
            } finally {
                db.recycle(stmt);
            }
        } finally {
            db.releaseConnection();
        }
    }

    /**
     * Replaces the whole set of stored destinations: the document's rows are deleted first and
     * each list entry is then inserted, all inside one transaction, so commit is reached only
     * after every insert succeeded. An empty list just removes all destinations, and no duplicate
     * check is made here.
     */
    static void setDestinations(Doc doc, List/* of DocDestination */ destList) throws SQLException {
        DBMS db = doc.getDBMS();
        db.openTransaction();
        try {
            {
                PreparedStatement stmt = db.getStatement("DocDestination.deleteForDoc");
                try {
                    stmt.setInt(1, doc.getDBID());
                    stmt.executeUpdate();
                } finally {
                    db.recycle(stmt);
                }
            }
            for (Iterator i = destList.iterator(); i.hasNext();) {
                DocDestination dest = (DocDestination) i.next();
                dest.save(doc);
            }
            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
    }

    /**
     * Builds unsaved destinations from the document type, and types that cannot be sent get an
     * empty list. Recipients are scoped to the document's owning organisation only when the type
     * uses the current-org context, else null is passed. The single-external-organisation fallback
     * applies only when orgList stays null; a recipient list that returns an empty list gives no
     * destinations.
     */
    static List/* of DocDestination */ getDefaultDestinations(Doc doc) throws Exception {
        List addrList = new ArrayList();
        DocType docType = doc.getType();
        if (docType.canBeSended()) {
            List orgList = null;
            {
                RecipientList rlist = docType.getDefaultRecipientList();
                if (rlist != null) {
                    LocalOrg lorg = null;
                    if (docType.isUseCurrentOrgContext()) {
                        lorg = doc.getOrgOwned();
                    }
                    orgList = rlist.getRecipients(lorg);
                }
            }
            if (orgList == null) {
                // Список рассылки не получен: если внешняя организация
                // единственная, адресуем документ ей.
                if (ExternalOrg.isOnlyOneExternalOrg()) {
                    List orgs = ExternalOrg.getExternalOrgList();
                    addrList.add(new DocDestination((ExternalOrg) orgs.get(0)));
                }
            } else {
                for (Iterator i = orgList.iterator(); i.hasNext();) {
                    ExternalOrg org = (ExternalOrg) i.next();
                    addrList.add(new DocDestination(org));
                }
            }
        }
        return addrList;
    }

    public DocDestination() {
    }

    /**
     * Builds a destination from ids alone, with the document id as the object id. Organisation and
     * batch are loaded by the getters on demand, and batch id 0 means no batch.
     */
    public DocDestination(int docID, int targetOrgID, int sendBatchID) {
        setDBID(docID);
        this.targetOrgID = targetOrgID;
        this.sendBatchID = sendBatchID;
    }

    /**
     * _targetOrg must not be null, since its id is read at once; the batch id stays 0.
     */
    public DocDestination(ExternalOrg _targetOrg) {
        targetOrg = _targetOrg;
        targetOrgID = _targetOrg.getDBID();
    }

    DocDestination(ExternalOrg _targetOrg, SendBatch _batch) {
        this(_targetOrg);
        setBatch(_batch);
    }

    /**
     * An organisation known only by its id is read on the first call; a failed read gives null.
     */
    public ExternalOrg getTargetOrg() {
        // An id of 0 means no organisation, so null is returned without a query.
        if (targetOrg == null && targetOrgID != 0) {
            try {
                targetOrg = ExternalOrg.getExternalOrg(targetOrgID);
            } catch (SQLException ex) {
                Msg.logStackTrace(ex);
            }
        }
        return targetOrg;
    }

    public int getTargetOrgID() {
        return targetOrgID;
    }

    public void setTargetOrgID(int targetOrgID) {
        this.targetOrgID = targetOrgID;
        // Clearing the cached organisation makes the next getTargetOrg load the one with the new
        // id.
        targetOrg = null;
    }

    public void setTargetOrg(ExternalOrg _targetOrg) {
        targetOrg = _targetOrg;
        targetOrgID = _targetOrg.getDBID();
    }

    /**
     * A batch known only by its id is read on the first call; a failed read gives null.
     */
    public SendBatch getBatch() {
        // Only positive ids are looked up; 0, the value for no batch, returns null.
        if (batch == null && sendBatchID > 0) {
            try {
                batch = SendBatch.getSendBatch(sendBatchID);
            } catch (SQLException ex) {
                Msg.logStackTrace(ex);
            }
        }
        return batch;
    }

    public void setBatch(SendBatch _batch) {
        batch = _batch;
        // A null batch is stored as id 0, which save writes as SQL NULL.
        sendBatchID = _batch != null ? _batch.getDBID() : 0;
    }

    public int getSendBatchID() {
        return sendBatchID;
    }

    public void setSendBatchID(int sendBatchID) {
        this.sendBatchID = sendBatchID;
        batch = null;
    }

    public String getBatchFileName() {
        // The first getBatch call may load the batch and the second returns the cached one; with
        // no batch the name is empty and the sibling getters give false or null.
        return getBatch() != null? getBatch().getFileName(): "";
    }

    public boolean isBatchSended() {
        return getBatch() != null? getBatch().isSended(): false;
    }

    public boolean isBatchDelivered() {
        return getBatch() != null? getBatch().isDelivered(): false;
    }

    public Date getBatchSendedTime() {
        return getBatch() != null? getBatch().getSendedTime(): null;
    }

    public Date getBatchDeliveredTime() {
        return getBatch() != null? getBatch().getDeliveredTime(): null;
    }

    /**
     * Inserts one row for this destination: parameter 1 is the organisation id, 2 the batch id or
     * SQL NULL when it is 0 or below, 3 the document id. It relies on setDestinations for the
     * transaction and for deleting old rows first.
     */
    private void save(Doc doc) throws SQLException {
        DBMS db = doc.getDBMS();
        PreparedStatement stmt = db.getStatement("DocDestination.add");
        try {
            stmt.setInt(1, targetOrgID);
            if (sendBatchID > 0) {
                stmt.setInt(2, sendBatchID);
            } else {
                stmt.setNull(2, Types.INTEGER);
            }
            stmt.setInt(3, doc.getDBID());
            stmt.executeUpdate();
        } finally {
            db.recycle(stmt);
        }
    }

	public boolean equalsTargetOrg(DocDestination otherDestination) {
		// Compares the resolved organisations and ignores batches; both getTargetOrg calls may
		// query the database.
		return this.getTargetOrg().equals(otherDestination.getTargetOrg());
	}

    public boolean equals(Object otherObject) {
        boolean result = false;
        if (otherObject instanceof DocDestination) {
            DocDestination otherDestination = (DocDestination) otherObject;
            // The organisations must match. Batches are compared only when this destination has
            // one, so a destination without a batch matches any destination for the same
            // organisation.
            result = this.getTargetOrg().equals(otherDestination.getTargetOrg());
            if (this.getBatch() != null) {
                result &= this.getBatch().equals(otherDestination.getBatch());
            }
        }
        return result;
    }
    /**
     * Equal destinations have the same target organisation, so the hash is its id.
     */
    public int hashCode() {
        return targetOrgID;
    }

    public String toString() {
        // With assertions enabled, a destination whose organisation cannot be resolved fails here;
        // otherwise the text is the organisation's own toString.
        assert getTargetOrg() != null;
        return getTargetOrg().toString();
    }
}
