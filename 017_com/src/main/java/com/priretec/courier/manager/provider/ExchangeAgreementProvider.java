/*
 * Loads exchange agreements through the provider factory, either all of them, one by database id,
 * or one by system name through the "BySystemName" query tag. getDefaultExchangeAgreement builds
 * on the system-name lookup.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class ExchangeAgreementProvider extends Provider {

	public List<ExchangeAgreement> getExchangeAgreementList(DBMS dbms) throws EDBException {
		return getFactory().<ExchangeAgreement>getDBMSObjectList(dbms, ExchangeAgreement.class);
	}

	public ExchangeAgreement getExchangeAgreement(DBMS dbms, int id) throws SQLException {
		return getFactory().<ExchangeAgreement>getDBMSObject(dbms, ExchangeAgreement.class, id);
	}

	public ExchangeAgreement getExchangeAgreement(DBMS dbms, String systemName) throws SQLException {
		return getFactory().<ExchangeAgreement>getDBMSObject(dbms, ExchangeAgreement.class, "BySystemName", new Object[]{systemName});
	}
	
	/**
	 * Looks up the agreement whose system name is "Default". An SQLException is swallowed and
	 * turns into null, so callers must handle a null result.
	 */
	public ExchangeAgreement getDefaultExchangeAgreement(DBMS dbms) {
		ExchangeAgreement exchangeAgreement = null;
		try {
			exchangeAgreement = getExchangeAgreement(dbms, "Default");
		} catch (SQLException ex) {
			// Ignore exception, exchangeAgreement will be null
		}
		return exchangeAgreement;
	}

}
