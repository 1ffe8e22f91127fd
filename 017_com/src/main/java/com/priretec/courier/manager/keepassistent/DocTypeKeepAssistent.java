/*
 * Keeps the session's doc type registry in step with the database: a type is unregistered after
 * its delete and registered after its first save.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.util.DBMS;
import com.priretec.util.DefaultKeepAssistent;

import java.sql.SQLException;

public class DocTypeKeepAssistent extends DefaultKeepAssistent<DocType> {
	
	@Override
	protected void deleteImpl(DBMS dbms, DocType dbmsObject)
			throws SQLException {
		super.deleteImpl(dbms, dbmsObject);
		Session.getCoreManager().getDocTypeManager().unregisterDocType(dbmsObject);
	}
	
	@Override
	protected void saveImpl(DBMS dbms, DocType dbmsObject) throws SQLException {
		// isExist is read before the save, so only a type that did not exist on entry is
		// registered; later saves register nothing.
		boolean isNew = !dbmsObject.isExist();
		super.saveImpl(dbms, dbmsObject);
		if (isNew) {
			Session.getCoreManager().getDocTypeManager().registerDocType(dbmsObject);
		}
	}
}
