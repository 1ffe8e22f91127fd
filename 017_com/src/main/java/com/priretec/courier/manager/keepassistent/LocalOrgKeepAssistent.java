/*
 * Ties each local org to its root folder. A RootFolder reference is loaded through the session's
 * folder manager and marked as owned by the org; other references load by default and mark the org
 * as existing. A save writes the root before the org, and a delete removes the org before its
 * root.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RootFolder;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.DBMSObjectFactory;
import com.priretec.util.DefaultKeepAssistent;

import java.sql.SQLException;

public class LocalOrgKeepAssistent extends
		DefaultKeepAssistent<LocalOrg> {

	@SuppressWarnings("unchecked")
	@Override
	public <T extends DBMSObject> T loadDBMSObject(DBMS dbms,
			LocalOrg parent, Class<T> dbmsObjectClass, int ID)
			throws SQLException {
		if (dbmsObjectClass.equals(RootFolder.class)) {
			RootFolder root = Session.getCoreManager()
					.getFolderManager().getRootFolder(dbms, ID);
			root.setOrgOwned(parent);
			return (T) root;
		} else {
			T result = super.loadDBMSObject(dbms, parent, dbmsObjectClass,
					ID);
			parent.setExist(true);
			return result;
		}
	}

	// TODO Транзакции??!
	@Override
	protected void saveImpl(DBMS dbms, LocalOrg dbmsObject)
			throws SQLException {
		RootFolder root = dbmsObject.getRootFolder();
		DBMSObjectFactory oFactory = getFactory();
		if (dbmsObject.isExist()) {
			oFactory.save(dbms, root);
			super.saveImpl(dbms, dbmsObject);
		} else {
			// A new org has no DBID when its root is first saved. After the org is inserted, the
			// root receives that id and is saved a second time.
			oFactory.save(dbms, root);
			super.saveImpl(dbms, dbmsObject);
			if (root != null) {
				root.setLocalOrgId(dbmsObject.getDBID());
				oFactory.save(dbms, root);
			}
		}
	}

	@Override
	protected void deleteImpl(DBMS dbms, LocalOrg dbmsObject)
			throws SQLException {
		super.deleteImpl(dbms, dbmsObject);
		if (dbmsObject.getRootFolder() != null)
			getFactory().delete(dbms, dbmsObject.getRootFolder());
	}

}
