/*
 * Narrows a document query to documents that have no row in the attribute table named by
 * DocAttributesManager, by appending a NOT EXISTS subquery joined on DocID; it binds no
 * parameters.
 */
package com.priretec.courier.exchange.ccwe;

import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DocsNotInWESelectCondition implements IDocSelectCondition {
	public static final String ATTRIB_WE_DOC_ID = "WE_DOC_ID";

	private DocAttributesManager attributesManager;

	public DocsNotInWESelectCondition() {
		super();
		attributesManager  = DocAttributesManager.getInstance();
	}

	@Override
	public String getSelectQuery(String docSelectQuery) {
		String tableName  = attributesManager.getTableName();
		StringBuffer sb = new StringBuffer(docSelectQuery);
		sb.append(" AND NOT EXISTS (SELECT ").append(ATTRIB_WE_DOC_ID);
		sb.append(" FROM ").append(tableName);
		sb.append(" WHERE ").append(tableName).append(".DocID=Doc.ID )");
		return sb.toString();
	}

	@Override
	public int setWhereValues(PreparedStatement stmt, int index)
		throws SQLException {
		// No placeholders are added, so the next free index is returned unchanged.
		return index;

	}

}
