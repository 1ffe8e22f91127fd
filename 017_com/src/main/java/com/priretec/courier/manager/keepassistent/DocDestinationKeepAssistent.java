package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.format.SendBatch;
import com.priretec.util.DBMS;
import com.priretec.util.DefaultKeepAssistent;
import com.priretec.util.EDBException;
import com.priretec.util.ResultSetIterator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class DocDestinationKeepAssistent extends DefaultKeepAssistent<DocDestination>{

	@Override
	protected void deleteImpl(DBMS dbms, DocDestination dbmsObject)
			throws SQLException {
		PreparedStatement stmt = getFactory().getStatement(dbms,	dbmsObject.getClass(), "delete");
		try {
			// Both the DBID and the target org ID are bound, so the delete is scoped to that pair.
			stmt.setInt(1, dbmsObject.getDBID());
			stmt.setInt(2, dbmsObject.getTargetOrgID());
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	@Override
	protected void saveImpl(DBMS dbms, DocDestination dbmsObject)
			throws SQLException {
		String queryName = dbmsObject.isExist() ? "update" : "add";
		PreparedStatement stmt = getFactory().getStatement(dbms, dbmsObject.getClass(), queryName);
		try {
			int fld = 1;
			stmt.setInt(fld++, dbmsObject.getTargetOrgID());
			// A send batch ID of zero or below is stored as SQL NULL. The index advances either
			// way, so the DBID is always the third parameter.
			int n = dbmsObject.getSendBatchID();
			if (n > 0)
				stmt.setInt(fld++, n);
			else
				stmt.setNull(fld++, Types.INTEGER);
			stmt.setInt(fld, dbmsObject.getDBID());
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	@Override
	protected void loadImpl(DBMS dbms, DocDestination doc, int dbID, ResultSetIterator rsIter)
			throws EDBException, SQLException {
		doc.setDBID(dbID);
		// With no row, only the DBID is set and the other fields keep their current values.
		if(rsIter.hasNext()){
			doc.setTargetOrgID(rsIter.getInt());
			doc.setSendBatchID(rsIter.getInt());	
			// The organisation and the batch are read now, from the database the row came from, as
			// the document's own list reads them: a caller may switch sessions before using them.
			// One that cannot be read is left to the getters' own lookup.
			try {
				doc.setTargetOrg(loadDBMSObject(dbms, doc, ExternalOrg.class, doc.getTargetOrgID()));
				if (doc.getSendBatchID() > 0)
					doc.setBatch(loadDBMSObject(dbms, doc, SendBatch.class, doc.getSendBatchID()));
			} catch (SQLException notRead) {
			}
		}
	}
}
