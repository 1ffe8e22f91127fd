/*
 * Keeps the set of locked document types for each external organisation and transfer direction.
 * Lookups go through the shared object factory with named finders. The set is replaced as a whole:
 * all rows for the org and direction are deleted, then one row is inserted per given type, all
 * inside one transaction. Each method that writes asserts that the direction is 1 or 2.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class LockedDocTypesProvider extends Provider {
    private final static String DELETE_ALL_QUERY = "LockedDocTypes.deleteAllByOrg";
    private final static String ADD_QUERY = "LockedDocTypes.add";

    /**
     * A match means the type is locked. EDBObjectNotFound is swallowed, so a missing row gives
     * false whether the factory throws or returns null. Any other SQLException propagates to the
     * caller.
     */
    public boolean isDocTypeLocked(DBMS dbms, DocType type, ExternalOrg externalOrg, int transferDirection) throws SQLException {
        DBMSObject docType = null;
        try {
            docType = getFactory().getDBMSObject(dbms,
                    DocType.class, 
                    "ByTypeAndExternalOrgAndDocTransferDirection", 
                    new Object[] {type, externalOrg, new Integer(transferDirection)});
        } catch (EDBObjectNotFound ignore) {
        }
        return (docType != null);
    }
    
    @SuppressWarnings({"unchecked"})
    public List<DocType> getDocTypeList(DBMS dbms, ExternalOrg externalOrg, int transferDirection) throws EDBException {
        // The finder arguments are the org and the boxed direction, in that order.
        return getFactory().getDBMSObjectList(dbms,
                DocType.class, 
                "ByExternalOrgAndDocTransferDirection", 
                new Object[] {externalOrg, new Integer(transferDirection)});
    }
    
    /**
     * Replace semantics: an empty list leaves no types locked for this org and direction. If any
     * insert throws, commitTransaction is skipped, and only closeTransaction runs.
     */
    public void setDocTypeList(DBMS dbms, ExternalOrg externalOrg, List<DocType> docTypes, int transferDirection) throws Exception {
        assert (transferDirection == 1) 
            || (transferDirection == 2);
        dbms.openTransaction();
        try {
            deleteAllByOrgAndTransferDirection(dbms, externalOrg, transferDirection);
            for (Iterator<DocType> it = docTypes.iterator(); it.hasNext();) {
                DocType docType = it.next();
                save(dbms, externalOrg, docType, transferDirection);
            }
            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
    }

    /**
     * Opens no transaction of its own. It relies on the one opened by setDocTypeList.
     */
    private void deleteAllByOrgAndTransferDirection(DBMS dbms, ExternalOrg externalOrg, int transferDirection) throws Exception {
        assert (transferDirection == 1) 
            || (transferDirection == 2);    
        PreparedStatement stmt = dbms.getStatement(DELETE_ALL_QUERY);
        try {
            stmt.setInt(1, externalOrg.getDBID());
            stmt.setInt(2, transferDirection);
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }
    
    /**
     * The binding order here is org, doc type, direction, which differs from the delete
     * statement's order of org, direction.
     */
    private void save(DBMS dbms, ExternalOrg externalOrg, DocType docType, int transferDirection) throws SQLException {
        assert (transferDirection == 1) 
            || (transferDirection == 2);
        PreparedStatement stmt = dbms.getStatement(ADD_QUERY);
        try {
            stmt.setInt(1, externalOrg.getDBID());
            stmt.setInt(2, docType.getDBID());
            stmt.setInt(3, transferDirection);
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }
}
