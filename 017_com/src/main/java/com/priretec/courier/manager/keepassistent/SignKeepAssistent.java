/*
 * Saves a signature when it is modified: a new one gets a DBID from the counter factory, and the
 * add or update statement, chosen by the existing flag, is filled and run in one transaction
 * before the flags are updated.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.doc.sign.Sign;
import com.priretec.util.DBCounterFactory;
import com.priretec.util.DBMS;
import com.priretec.util.DefaultKeepAssistent;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class SignKeepAssistent extends DefaultKeepAssistent<Sign> {
	@Override
	protected void saveImpl(DBMS dbms, Sign dbmsObject) throws SQLException {
		if (dbmsObject.isModified()) {
			dbms.openTransaction();
			if (!dbmsObject.isExist())
				dbmsObject.setDBID(DBCounterFactory.getInstance().getNextValue(
						dbms, dbmsObject.getClass()));
			try {
				final String mode = dbmsObject.isExist() ? "update" : "add";
				final PreparedStatement statemnt = getFactory()
						.getStatement(dbms, dbmsObject.getClass(), mode);
				try {
					setStatementArguments(dbms, dbmsObject, statemnt);
					statemnt.executeUpdate();
				}
				finally {
					statemnt.close();
				}
				dbms.commitTransaction();
				
				dbmsObject.setExist(true);
				dbmsObject.setModified(false);
			}
			finally {
				dbms.closeTransaction();
			}
		}
	}

	private void setStatementArguments(DBMS dbms, Sign dbmsObject,
			PreparedStatement statemnt) throws SQLException {
		int i = 0;
		statemnt.setBoolean(++i, dbmsObject.isChecked());
		statemnt.setBoolean(++i, dbmsObject.isValid());
		// Update binds only three parameters (checked, valid, DBID), while add binds eight,
		// putting data, key, format, date and document before the DBID; this check relies on
		// saveImpl calling it before setExist(true).
		if (!dbmsObject.isExist()) {
			dbms.setByteArray(statemnt, ++i, dbmsObject.getData());
			statemnt.setInt(++i, dbmsObject.getSignKey().getDBID());
			statemnt.setInt(++i, dbmsObject.getSignFormat().getDBID());
			// A missing date is written as SQL NULL of type TIMESTAMP, so the parameter index
			// still advances.
			if (dbmsObject.getDate() != null)
				statemnt.setTimestamp(++i, new Timestamp(dbmsObject.getDate().getTime()));
			else
				statemnt.setNull(++i, Types.TIMESTAMP);
			statemnt.setInt(++i, dbmsObject.getDocDBID());
		}
		statemnt.setInt(++i, dbmsObject.getDBID());
	}
}
