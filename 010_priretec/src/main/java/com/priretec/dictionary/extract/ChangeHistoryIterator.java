/*
 * Runs a prepared query over the change log for a date range, optionally limited to one table
 * name, and turns each row into a TableModifyEvent. The query runs in the constructor. next reads
 * one row per call and returns null at the end of the rows or after close.
 */
package com.priretec.dictionary.extract;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

public class ChangeHistoryIterator {
	public static final String STATEMENT_PERIOD = "DictsLog.getListPeriod"; //$NON-NLS-1$
	public static final String STATEMENT_PERIONBYNAME = "DictsLog.getListPeriodByName"; //$NON-NLS-1$
	private PreparedStatement  stmt;
	private ResultSet          rs;
	
	ChangeHistoryIterator(DBMS db, Date fromDate, Date toDate) throws Exception {
		stmt = db.getStatement(STATEMENT_PERIOD);
		// failed stays true until executeQuery succeeds, so any error while binding or running the
		// query closes the statement before the exception leaves the constructor.
		boolean failed = true;
		try {
			stmt.setTimestamp(1, new java.sql.Timestamp(fromDate.getTime()));
			stmt.setTimestamp(2, new java.sql.Timestamp(toDate.getTime()));
			rs   = stmt.executeQuery();
			failed = false;
		} finally {
			if (failed) {
				stmt.close();
			}
		}
	}

	ChangeHistoryIterator(DBMS db, Date fromDate, Date toDate, String tableName) throws Exception {
		stmt = db.getStatement(STATEMENT_PERIONBYNAME);
		boolean failed = true;
		try {
			stmt.setTimestamp(1, new java.sql.Timestamp(fromDate.getTime()));
			stmt.setTimestamp(2, new java.sql.Timestamp(toDate.getTime()));
			// The table name is the third parameter, after the two timestamps.
			stmt.setString(3, tableName);
			rs   = stmt.executeQuery();
			failed = false;
		} finally {
			if (failed) {
				stmt.close();
			}
		}
	}

	public void close() throws Exception {
		try {
			rs.close();
		} finally {
			stmt.close();
			rs   = null;
			stmt = null;
		}
	}

	public TableModifyEvent next() throws Exception {
		if (rs == null) {
			return null;
		}
		TableModifyEvent event = null;
		if (rs.next()) {
			// Columns are read by position: time, event type code, table name, key value.
			Date        eventTime = rs.getTimestamp(1);
			int         eventType = rs.getInt(2);
			String      tableName = rs.getString(3);
			String      keyValue  = rs.getString(4);
			event = new TableModifyEvent(new TableEventTypes(eventType), eventTime, tableName, keyValue);
		}
		return event;
	}
}
