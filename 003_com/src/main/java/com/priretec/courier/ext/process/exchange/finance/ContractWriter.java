/*
 * Writes a register entry, its account rows and its payment rows to the database from maps
 * prepared by ContractsReader. All setters must be called before write, which runs the three steps
 * in one transaction and commits only if each step succeeds. The register row is updated, or
 * inserted if no row matches. Account and payment rows for the register number are deleted and
 * inserted again, so a rerun replaces earlier output. Account rows are written first because each
 * insert returns a generated key that the payment rows then reference.
 */
package com.priretec.courier.ext.process.exchange.finance;

import com.priretec.util.DBMS;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.priretec.clf.Log;

class ContractWriter {
	private Log logger = Log.getLogger(getClass().getName());
	private DBMS db;
	private Map<String, Object> mapRNK;
	private List<Map<String, Object>> listLS;
	private List<Map<String, Object>> listPayments;
	
	public void setDb(DBMS db) {
		this.db = db;
	}
	
	public void setMapRNK(Map<String, Object> mapRNK) {
		this.mapRNK = mapRNK;
	}
	
	public void setListLS(List<Map<String, Object>> listLS) {
		this.listLS = listLS;
	}
	
	public void setListPayments(List<Map<String, Object>> listPayments) {
		this.listPayments = listPayments;
	}

	/**
	 * closeTransaction runs in the finally block even after a failure, and in that case
	 * commitTransaction is never reached.
	 */
	public void write() throws SQLException {
		db.openTransaction();
		try {
			writeRNK(mapRNK);
			writeListLS(listLS);
			writeListPayments(listPayments);
			db.commitTransaction();
		} finally {
			db.closeTransaction();
		}
	}
	
	private String getRNK() {
		return (String)mapRNK.get("REESTNUMCON");
	}

	private void writeRNK(Map<String, Object> mapRNK) throws SQLException {
		// The order of these names must match the parameter order of both the update statement and
		// the insert statement.
		String[] names = new String[] { "PACKAGE", "PRICE", "CLIENT", "CLIENTINN", "PROVIDER", "INN", "DATECONCLCON", "DATEEND", "TYPEPACT", "NUMGENCON", "SUBJECTCON", "CONDITIONPAY", "DATETIMEREGISTER", "REGISTERDATE", "DATEINREESTR", "REESTNUMCON" };
		// PACKAGE is always overwritten with a fixed value in the caller's map before binding.
		mapRNK.put(names[0], "CCJE");
		if (logger.isDebugEnabled()) {
			logger.finest("writeRNK update " + getRNK());
		}
		PreparedStatement stmt = db.getStatement("exchangeFinance.updateRNK");
		try {
			prepareParameters(stmt, 1, names, mapRNK);
			int count = stmt.executeUpdate();
			// More than one matched row is only logged. Zero rows means no entry with this number
			// exists yet, so the same parameters are bound to the insert statement.
			if (count > 1) {
				logger.severe("writeRNK update " + count + " rows by " + getRNK());
			} else if (count == 0) {
				if (logger.isDebugEnabled()) {
					logger.finest("writeRNK insert " + getRNK());
				}
				// The update statement is closed here because stmt is then reassigned, which
				// leaves the finally block to close the insert statement.
				stmt.close();
				stmt = db.getStatement("exchangeFinance.addRNK");
				prepareParameters(stmt, 1, names, mapRNK);
				stmt.executeUpdate();
			}
		} finally {
			stmt.close();
			logger.finest("writeRNK return");
		}
	}

