/*
 * Saves a sign block only when it is marked modified: a new block first takes its DBID from the
 * counter factory, then one add or update statement runs in a transaction, and the existing and
 * modified flags are set afterwards.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.util.DBCounterFactory;
import com.priretec.util.DBMS;
import com.priretec.util.DefaultKeepAssistent;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SignBlockKeepAssistent extends DefaultKeepAssistent<SignBlock> {
	@Override
	protected void saveImpl(DBMS dbms, SignBlock dbmsObject)
			throws SQLException {
		if (dbmsObject.isModified()) {
			dbms.openTransaction();
			if (!dbmsObject.isExist())
				dbmsObject.setDBID(DBCounterFactory.getInstance().getNextValue(
						dbms, dbmsObject.getClass()));
			
			// The mode is read from isExist before the flag is set to true below, so a block that
			// was never stored goes through the add statement.
			final String mode = dbmsObject.isExist() ? "update" : "add";
			final PreparedStatement statemnt = getFactory().getStatement(dbms,
					dbmsObject.getClass(), mode);
			try {
				try {
					setStatementArguments(dbms, statemnt, dbmsObject);
					statemnt.executeUpdate();
				}
				finally {
					statemnt.close();
				}
				dbms.commitTransaction();
				
				// The flags change only after the commit, so a failed write leaves the block
				// marked modified.
				dbmsObject.setExist(true);
				dbmsObject.setModified(false);
			}
			finally {
				dbms.closeTransaction();
			}
		}
	}

	private void setStatementArguments(DBMS dbms, PreparedStatement statemnt,
			SignBlock dbmsObject) throws SQLException {
		// Add and update receive the same six parameters, with the DBID always last at index 6.
		int index = 1;
		statemnt.setInt(index++, dbmsObject.getDocDBID());
		statemnt.setInt(index++, dbmsObject.getSignAlgorithm().getDBID());
		statemnt.setInt(index++, dbmsObject.getSignFormat().getDBID());
		statemnt.setString(index++, dbmsObject.getFirstLine());
		dbms.setByteArray(statemnt, index++, dbmsObject.getData());
		statemnt.setInt(index, dbmsObject.getDBID());
	}
}
