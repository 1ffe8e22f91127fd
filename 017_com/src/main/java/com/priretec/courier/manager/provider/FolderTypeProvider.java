/*
 * Loads folder types through the provider factory: all of them, one by database id, or one by
 * system name given either as a string or as a FolderTypes constant.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.basic.FolderTypes;
import com.priretec.courier.doc.FolderType;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class FolderTypeProvider extends Provider {

	public List<FolderType> getFolderTypeList(DBMS dbms) throws EDBException {
		return getFactory().<FolderType>getDBMSObjectList(dbms, FolderType.class);
	}

	public FolderType getFolderType(DBMS dbms, int id) throws SQLException {
		return getFactory().<FolderType>getDBMSObject(dbms, FolderType.class, id);
	}

	public FolderType getFolderTypeBySystemName(DBMS dbms, String sysname) throws SQLException {
		return getFactory().<FolderType>getDBMSObject(dbms, FolderType.class, "BySystemName", new Object[]{sysname});
	}

	/**
	 * The constant's name() becomes the system name, so a constant X is looked up as "X".
	 */
	public FolderType getFolderTypeBySystemName(DBMS dbms, FolderTypes type) throws SQLException {
		return getFolderTypeBySystemName(dbms, type.name());
	}
	
}
