/*
 * Gives read access to exchange formats and exchange agreements by delegating to one
 * ExchangeFormatProvider and one ExchangeAgreementProvider, both created in the constructor
 * through init(). Each lookup passes the connection from getDBMS(). Formats can be fetched as a
 * full list, by id, by name or by system name, and agreements as a list, by id or by system name,
 * or as the default one.
 */
package com.priretec.courier.manager;

import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.manager.provider.ExchangeAgreementProvider;
import com.priretec.courier.manager.provider.ExchangeFormatProvider;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class ExchangeManager extends Manager {

	private ExchangeFormatProvider exchangeFormatProvider;
	private ExchangeAgreementProvider exchangeAgreementProvider;

	/**
	 * Package-private, so only code in com.priretec.courier.manager can create this manager.
	 */
	ExchangeManager() {
		init();
	}

	private void init() {
		exchangeFormatProvider = new ExchangeFormatProvider();
		exchangeAgreementProvider = new ExchangeAgreementProvider();
	}

	// DBExchangeFormat
	public List<DBExchangeFormat> getDBExchangeFormatList() throws EDBException {
		return exchangeFormatProvider.getDBExchangeFormatList(getDBMS());
	}

	public DBExchangeFormat getDBExchangeFormat(int id) throws SQLException {
		return exchangeFormatProvider.getDBExchangeFormat(getDBMS(), id);
	}

	public DBExchangeFormat getDBExchangeFormatBySystemName(String systemName) throws SQLException {
		return exchangeFormatProvider.getDBExchangeFormatBySystemName(getDBMS(), systemName);
	}

	/**
	 * Overload resolution decides the lookup: an int argument goes to the id lookup and a String
	 * goes here as a name, while lookup by system name has its own method above.
	 */
	public DBExchangeFormat getDBExchangeFormat(String name) throws SQLException {
		return exchangeFormatProvider.getDBExchangeFormat(getDBMS(), name);
	}

	// ExchangeAgreement
	public List<ExchangeAgreement> getExchangeAgreementList() throws EDBException {
		return exchangeAgreementProvider.getExchangeAgreementList(getDBMS());
	}

	/**
	 * returns exchangeAgreement by id
	 * 
	 * @param id
	 * @throws SQLException
	 */
	public ExchangeAgreement getExchangeAgreement(int id) throws SQLException {
		return exchangeAgreementProvider.getExchangeAgreement(getDBMS(), id);
	}

	/**
	 * returns exchangeAgreement by system name
	 * 
	 * @param systemName
	 * @throws SQLException
	 */
	public ExchangeAgreement getExchangeAgreement(String systemName) throws SQLException {
		return exchangeAgreementProvider.getExchangeAgreement(getDBMS(), systemName);
	}

	/**
	 * Unlike the other lookups, it declares no checked exception.
	 */
	public ExchangeAgreement getDefaultExchangeAgreement() {
		return exchangeAgreementProvider.getDefaultExchangeAgreement(getDBMS());
	}
}
