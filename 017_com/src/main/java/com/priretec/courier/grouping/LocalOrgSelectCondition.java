package com.priretec.courier.grouping;

import com.priretec.courier.doc.LocalOrg;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Функция выборки документов для группировки по корреспондентам внутренней рассылки.
 * 
 */
public class LocalOrgSelectCondition implements IDocSelectCondition {

	private int localOrgId;
	
	/**
	 * It is enough to have an int value of DBId of localOrg.
	 * @param localOrg - organization
	 */
	public LocalOrgSelectCondition( LocalOrg localOrg) {
		this.localOrgId = localOrg.getDBID();
	}
	
	public LocalOrgSelectCondition( int localOrgId) {
		this.localOrgId = localOrgId;
	}
	
	@Override
	public String getSelectQuery( String query) {
		StringBuffer result = new StringBuffer( query);
		// There is exactly one placeholder. setWhereValues must bind the same number of values.
		result.append(" AND Doc.Folder IN (SELECT Folder.ID FROM Folder WHERE Folder.LocalOrg=?)");
		return result.toString();
	}

	@Override
	public int setWhereValues(PreparedStatement stmt, int index)
			throws SQLException {
		// The org ID is bound at index and the next free index is returned, for example 3 gives 4.
		int i =index;
		stmt.setInt(i++, localOrgId);
		return i;
	}

}
