/*
 * Narrows a document query to documents with at least one destination org whose UsesThinClient
 * flag is nonzero, through an appended EXISTS subquery; it adds no placeholders and returns the
 * index unchanged.
 */
package com.priretec.courier.exchange.ccwe;

import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ThinClientCondition implements IDocSelectCondition {
	@Override
	public String getSelectQuery(String docSelectQuery) {
		StringBuffer sb = new StringBuffer(docSelectQuery);
		sb.append(" AND EXISTS (");
		sb.append("SELECT Destination.* FROM Destination, Org ");
		sb.append(" WHERE Doc.ID = Destination.Doc AND");
		sb.append(" Org.ID = Destination.Org AND Org.UsesThinClient<>0)");
		return sb.toString();
	}

	@Override
	public int setWhereValues(PreparedStatement stmt, int index)
			throws SQLException {
		return index;
	}

}