	/**
	 * Binds the value of each name to consecutive positions starting at index and returns the next
	 * free position; a missing key binds as SQL NULL of type CHAR. For example, 11 names bound
	 * from position 1 return 12.
	 */
	private int prepareParameters(PreparedStatement stmt, int index, String[] names, Map<String, Object> mapValues) throws SQLException {
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			Object value = mapValues.get(name);
			if (value == null) {
				if (logger.isDebugEnabled()) {
					logger.finest("prepareParameters " + index + " " + name + " value as null");
				}
				stmt.setNull(index++, Types.CHAR);
			} else {
				if (logger.isDebugEnabled()) {
					logger.finest("prepareParameters " + index + " " + name + " value=\"" + value + "\" as " + value.getClass());
				}
				stmt.setObject(index++, value);
			}
		}
		return index;
	}

	private void writeListLS(List<Map<String, Object>> listLS) throws SQLException {
		logger.finest("writeListLS delete " + getRNK());
		deleteRows("exchangeFinance.deleteLS", getRNK());
		logger.finest("writeListLS add " + getRNK());
		CallableStatement stmt = db.getCallableStatement("exchangeFinance.addLS");
		try {
			Iterator<Map<String, Object>> it = listLS.iterator();
			while (it.hasNext()) {
				Map<String, Object> mapLS = it.next();
				addLS(stmt, mapLS);
			}
		} finally {
			stmt.close();
			logger.finest("writeListLS return");
		}
	}

	private void deleteRows(String queryName, String rnk) throws SQLException {
		PreparedStatement stmt = db.getStatement(queryName);
		try {
			stmt.setString(1, rnk);
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	private void addLS(CallableStatement stmt, Map<String, Object> mapLS) throws SQLException {
		String[] modifyNames = new String[] { "REESTNUMCON", "LS", "RAWCODEZAK", "TARGETCODE", "ECONOMICCODE", "KODRAS", "FUNCCODE", "VEDCODE", "KDE", "SUMPAYALL", "YEARBUDGET" };
		int index = 0;
		index = prepareParameters(stmt, 1, modifyNames, mapLS);
		if (logger.isDebugEnabled()) {
			logger.finest("addLS registerOutParameter " + index + " as integer");
		}
		// The out parameter sits right after the last bound input, which is position 12 for these
		// 11 names. The integer it returns is kept on the account map as ID so that addPayment can
		// link payments to it.
		stmt.registerOutParameter(index, Types.INTEGER);
		stmt.execute();
		int id = stmt.getInt(index);
		if (logger.isDebugEnabled()) {
			logger.finest("addLS return OutParameter " + index + " value=" + id);
		}
		mapLS.put("ID", new Integer(id));
	}

	private void writeListPayments(List<Map<String, Object>> listPayments) throws SQLException {
		logger.finest("writeListPayments delete " + getRNK());
		deleteRows("exchangeFinance.deletePayment", getRNK());
		logger.finest("writeListPayments add " + getRNK());
		PreparedStatement stmt = db.getStatement("exchangeFinance.addPayment");
		try {
			Iterator<Map<String, Object>> it = listPayments.iterator();
			while (it.hasNext()) {
				Map<String, Object> mapPayment = it.next();
				addPayment(stmt, mapPayment);
			}
		} finally {
			stmt.close();
			logger.finest("writeListPayments return");
		}
	}

	private void addPayment(PreparedStatement stmt, Map<String, Object> mapPayment) throws SQLException {
		// This is the link set by ContractsReader.createLS. A payment with no linked account, or
		// whose account has no generated ID, is logged and skipped, not written.
		Map<String, Object> mapLS = (Map<String, Object>)mapPayment.get("-RELATION-LS-");
		if (mapLS == null) {
			logger.severe("addPayment empty field \"-RELATION-LS-\"");
			return;
		}
		Integer id = (Integer)mapLS.get("ID");
		if (id == null) {
			logger.severe("addPayment empty field \"ID\" in the RELATION-LS");
			return;
		}
		mapPayment.put("ID_RNK_LS_KBK", id);
		String[] modifyNames = new String[] { "ID_RNK_LS_KBK", "REESTNUMCON", "LS", "RAWCODEZAK", "TARGETCODE", "ECONOMICCODE", "KODRAS", "FUNCCODE", "VEDCODE", "KDE", "SUMPAY", "YEARBUDGET", "DATEPAY" };
		prepareParameters(stmt, 1, modifyNames, mapPayment);
		stmt.executeUpdate();
	}
}
