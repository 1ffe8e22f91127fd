/*
 * Saves and deletes folders inside a folder tree. A save stamps the folder with the local org id
 * of the root at the top of its parent chain. A delete detaches the folder from its parent,
 * deletes it, drops it from the root's removed list and saves the root. On failure the delete logs
 * the error, fetches the root by its id again and rethrows.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.basic.AbstractFolder;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RootFolder;
import com.priretec.courier.manager.provider.LocalOrgProvider;
import com.priretec.util.DBMS;
import com.priretec.util.DefaultKeepAssistent;

import java.sql.SQLException;

import ru.priretec.clf.Log;

public class FolderKeepAssistent extends DefaultKeepAssistent<Folder> {

	@Override
	protected void saveImpl(DBMS dbms, Folder folder) throws SQLException {
		RootFolder root = findRootFolder(folder);
		folder.setLocalOrgId(root.getLocalOrgId());

		super.saveImpl(dbms, folder);
	}

	@Override
	protected void deleteImpl(DBMS dbms, Folder folder) throws SQLException {
		RootFolder root;

		// A folder without a parent has no chain to walk, so its root is taken from the local org
		// named by its own local org id.
		if (folder.getParentFolder() != null) {
			root = findRootFolder(folder);
			folder.getParentFolder().removeFolder(folder);
		} else {
			LocalOrgProvider oProv = new LocalOrgProvider();
			LocalOrg org = oProv.getLocalOrg(dbms, folder.getLocalOrgId());
			root = org.getRootFolder();
		}
		try {
			super.deleteImpl(dbms, folder);
			if (root.getRemoved() != null)
				root.getRemoved().remove(folder);
			getFactory().save(dbms, root);
		} catch (Exception e) {
			Log
					.getLogger(FolderKeepAssistent.class)
					.severe("Ошибка удаления папки {0} <{1}>",
							e,
							new Object[] { folder.getName(),
									Integer.valueOf(folder.getDBID()) });
			// The root is fetched again by its DBID before the error is rethrown as an
			// SQLException; the fetched object is not used here.
			getFactory().getDBMSObject(dbms, RootFolder.class,
					"RootFolder.getByID",
					new Object[] { true, new Object[]{root.getDBID()} });
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * Follows parents to the top. The top must be a RootFolder, or the cast throws
	 * ClassCastException.
	 */
	private RootFolder findRootFolder(Folder folder) {
		IFolder parent = folder;
		while (parent.getParentFolder() != null)
			parent = parent.getParentFolder();
		return (RootFolder) parent;
	}

	@Override
	public boolean canBeSaved(Class<?> type) {
		// Reference comparison: only AbstractFolder itself is refused.
		return type != AbstractFolder.class;
	}

}
