/*
 * Links an external org and a transfer direction to a document state with a description, stored
 * through named queries on ExternalOrg's DBMS. getLockedDocState reads the row for an org and
 * direction. save first does that read to choose update or insert, and delete removes the row by
 * org and direction. Each write runs in its own transaction, and statements, result sets and
 * connections are released in finally blocks.
 */
package com.priretec.courier.doc;

import com.priretec.util.DBMS;
import com.priretec.util.DBObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LockedDocState extends DBObject {
    private static final String DELETE_QUERY = "LockedDocState.delete";
    private static final String SAVE_QUERY = "LockedDocState.save";
    private static final String INSERT_QUERY = "LockedDocState.add";
    private static final String GET_QUERY = "LockedDocState.getByExternalOrg";
    private ExternalOrg externalOrg;
    private DocState docState;
    private String description;
    /**
     * Starts at 0. save and delete assert that it is LockedDocTypes.INCOMING or OUTGOING, so an
     * object left at 0 fails them when assertions are on.
     */
    private int transferDirection = 0;

    public static LockedDocState getLockedDocState(ExternalOrg externalOrg,
            int dir) throws SQLException {
        LockedDocState ds = null;
        DBMS db = ExternalOrg.getDBMS();
        db.lockConnection();
        try {
            PreparedStatement stmt = db.getStatement(GET_QUERY);
            try {
                stmt.setInt(1, externalOrg.getDBID());
                stmt.setInt(2, dir);
                ResultSet rs = stmt.executeQuery();
                try {
                    if (rs.next()) {
                        int i = 1;
                        int orgID = rs.getInt(i++);
                        int docStateID = rs.getInt(i++);
                        String description = rs.getString(i++);
                        ds = new LockedDocState(
                                ExternalOrg.getExternalOrg(orgID),
                                DocState.getDocStateByID(docStateID),
                                description, dir);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                db.recycle(stmt);
            }
        } finally {
            db.releaseConnection();
        }
        return ds;
    }

    public LockedDocState(ExternalOrg externalOrg, DocState docState,
            String description, int dir) {
        // These checks run only when assertions are enabled.
        assert externalOrg != null;
        assert docState != null;
        this.externalOrg = externalOrg;
        this.docState = docState;
        this.description = description;
        transferDirection = dir;
    }

    //Override
    public void save() throws SQLException {
        assert transferDirection == LockedDocTypes.INCOMING ||
                transferDirection == LockedDocTypes.OUTGOING;
        String query = SAVE_QUERY;
        // An existing row for this org and direction means an update, otherwise an insert.
        if (getLockedDocState(externalOrg, transferDirection) == null) {
            query = INSERT_QUERY;
        }
        save(query);
    }

    /**
     * The update and insert queries get the same four parameters in the same order: doc state ID,
     * description, direction, org ID. Both statements must declare them that way.
     */
    private void save(String query) throws SQLException {
        DBMS db = ExternalOrg.getDBMS();
        db.openTransaction();
        try {
            PreparedStatement stmt = db.getStatement(query);
            try {
                int i = 1;
                stmt.setInt(i++, docState.getDBID());
                stmt.setString(i++, description);
                stmt.setInt(i++, transferDirection);
                stmt.setInt(i++, externalOrg.getDBID());
                stmt.executeUpdate();
            } finally {
                db.recycle(stmt);
            }
            // Reached only after executeUpdate succeeded; on failure the transaction is closed
            // without commit.
            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
    }

    //Override
    public void delete() throws SQLException {
        assert transferDirection == LockedDocTypes.INCOMING ||
                transferDirection == LockedDocTypes.OUTGOING;
        DBMS db = ExternalOrg.getDBMS();
        db.openTransaction();
        try {
            PreparedStatement stmt = db.getStatement(DELETE_QUERY);
            try {
                int i = 1;
                // The row is keyed by org ID and direction, bound in that order.
                stmt.setInt(i++, externalOrg.getDBID());
                stmt.setInt(i++, transferDirection);
                stmt.executeUpdate();
            } finally {
                db.recycle(stmt);
            }
            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
    }

    public ExternalOrg getExternalOrg() {
        return externalOrg;
    }

    public void setExternalOrg(ExternalOrg externalOrg) {
        this.externalOrg = externalOrg;
    }

    public DocState getDocState() {
        return docState;
    }

    public void setDocState(DocState docState) {
        this.docState = docState;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Направление передачи: 1 или 2.
     */
    public int getTransferDirection() {
        return transferDirection;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    //Override
    public String toString() {
        // Shows only the document state, not the org or direction.
        return docState.toString();
    }
}
