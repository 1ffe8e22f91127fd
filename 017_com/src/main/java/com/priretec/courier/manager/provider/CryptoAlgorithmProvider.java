/*
 * Looks up CryptoAlgorithm records through the object factory supplied by the Provider base class,
 * either one by its database ID or the full list.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class CryptoAlgorithmProvider extends Provider {

	public CryptoAlgorithm getCryptoAlgorithm(final DBMS dbms , final int id) throws SQLException{
		return getFactory().getDBMSObject(dbms, CryptoAlgorithm.class, id);
	}
	
	@SuppressWarnings("unchecked")
	public List<CryptoAlgorithm> getCryptoAlgorithmList(final DBMS dbms) throws EDBException{
		return getFactory().getDBMSObjectList(dbms, CryptoAlgorithm.class);
	}
}
