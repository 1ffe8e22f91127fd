package com.priretec.courier.doc;

import com.priretec.courier.format.SendBatch;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Links a document to one external organisation it is addressed to, with an optional send batch.
 * While the batch is null the batch getters report no file, not sent, not delivered and no times.
 */
public class DocDestination {

    private ExternalOrg targetOrg;
    private SendBatch   batch;

    /**
     * Reads the stored destinations of the document, one per row: column 1 holds the organisation
     * id and column 2 the batch id, which may be SQL NULL. The connection stays locked for the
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
                        ExternalOrg org = ExternalOrg.getExternalOrg(rs.getInt(1));
                        SendBatch batch = null;
                        int batchID = rs.getInt(2);
                        // getInt returns 0 for SQL NULL, so wasNull is what tells "no batch" apart
                        // from a batch with id 0.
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
     * Replaces every destination of the document inside one transaction: all rows are deleted
     * first, then each entry is inserted. If an insert fails, the commit is skipped and
     * closeTransaction still runs. An empty list leaves the document with no destinations.
     */
    static void setDestinations(Doc doc, List/* of DocDestination */ destList) throws SQLException {
        DBMS db = doc.getDBMS();
        db.openTransaction();
        try {
            {
                PreparedStatement stmt = db.getStatement("DocDestination.delete");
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
     * Returns an empty list when the document type cannot be sent. The recipient list is narrowed
     * to the owning organisation only when the type uses the current organisation context;
     * otherwise null is passed.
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
                // A recipient list that yields an empty list is not null, so it gives no
                // destinations and the single-organisation fallback is not used.
                for (Iterator i = orgList.iterator(); i.hasNext();) {
                    ExternalOrg org = (ExternalOrg) i.next();
                    addrList.add(new DocDestination(org));
                }
            }
        }
        return addrList;
    }

    public DocDestination(ExternalOrg _targetOrg) {
        targetOrg = _targetOrg;
    }

    DocDestination(ExternalOrg _targetOrg, SendBatch _batch) {
        targetOrg = _targetOrg;
        batch = _batch;
    }

    public ExternalOrg getTargetOrg() {
        return targetOrg;
    }

    public SendBatch getBatch() {
        return batch;
    }

    public void setBatch(SendBatch _batch) {
        batch = _batch;
    }

    public String getBatchFileName() {
        return batch != null? batch.getFileName(): "";
    }

    public boolean isBatchSended() {
        return batch != null? batch.isSended(): false;
    }

    public boolean isBatchDelivered() {
        return batch != null? batch.isDelivered(): false;
    }

    public Date getBatchSendedTime() {
        return batch != null? batch.getSendedTime(): null;
    }

    public Date getBatchDeliveredTime() {
        return batch != null? batch.getDeliveredTime(): null;
    }

    /**
     * Inserts one row and must run inside the transaction opened by setDestinations. targetOrg
     * must be non-null. A missing batch is stored as SQL NULL, so getDestinations reads it back as
     * no batch.
     */
    private void save(Doc doc) throws SQLException {
        DBMS db = doc.getDBMS();
        PreparedStatement stmt = db.getStatement("DocDestination.add");
        try {
            stmt.setInt(1, doc.getDBID());
            stmt.setInt(2, targetOrg.getDBID());
            if (batch != null) {
                stmt.setInt(3, batch.getDBID());
            } else {
                stmt.setNull(3, Types.INTEGER);
            }
            stmt.executeUpdate();
        } finally {
            db.recycle(stmt);
        }
    }

	/**
	 * Compares only the target organisations and ignores the batches.
	 */
	public boolean equalsTargetOrg(DocDestination otherDestination) {
		return this.getTargetOrg().equals(otherDestination.getTargetOrg());
	}

    /**
     * When this destination has no batch, only the target organisations are compared. When it has
     * one, the other's batch must also be equal.
     */
    public boolean equals(Object otherObject) {
        boolean result = false;
        if (otherObject instanceof DocDestination) {
            DocDestination otherDestination = (DocDestination) otherObject;
            result = this.getTargetOrg().equals(otherDestination.getTargetOrg());
            if (this.getBatch() != null) {
                result &= this.getBatch().equals(otherDestination.getBatch());
            }
        }
        return result;
    }
    public String toString() {
        assert targetOrg != null;
        String result = targetOrg.toString();
        return result;
    }
}
