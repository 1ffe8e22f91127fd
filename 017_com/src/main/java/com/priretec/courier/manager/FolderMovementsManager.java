/*
 * Returns the DocMovement list for a source folder type by passing the query, with the connection
 * from getDBMS(), to one FolderMovementsProvider created in the constructor.
 */
package com.priretec.courier.manager;

import com.priretec.courier.basic.IFolderType;
import com.priretec.courier.doc.DocMovement;
import com.priretec.courier.manager.provider.FolderMovementsProvider;

import java.sql.SQLException;
import java.util.List;

public class FolderMovementsManager extends Manager {

	private FolderMovementsProvider folderMovementsProvider;

	public FolderMovementsManager() {
		init();
	}

	private void init() {
		folderMovementsProvider = new FolderMovementsProvider();
	}

	public List<DocMovement> getFolderMovements(IFolderType from) throws SQLException {
		return folderMovementsProvider.getFolderMovements(getDBMS(), from);
	}
}
