/*
 * Loads network access records through the object factory, and replaces the set of records
 * belonging to an organisation. Replacement matches the core manager's current list against the
 * new list by DB id. Current entries whose id is absent from the new list are deleted, then every
 * entry of the new list is saved. The saves and deletes go through the session's core manager,
 * between openTransaction and commitTransaction on the given dbms.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class NetworkAccessProvider extends Provider {
    public NetworkAccessProvider() {
    }

    /**
     * Looks up a single record by DB id through the shared factory.
     */
    public NetworkAccess getNetworkAccessByID(DBMS dbms, int id) throws SQLException {
        return getFactory().getDBMSObject(dbms, NetworkAccess.class, id);
    }
    
    @SuppressWarnings({"unchecked"})
    public List<NetworkAccess> getNetworkAccessList(DBMS dbms) throws EDBException {
        return getFactory().getDBMSObjectList(dbms, NetworkAccess.class);
    }
    
    @SuppressWarnings({"unchecked"})
    public List<NetworkAccess> getNetworkAccessListByOrg(DBMS dbms, Org findOrg) throws EDBException {
        return getFactory().getDBMSObjectList(dbms, NetworkAccess.class, "ByOrg", new Object[] {findOrg});
    }
    
    public void setListForOrg(DBMS dbms, Org org, List<NetworkAccess> newList) throws Exception {
        dbms.openTransaction();
        try {
            // The current list comes from the core manager, not from dbms. Its rows are read anew
            // (not cached), so an entry survives when newList holds one with the same id.
            List<NetworkAccess> existingList = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(org);
            // Walks the existing list backwards so remove(i) does not skip the next element. For
            // example, existing ids {3,5,7} and new ids {5,8} leave {3,7} to delete, and 5 and 8
            // are saved.
            for (NetworkAccess network : newList) {
                for (int i = existingList.size() - 1; i >= 0; i--) {
                    if (existingList.get(i).getDBID() == network.getDBID())
                        existingList.remove(i);
                }
            }
            // Deletes run before saves, and the commit is reached only if both loops finish
            // without throwing.
            deleteOldNetworkAccess(dbms, existingList);
            saveNewNetworkAccess(dbms, newList);
            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
    }
    
    /**
     * Every entry is saved, including ones whose id was already stored, so unchanged entries are
     * written again.
     */
    private void saveNewNetworkAccess(DBMS dbms, List<NetworkAccess> newList) throws SQLException {
        for (NetworkAccess network : newList) {
            Session.getCoreManager().save(network);
        }
    }

    private void deleteOldNetworkAccess(DBMS dbms, List<NetworkAccess> existingList) throws SQLException {
        for (NetworkAccess network : existingList) {
            Session.getCoreManager().delete(network);
        }
    }
}
