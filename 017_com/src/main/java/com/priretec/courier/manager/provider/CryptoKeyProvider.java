/*
 * Reads CryptoKey records through the Provider base class's factory. A lookup may be unfiltered or
 * narrowed by a condition, ID, system name, public key reference, algorithm or organization. It
 * can also replace the set of keys linked to an organization. Lookups delegate to named factory
 * queries, while the replacement runs its delete and insert statements in one transaction.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObjectFactory;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class CryptoKeyProvider extends Provider {

	@SuppressWarnings("unchecked")
	public List<CryptoKey> getCryptoKeyList(final DBMS dbms) throws EDBException{
		return getFactory().getDBMSObjectList(dbms, CryptoKey.class);
	}
	
	@SuppressWarnings("unchecked")
	public List<CryptoKey> getFilteredCryptoKeyList(DBMS dbms, String cond) throws EDBException {
		// An empty condition returns every key, and a null condition throws NullPointerException
		// from equals. A non-empty one goes to the named "ByCondition" list query through
		// DBMSObjectFactory.getInstance() rather than getFactory().
		if (cond.equals(""))
			return getFactory().getDBMSObjectList(dbms, CryptoKey.class);
		else
			return DBMSObjectFactory.getInstance().getDBMSObjectList(dbms, CryptoKey.class, "ByCondition", new Object[] {cond});		 
	}
	
	public CryptoKey getCryptoKeyByID(final DBMS dbms , final int id) throws SQLException{
		return getFactory().getDBMSObject(dbms, CryptoKey.class, id);
	}
	
	public CryptoKey getCryptoKey(final DBMS dbms , final String systemName) throws SQLException{
		return getFactory().getDBMSObject(dbms,CryptoKey.class,"BySystemName",new Object[]{systemName});
	}
	
	public CryptoKey getCryptoKeyByPublicKey(final DBMS dbms, final String publicKeyRef) throws SQLException {
		return getFactory().getDBMSObject(dbms,CryptoKey.class,"ByPublicKey",new Object[]{publicKeyRef});
	}
	
	@SuppressWarnings("unchecked")
	public List<CryptoKey> getCryptoKeyListByAlgorithm(final DBMS dbms, final CryptoAlgorithm cryptoAlgorithm) throws SQLException {
		return getFactory().getDBMSObjectList(dbms, CryptoKey.class, "ByAlgorithm", new Object[]{cryptoAlgorithm});
	}
	
	@SuppressWarnings("unchecked")
	public List<CryptoKey> getCryptoKeyList(final DBMS dbms, final Org org) throws EDBException{
		return getFactory().getDBMSObjectList(dbms, CryptoKey.class, "ByOrg",new Object[]{org});
	}

	@SuppressWarnings("unchecked")
	public List<CryptoKey> getCryptoKeyList(final DBMS dbms, final Org org, final CryptoAlgorithm alg) throws EDBException{
		return getFactory().getDBMSObjectList(dbms, CryptoKey.class, "ByOrgAndAlg",new Object[]{org, alg});
	}

	/**
	 * Deletes all key links of the organization, then inserts one link per key in list order, all
	 * inside one transaction. commitTransaction is reached only if every statement succeeds, and
	 * closeTransaction runs either way. An empty list leaves the organization with no keys.
	 */
	@SuppressWarnings("unchecked")
	public void setCryptoKeyList(final DBMS dbms, final Org org, final List<CryptoKey> keys) throws SQLException 
	{
		dbms.openTransaction();
		try {
			PreparedStatement stmt = dbms.getStatement("Org.deleteCryptoKeys");
			try {	
				stmt.setInt(1, org.getDBID());
				stmt.executeUpdate();
			} finally {
				stmt.close();
			}
			stmt = dbms.getStatement("Org.addCryptoKey");
			try {
				for (Iterator<CryptoKey> i=keys.iterator(); i.hasNext(); ) {
					CryptoKey key = i.next();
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
	
	/**
	 * Returns null without a query when the algorithm needs no keys. Otherwise a missing key is
	 * reported as a new EDBObjectNotFound whose message names the organization and the algorithm.
	 */
	public CryptoKey getCryptoKey(final DBMS dbms, final LocalOrg org, final CryptoAlgorithm alg) throws SQLException {
		CryptoKey result = null;
		
		if (alg.isKeysNeeded()) try {
			result = getFactory().getDBMSObject(dbms, CryptoKey.class, "ByOrg",new Object[]{org, alg});
		} catch (EDBObjectNotFound ex) {
			String msg = new StringBuffer("Не задан ключ шифрования в организации \"").
			append(org).append("\" для алгоритма \"").append(alg).
			append('\"').toString();
			throw new EDBObjectNotFound(msg);
		}
		
		return result;
	}

}
