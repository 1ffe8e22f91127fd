/*
 * Selection condition excluding documents whose folder has one of the given types, by appending a
 * NOT EXISTS subquery over Folder. The type IDs are written straight into the SQL as a
 * comma-separated list, so setWhereValues binds nothing and returns index unchanged. The
 * no-argument constructor looks up the type with system name Trash through the folder manager. A
 * null or empty list adds no clause.
 */
package com.priretec.courier.ext.grouping;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Условие отбора, исключающее документы из папок заданных типов.
 */
public class IgnoreFolderTypeSelectCondition implements IDocSelectCondition {
	
	private List<FolderType> folderTypes;
	
	/**
	 * По умолчанию накладывает условие на исключения папки - "Корзина"
	 */
	public IgnoreFolderTypeSelectCondition() {
		setDefaultTrashFolder();
	}
	
	public IgnoreFolderTypeSelectCondition(List<FolderType> folderTypes) {
		this.folderTypes = folderTypes;
	}
	
	/**
	 * @see com.priretec.courier.grouping.IDocSelectCondition#getSelectQuery(java.lang.String)
	 */
	public String getSelectQuery(String query) {
		if (folderTypes != null && !folderTypes.isEmpty()) {
			StringBuffer sb = new StringBuffer(query);
			sb.append(" AND NOT EXISTS (SELECT Folder.Type FROM Folder ");
			sb.append("WHERE Folder.ID = Doc.Folder AND Folder.Type IN (");
			Iterator<FolderType> it = folderTypes.iterator();
			while (it.hasNext()) {
				FolderType type = it.next();
				// Types 5 and 9 yield IN (5,9); a comma goes only between items.
				sb.append(type.getDBID());
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			sb.append("))");
			query = sb.toString();
		}
		return query;
	}
	
	/**
	 * @see com.priretec.courier.grouping.IDocSelectCondition#setWhereValues(java.sql.PreparedStatement, int)
	 */
	public int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
		return index;
	}
	/**
	 * Устанавливает папку по умолчанию - "Корзина"
	 */
	private void setDefaultTrashFolder() {
		
		folderTypes = new ArrayList<>(1);
		try {
			FolderType type = Session.getCoreManager().getFolderManager()
					.getFolderTypeBySystemName("Trash");
			folderTypes.add(type);
		} catch (SQLException e) {
			// A database failure during lookup is rethrown unchecked, so construction fails
			// instead of producing an empty exclusion list.
			throw new IllegalStateException("Trash folder type lookup failed", e);
		}
	}
}
