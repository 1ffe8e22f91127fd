/*
 * Limits a document query to a fixed set of ids, which are written straight into the SQL text.
 */
package com.priretec.courier.sml.j2ee;

import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

public class LockedDocsSelectCondition implements IDocSelectCondition {
	
	private final Collection<Integer> docIDs;
	
	public LockedDocsSelectCondition(Collection<Integer> docIDs) {
		super();
		this.docIDs = docIDs;
	}

	/**
	 * For query "Q" and ids [3, 7] the result is "Q AND Doc.Id IN (3,7)"; the ids follow the
	 * collection's iteration order.
	 */
	public String getSelectQuery(String query) {
		StringBuffer sb = new StringBuffer(query).append(" AND Doc.Id IN ("); //$NON-NLS-1$
		Iterator<Integer> it = docIDs.iterator();
		while(it.hasNext()){
			Integer integ = it.next();
			sb.append(integ);
			if (it.hasNext()){
				sb.append(","); //$NON-NLS-1$
			}
		}
		sb.append(")"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Returns index unchanged because the ids are inlined, so the statement has no placeholders to
	 * bind.
	 */
	public int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
	    return index;
	}

}
