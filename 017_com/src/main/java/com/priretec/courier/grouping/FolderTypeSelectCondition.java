/*
 * Restricts a document query to documents whose folder has one of the listed folder types, using
 * one placeholder per type.
 */
package com.priretec.courier.grouping;

import com.priretec.courier.doc.FolderType;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Условие для отбора папок из списка типов папок
 *
 */
public class FolderTypeSelectCondition implements IDocSelectCondition {

	private List<FolderType> folderTypeList;
	
	public FolderTypeSelectCondition(List<FolderType> folderTypeList) {
		this.folderTypeList = folderTypeList;
	}
	
	@Override
	public String getSelectQuery(String query) {
		StringBuffer b = new StringBuffer(query);
		b.append(" AND Doc.Folder IN (")
			.append("SELECT Folder.ID ")
			.append("FROM Folder ")
			.append("WHERE Folder.Type IN (");
		// One placeholder per list entry, separated by commas, so three types give IN (?,?,?).
		for (int i=0; i<folderTypeList.size(); i=i+1) {
			if (i!=0)
				b.append(',');
			b.append('?');
		}
		b.append("))");
		return b.toString();
	}

	@Override
	public int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
		// Binds type IDs in list order to match the placeholders; starting at 5 with three types
		// binds 5 to 7 and returns 8.
		for (FolderType folderType : folderTypeList) {
			stmt.setInt(index, folderType.getDBID());
			index = index + 1;
		}
		return index;
	}

}
