/*
 * Reads CryptoFormat records through the Provider base class's object factory: the full list, one
 * by database ID, or one by system name.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.format.CryptoFormat;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class CryptoFormatProvider extends Provider {

	@SuppressWarnings("unchecked")
	public List<CryptoFormat> getCryptoFormatList(final DBMS dbms) throws EDBException{
		return getFactory().getDBMSObjectList(dbms, CryptoFormat.class);
	}

	public CryptoFormat getCryptoFormatByID(final DBMS dbms , final int id) throws SQLException{
		return getFactory().getDBMSObject(dbms, CryptoFormat.class, id);
	}

	/**
	 * Uses the factory's named "BySystemName" lookup with the name as its one argument.
	 */
	public CryptoFormat getCryptoFormat(final DBMS dbms , final String systemName) throws SQLException{
		return getFactory().getDBMSObject(dbms,CryptoFormat.class,"BySystemName",new Object[]{systemName});
	}

}
