/*
 * Loads receive batches through factory finders: by id, by sender, recipient and file name, or by
 * a document they contain. It links a document to a batch by inserting one row with the
 * "ReceivePacket.addDocument" statement, inside its own transaction.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ReceiveBatchProvider extends Provider {
    public ReceiveBatchProvider() {
    }

    public ReceiveBatch getReceiveBatch(DBMS dbms, int id) throws SQLException {
        return getFactory().getDBMSObject(dbms, ReceiveBatch.class, id);
    }

    /**
     * The finder arguments are passed as sender org, recipient org, then file name. The "ByFile"
     * finder must expect that order.
     */
    public ReceiveBatch getReceiveBatchByFile(DBMS dbms, Org from, Org to,
            String fileName) throws SQLException {
        return getFactory().getDBMSObject(
                dbms,
                ReceiveBatch.class,
                "ByFile",
                new Object[] {
                    from, to, fileName
                });
    }

    /**
     * Finds the batch that holds the given document, through the "ByDoc" finder.
     */
    public ReceiveBatch getReceiveBatchByDoc(DBMS dbms, Doc doc) throws SQLException {
        return getFactory().getDBMSObject(
                dbms,
                ReceiveBatch.class,
                "ByDoc",
                new Object[] {
                    doc
                });
    }

    /**
     * Binds the batch's DB id as parameter 1 and the document's DB id as parameter 2.
     */
    public void addDocument(DBMS dbms, ReceiveBatch receiveBatch, Doc doc) throws SQLException {
        dbms.openTransaction();
        try {
            PreparedStatement stmt = dbms.getStatement("ReceivePacket.addDocument");
            try {
                stmt.setInt(1, receiveBatch.getDBID());
                stmt.setInt(2, doc.getDBID());
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            // Reached only when the insert did not throw. closeTransaction in the finally block
            // ends the transaction in either case.
            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
    }
}
