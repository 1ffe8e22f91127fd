/*
 * Runs the Doc.findRepeated query, keyed by the document's id, creator id and organization id. It
 * throws EDocRepeated with the id of the first returned document whose folder belongs to the same
 * owner organization as this document.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CheckRepeatedDoc extends DocProcess {

	public boolean execute(Doc doc)
			throws Exception {
		// Documents with creator id 0 skip the query and pass.
		if (doc.getDBCreatorID() == 0) {
			return true;
		}
		DBMS db = doc.getDBMS();
		PreparedStatement ps = db.getStatement("Doc.findRepeated");
		try {
			ps.setInt(1, doc.getDBID());
			ps.setInt(2, doc.getDBCreatorID());
			ps.setInt(3, doc.getOrg().getDBID());
			ResultSet rs = ps.executeQuery();
			try {
				while (rs.next()) {
					int docID = rs.getInt(1);
					//папка в результат попадает на случай, если документ
					//с такими реквизитами принадлежит владельцу папки
					try {
						// A row whose folder cannot be found is skipped instead of failing the
						// check.
						Folder docFolder = Folder.getFolder(rs.getInt(2));
						if (doc.getOrgOwned().equals(docFolder.getOrgOwned())) {
							throw new EDocRepeated(docID);
						}
					} catch (EDBObjectNotFound ex) {
					}
				}
			} finally {
				rs.close();
			}
		} finally {
			// Recycling in finally returns the statement even when EDocRepeated is thrown in the
			// middle of the loop.
			db.recycle(ps);
		}
		return true;
	}
}
