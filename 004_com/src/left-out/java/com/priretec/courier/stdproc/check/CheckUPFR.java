/*
 * Looks up the value of the configured field as a correspondent-group name in the AbonentGroup
 * table. When no row matches, the check fails with the field name as its message.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CheckUPFR extends AbstractCheckProc {

	public CheckUPFR() {
		super("Проверка на существование группы корреспондентов");
	}

	public void checkDoc(DocContent doc) throws ECheckFailed {

		String fFValue = doc.getField(fieldName)
				.getValue();
		boolean flag = false;
		try {
			// String.valueOf turns a null field value into the text null, which is then searched
			// as a name; any SQL error becomes ECheckFailed.
			flag = checkTable("SELECT * FROM AbonentGroup WHERE Name=?", String.valueOf(fFValue));
		} catch (Exception e) {
			throw new ECheckFailed(e);
		}
		if (!flag) {
			fail(doc, fieldName);
		}
	}

	/**
	 * Runs the given query without parameters and returns whether it yields at least one row.
	 */
	public boolean checkTable(String s) throws SQLException {
		boolean isExists = false;
		DBMS db = DBMS.getSystemDBMS();
		// The system connection stays locked for the query and is released in the outer finally,
		// after the result set and the statement are closed in reverse order.
		db.lockConnection();
		try {
			PreparedStatement ps = db.prepareStatement(s);
			try {
				ResultSet set = ps.executeQuery();
				try {
					isExists = set.next();
				} finally {
					set.close();
				}
			} finally {
				ps.close();
			}
		} finally {
			db.releaseConnection();
		}
		return isExists;
	}

	private boolean checkTable(String s, String value) throws SQLException {
		boolean isExists = false;
		DBMS db = DBMS.getSystemDBMS();
		db.lockConnection();
		try {
			PreparedStatement ps = db.prepareStatement(s);
			try {
				ps.setString(1, value);
				ResultSet set = ps.executeQuery();
				try {
					isExists = set.next();
				} finally {
					set.close();
				}
			} finally {
				ps.close();
			}
		} finally {
			db.releaseConnection();
		}
		return isExists;
	}
}
