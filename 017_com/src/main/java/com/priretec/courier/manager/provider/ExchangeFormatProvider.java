/*
 * Loads database exchange formats through the provider factory: all of them, one by database id,
 * or one by a string matched through either the "ByName" or the "BySystemName" query tag.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class ExchangeFormatProvider extends Provider {

	public List<DBExchangeFormat> getDBExchangeFormatList(DBMS dbms) throws EDBException {
		return getFactory().<DBExchangeFormat>getDBMSObjectList(dbms, DBExchangeFormat.class);
	}

	public DBExchangeFormat getDBExchangeFormat(DBMS dbms, int id) throws SQLException {
		return getFactory().<DBExchangeFormat>getDBMSObject(dbms, DBExchangeFormat.class, id);
	}

	/**
	 * The two string lookups differ only in the query tag they pass, "ByName" here and
	 * "BySystemName" below.
	 */
	public DBExchangeFormat getDBExchangeFormat(DBMS dbms, String name) throws SQLException {
		return getFactory().<DBExchangeFormat>getDBMSObject(dbms, DBExchangeFormat.class, "ByName", new Object[]{name});
	}

	public DBExchangeFormat getDBExchangeFormatBySystemName(DBMS dbms, String systemName) throws SQLException {
		return getFactory().<DBExchangeFormat>getDBMSObject(dbms, DBExchangeFormat.class, "BySystemName", new Object[]{systemName});
	}
	
}
