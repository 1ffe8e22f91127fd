/*
 * Persists send batches with their own loading and deletion: Org references are resolved through
 * the session's org manager, other types fall back to the default loader, and deletion runs three
 * named statements, keyed by the batch DBID, inside one transaction.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.SendBatch;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.DefaultKeepAssistent;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Delete operation reset packet status of sealed docs back to non sealed state.
 */
public class SendBatchKeepAssistent extends DefaultKeepAssistent<SendBatch> {
	@Override
	public <T extends DBMSObject> T loadDBMSObject(DBMS dbms,
			SendBatch dbmsObject, Class<T> clazz, int dbid)
			throws SQLException {
		// Org lookups skip the default factory load and come from the org manager, so the batch
		// gets the manager's instance for that dbid.
		if (clazz.equals(Org.class))
			return (T) Session.getCoreManager().getOrgManager().getOrg(dbid);
		return super.loadDBMSObject(dbms, dbmsObject, clazz, dbid);
	}

	@Override
	protected void deleteImpl(DBMS dbms, SendBatch dbmsObject)
			throws SQLException {
		dbms.openTransaction();
		try {
			PreparedStatement statemnt;
			statemnt = dbms.getStatement("SendPacket.setDocSealed");
			try {
				// Parameter 1 is the sealed flag, always false here, and parameter 2 selects the
				// batch.
				statemnt.setBoolean(1, false);
				statemnt.setInt(2, dbmsObject.getDBID());
				
				statemnt.executeUpdate();
			}
			finally {
				statemnt.close();
			}

			statemnt = dbms.getStatement("SendPacket.clearDocuments");
			try {
				statemnt.setInt(1, dbmsObject.getDBID());
				
				statemnt.executeUpdate();
			}
			finally {
				statemnt.close();
			}

			statemnt = dbms.getStatement("SendPacket.delete");
			try {
				statemnt.setInt(1, dbmsObject.getDBID());
				
				statemnt.executeUpdate();
			}
			finally {
				statemnt.close();
			}
			
			dbms.commitTransaction();
		}
		catch (SQLException ex) {
			throw ex;
		}
		catch (Exception ex) {
			// Any non-SQL failure is wrapped as an SQLException with the original as its cause, so
			// callers deal with a single exception type.
			throw (SQLException) new SQLException(ex.toString()).initCause(ex);
		}
		finally {
			dbms.closeTransaction();
		}
	}
}
