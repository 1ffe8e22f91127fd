/*
 * Reads an organisation's crypto keys through factory finders, either all of them or filtered by
 * algorithm. It also replaces the set of keys linked to the org. Replacement deletes every link
 * row for the org, then inserts one row per key, inside one transaction. The commit is reached
 * only if every statement succeeds.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class OrgAcessProvider extends Provider {
    public List<CryptoKey> getCryptoKeyList(DBMS dbms, Org org) throws EDBException {
        return getFactory().getDBMSObjectList(dbms, CryptoKey.class, "ByOrg", new Object[]{org});
    }

    public List<CryptoKey> getCryptoKeyList(DBMS dbms, Org org, CryptoAlgorithm alg) throws EDBException {
        return getFactory().getDBMSObjectList(dbms, CryptoKey.class, "ByOrgAndAlg", new Object[]{org, alg});
    }

    /**
     * An empty list just removes all of the org's key links. Each key is linked through its DB id.
     */
    public void setCryptoKeyList(DBMS dbms, Org org, List<CryptoKey> keys) throws SQLException {
        dbms.openTransaction();
        try {
            PreparedStatement stmt = dbms.getStatement("Org.deleteCryptoKeys");
            try {
                stmt.setInt(1, org.getDBID());
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            // The variable is reused after the delete statement is closed. The single insert
            // statement is re-bound and executed once per key.
            stmt = dbms.getStatement("Org.addCryptoKey");
            try {
                for (Iterator<CryptoKey> i = keys.iterator(); i.hasNext();) {
                    CryptoKey key = i.next();
                    // Parameter 1 is the key id and parameter 2 is the org id.
                    stmt.setInt(1, key.getDBID());
                    stmt.setInt(2, org.getDBID());
                    stmt.executeUpdate();
                }
            } finally {
                stmt.close();
            }
            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
    }
}
