/*
 * Lists the document movements allowed out of a folder type. Each result row supplies a movement
 * name and the database id of the target folder type, which is loaded into a FolderType before the
 * DocMovement is built. Rows keep the order the query returns them in.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.basic.IFolderType;
import com.priretec.courier.doc.DocMovement;
import com.priretec.courier.doc.FolderType;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FolderMovementsProvider extends Provider {

	public List<DocMovement> getFolderMovements(DBMS dbms, IFolderType from) throws SQLException {
		List<DocMovement> list = new ArrayList<DocMovement>();
		dbms.lockConnection();
		try {
			PreparedStatement stmt = dbms.getStatement("DocMovement.getListByFolderType");
			try {
				stmt.setInt(1, from.getDBID());
				ResultSet rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						String name = rs.getString(1);
						// A separate FolderTypeProvider loads each target by id with the same dbms
						// while the connection is still locked, so every row costs one more
						// lookup.
						FolderType to = new FolderTypeProvider().getFolderType(dbms, rs.getInt(2));
						list.add(new DocMovement(name, to));
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			dbms.releaseConnection();
		}
		return list;
	}

}
