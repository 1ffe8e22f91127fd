/*
 * Folder operations scoped to a LocalOrg: store and find take a target owner and a source Folder.
 */
package com.priretec.courier.archive.move;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RootFolder;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;

public interface FolderHelper extends Helper{
	
	Folder storeFolder(LocalOrg targetOwner, Folder sourceFolder) throws CloneNotSupportedException, SQLException;

	Folder findFolder(LocalOrg targetOwner, Folder sourceFolder) throws SQLException, EDBObjectNotFound;

	/**
	 * Takes and returns RootFolder rather than Folder.
	 */
	RootFolder createRootFolder(LocalOrg localOrg, RootFolder folder) throws CloneNotSupportedException, SQLException;
	
	
	

}
