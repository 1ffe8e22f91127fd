/*
 * Persists received batches with hand-written statements, and loads Org references from the
 * session's org manager. A save inserts or updates the batch row and then marks the batch
 * existing. A delete clears the batch's documents and deletes its row in one transaction, then
 * removes the batch file from the exchange directory of its sender and receiver.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.util.DBCounterFactory;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.DefaultKeepAssistent;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ReceiveBatchKeepAssistent extends DefaultKeepAssistent<ReceiveBatch> {

	@SuppressWarnings("unchecked")
	@Override
	public <T extends DBMSObject> T loadDBMSObject(DBMS dbms, ReceiveBatch key, Class<T> type, int id)
			throws SQLException {
		if (type.equals(Org.class)) {
			return (T) Session.getCoreManager().getOrgManager().getOrg(id);
		} else
			return super.loadDBMSObject(dbms, key, type, id);
	}

	@Override
	protected void saveImpl(DBMS dbms, ReceiveBatch batch) throws SQLException {
		// Only a new batch with no id takes one from the counter. A new batch whose DBID is
		// already 42 keeps 42 and is still inserted with "add".
		if ((!batch.isExist()) && (batch.getDBID() == 0))
			batch.setDBID(DBCounterFactory.getInstance().getNextValue(dbms,
					batch.getClass()));
		String queryName = batch.isExist() ? "update"
				: "add";
		PreparedStatement stmt = getFactory().getStatement(dbms,
				batch.getClass(), queryName);
		try {
			stmt.setString(1, batch.getFileName());
			stmt.setInt(2, batch.getFrom().getDBID());
			stmt.setInt(3, batch.getTo().getDBID());
			// The DBID is bound last for both queries, so "update" and "add" share the order: file
			// name, sender id, receiver id, batch id.
			stmt.setInt(4, batch.getDBID());
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}

		// The batch is marked existing only after executeUpdate returns, so a failed write leaves
		// a new batch new.
		batch.setExist(true);

	}

	@Override
	protected void deleteImpl(DBMS dbms, ReceiveBatch batch) throws SQLException {
		dbms.openTransaction();
		try {
			PreparedStatement clearStmt = getFactory().getStatement(dbms, batch.getClass(), "clearDocuments");
			try {
				clearStmt.setInt(1, batch.getDBID());
				clearStmt.executeUpdate();
			} finally {
				clearStmt.close();
			}
			clearStmt = getFactory().getStatement(dbms, batch.getClass(), "delete");
			try {
				clearStmt.setInt(1, batch.getDBID());
				clearStmt.executeUpdate();
			} finally {
				clearStmt.close();
			}
			dbms.commitTransaction();
			// The file is removed only after the commit. File.delete signals failure through its
			// return value, which is ignored, so a missing file raises no error.
			File exchangePath = Session.getSession().getRouteDirForExchange(batch.getFrom(), batch.getTo());
			new File(exchangePath, batch.getFileName()).delete();
		} finally {
			dbms.closeTransaction();
		}
	}

}
