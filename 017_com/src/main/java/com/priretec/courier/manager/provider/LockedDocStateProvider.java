/*
 * Reads, writes and deletes the locked-document state stored for an external organisation and a
 * transfer direction, using named prepared statements fetched from the DBMS. A read holds the
 * connection lock for the whole query and turns the returned org and state ids into objects
 * through ExternalOrgProvider and StateProvider. save first reads the current row to choose
 * between the update and insert statements, then runs the chosen one in its own transaction.
 * delete also runs in its own transaction. Statements, result sets, the lock and transactions are
 * all closed in finally blocks, so a thrown SQLException still releases them.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LockedDocState;
import com.priretec.courier.doc.LockedDocTypes;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LockedDocStateProvider extends Provider {
    private final static String DELETE_QUERY = "LockedDocState.delete";
    private final static String SAVE_QUERY = "LockedDocState.save";
    private final static String INSERT_QUERY = "LockedDocState.add";
    private final static String GET_QUERY = "LockedDocState.getByExternalOrg";
    
    public LockedDocStateProvider() {
       
    }
    
    /**
     * Returns null when the query yields no row, and uses only the first row if more come back.
     * The org and doc state are loaded through the two providers while this method still holds the
     * connection lock, passing the same dbms.
     */
    public LockedDocState getLockedDocState(DBMS dbms, ExternalOrg externalOrg, int transferDirection) throws SQLException {
        ExternalOrgProvider externalOrgProvider = new ExternalOrgProvider();
        StateProvider stateProvider = new StateProvider();
        LockedDocState result = null;
        
        // Paired with releaseConnection in the outermost finally, so the lock is released even if
        // binding, the query or object loading throws.
        dbms.lockConnection();
        try {
            PreparedStatement stmt = dbms.getStatement(GET_QUERY);
            try {
                // The binding order must match the GET_QUERY text: parameter 1 is the org's DB id
                // and parameter 2 is the direction.
                stmt.setInt(1, externalOrg.getDBID());
                stmt.setInt(2, transferDirection);
                ResultSet rs = stmt.executeQuery();
                try {
                    if (rs.next()) {
                        // getByExternalOrg ::= externalOrgID stateID description
                        int orgId = rs.getInt(1);
                        int stateId = rs.getInt(2);
                        String description = rs.getString(3);
                        // The direction stored in the result comes from the argument, not from the
                        // row.
                        result = new LockedDocState(
                                externalOrgProvider.getExternalOrg(dbms, orgId),
                                stateProvider.getDocStateByID(dbms, stateId),
                                description,
                                transferDirection
                                );
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            dbms.releaseConnection();
        }
        return result;
    }
    
    /**
     * The assert runs only when assertions are enabled. The existence check runs before the
     * write's transaction opens. For example, with no row for org 5 and INCOMING, the lookup
     * returns null and INSERT_QUERY is used; otherwise SAVE_QUERY is used.
     */
    public void save(DBMS dbms, LockedDocState state) throws SQLException {
        assert ((state.getTransferDirection() == LockedDocTypes.INCOMING) || 
                (state.getTransferDirection() == LockedDocTypes.OUTGOING));
        
        String queryName = SAVE_QUERY;
        if (getLockedDocState(dbms, state.getExternalOrg(), state.getTransferDirection()) == null) {
            queryName = INSERT_QUERY;
        }
        save(dbms, state, queryName);
    }

    /**
     * One binding serves both the update and the insert statements. Both must therefore take the
     * same four parameters in this order: doc state id, description, direction, org id.
     */
    private void save(DBMS dbms, LockedDocState state, String queryName) throws SQLException {
        dbms.openTransaction();
        try {
            PreparedStatement stmt = dbms.getStatement(queryName);
            try {
                stmt.setInt(1, state.getDocState().getDBID());
                stmt.setString(2, state.getDescription());
                stmt.setInt(3, state.getTransferDirection());
                stmt.setInt(4, state.getExternalOrg().getDBID());
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            // Reached only if executeUpdate did not throw. closeTransaction in the finally block
            // runs whether or not the commit happened.
            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
    }
    
    /**
     * Matches only on org id and direction. The state's doc state and description play no part in
     * which row is removed.
     */
    public void delete(DBMS dbms, LockedDocState state) throws SQLException {
        assert ((state.getTransferDirection() == LockedDocTypes.INCOMING) || 
                (state.getTransferDirection() == LockedDocTypes.OUTGOING));
        
        dbms.openTransaction();
        try {
            PreparedStatement stmt = dbms.getStatement(DELETE_QUERY);
            try {
                stmt.setInt(1, state.getExternalOrg().getDBID());
                stmt.setInt(2, state.getTransferDirection());
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
    }
}
