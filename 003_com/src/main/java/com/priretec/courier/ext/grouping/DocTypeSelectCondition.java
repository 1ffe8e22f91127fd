/*
 * Selection condition restricting documents to a list of types. It adds an IN clause with one
 * placeholder per type, then binds each type's database ID in the same list order.
 */
package com.priretec.courier.ext.grouping;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Дефолтная реализация условия отбора, по типу документа.
 */
public class DocTypeSelectCondition implements IDocSelectCondition {
	
	private List<DocType> docTypes;
	
	public DocTypeSelectCondition(List<DocType> docTypes) {
		this.docTypes = docTypes;
	}
	
	/**
	 * @see com.priretec.courier.grouping.IDocSelectCondition#getSelectQuery(java.lang.String)
	 */
	public String getSelectQuery(String query) {
		if (docTypes != null && !docTypes.isEmpty()) {
			String types = "";
			// Appends ",?" once per type, then the leading comma is dropped: three types give
			// "?,?,?".
			for (int i = docTypes.size(); i > 0; --i) {
				types += ",?";
			}
			types = types.substring(1);
			query += " AND Doc.DocType IN (" + types + ")";
		}
		return query;
	}
	
	/**
	 * @see com.priretec.courier.grouping.IDocSelectCondition#setWhereValues(java.sql.PreparedStatement, int)
	 */
	public int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
		if (docTypes != null && !docTypes.isEmpty()) {
			for (DocType type : docTypes) {
				// Advances index past every bound value, so the next condition continues from
				// there.
				stmt.setInt(index++, type.getDBID());
			}
		}
		return index;
	}
}
