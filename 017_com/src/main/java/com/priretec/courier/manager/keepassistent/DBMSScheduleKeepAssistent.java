/*
 * Saves schedules with the default logic, except on an Oracle connection, where the row is written
 * in two statements: first the plain columns, then the data blob for the same DBID.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.schedule.DBMSSchedule;
import com.priretec.util.DBCounterFactory;
import com.priretec.util.DBMS;
import com.priretec.util.DefaultKeepAssistent;
import com.priretec.util.EDBException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DBMSScheduleKeepAssistent extends DefaultKeepAssistent<DBMSSchedule> {

	@Override
	protected void saveImpl(DBMS dbms, DBMSSchedule dbmsObject)
			throws SQLException {
		// The SQL type name is compared ignoring case, so "oracle" also takes the split path.
		if(dbms.getSQLType().equalsIgnoreCase("Oracle")) {
			saveObject(dbms, dbmsObject);
			saveBlobData(dbms, dbmsObject);
		} else
			super.saveImpl(dbms, dbmsObject);
	}

	private void saveObject(DBMS dbms, DBMSSchedule dbmsObject)
			throws SQLException {
		if (!dbmsObject.isExist()) {
			// A new schedule takes its DBID from the database counter before the write, because
			// the statement binds it.
			dbmsObject.setDBID(DBCounterFactory.getInstance().getNextValue(dbms, dbmsObject.getClass()));
		}
		// The query follows isExist as read at this point: "save" when true, otherwise "add". Both
		// queries take name, description and DBID in that order.
		String queryName = dbmsObject.isExist() ? "save" : "add";
		PreparedStatement stmt = getFactory().getStatement(dbms, dbmsObject.getClass(), queryName);
		try {
			stmt.setString(1, dbmsObject.getSystemName());
			stmt.setString(2, dbmsObject.getDescription());
			stmt.setInt(3, dbmsObject.getDBID());
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}
	
	private void saveBlobData(DBMS dbms, DBMSSchedule dbmsObject)
			throws SQLException  {
		PreparedStatement stmt = getFactory().getStatement(dbms,
			dbmsObject.getClass(), "updateBlob");
		try {
			// The data bytes are streamed into the blob for this DBID. getData must not return
			// null, because ByteArrayInputStream needs an array. An IOException is rethrown as an
			// EDBException.
			dbms.setBlobContent(stmt, dbmsObject.getDBID(), new ByteArrayInputStream(dbmsObject.getData()));
			stmt.executeUpdate();
		} catch (IOException ex) {
			throw new EDBException(ex.getMessage(), ex);
		} finally {
			stmt.close();
		}
	}
}
