/*
 * Persists a root folder with its whole subfolder tree. Loading reads the root and then its
 * subfolders through the session's folder manager. Saving changes the indexes, writes the root,
 * writes the subfolders and then deletes folders queued as removed. Deleting first tries one bulk
 * statement for the org.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.app.Session;
import com.priretec.courier.basic.AbstractFolder;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.RootFolder;
import com.priretec.util.DBMS;
import com.priretec.util.DefaultKeepAssistent;
import com.priretec.util.EDBException;
import com.priretec.util.ResultSetIterator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * A keep assistant for saving of {@link RootFolder}.
 * 
 */
public class RootFolderKeepAssistent extends DefaultKeepAssistent<RootFolder> {

	@Override
	public boolean canBeSaved(Class<?> type) {
		// Returns false for AbstractFolder and RootFolder themselves; any other class gives true.
		return type != AbstractFolder.class && type != RootFolder.class;
	}

	@Override
	protected void loadImpl(DBMS dbms, RootFolder dbmsObject, int dBID,
			final ResultSetIterator rsIter) throws EDBException, SQLException {
		super.loadImpl(dbms, dbmsObject, dBID, rsIter);
		Session.getCoreManager().getFolderManager().loadSubFolders(dbms,
				dbmsObject);
	}

	@Override
	protected void saveImpl(DBMS dbms, RootFolder dbmsObject)
			throws SQLException {
		// Indexes are changed on the object before any write, so the root and subfolder saves that
		// follow see the new values.
		Session.getCoreManager().getFolderManager().changeIndexes(dbmsObject);
		super.saveImpl(dbms, dbmsObject);
		Session.getCoreManager().getFolderManager().saveSubFolders(dbms,
				dbmsObject);
		removeSubFolders(dbms, dbmsObject);
	}

	@Override
	protected void deleteImpl(DBMS dbms, RootFolder dbmsObject)
			throws SQLException {
		// falls back to the default delete if the bulk removal fails
		try{
			deleteRoot(dbms, dbmsObject);
		}catch(Exception e){
			super.deleteImpl(dbms, dbmsObject);		
		}
	}

	private void deleteRoot(DBMS dbms, RootFolder dbmsObject) throws SQLException {
		PreparedStatement stmt = dbms.getStatement("RootFolder.removeAll");
		try { 
			// The bulk statement is keyed by the root's local org id, not by its own DBID.
			stmt.setInt(1, dbmsObject.getLocalOrgId());
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	private void removeSubFolders(DBMS dbms, RootFolder dbmsObject)
			throws SQLException {
		List<IFolder> folders = dbmsObject.getRemoved();
		if (folders != null) {
			while (!folders.isEmpty()) {
				// Folders are taken from the end: for [A, B, C], C is deleted first, then B, then
				// A. Each folder leaves the list before its delete runs, so a folder whose delete
				// throws does not stay queued. Entries that are not Folder instances are dropped
				// without a delete.
				int idx = folders.size() - 1;
				IFolder folder = folders.get(idx);
				folders.remove(idx);
				if ((folder instanceof Folder))
					getFactory().delete(dbms, (Folder) folder);
			}

		}
	}

}
