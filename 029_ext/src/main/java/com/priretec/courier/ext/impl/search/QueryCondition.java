/*
 * An SQL fragment plus the binding of its placeholders from index, returning the next free index.
 */
package com.priretec.courier.ext.impl.search;

import java.sql.PreparedStatement;
import java.sql.SQLException;

interface QueryCondition {

	public CharSequence getSelectQuery() throws Exception;
	
	public int setWhereValues(PreparedStatement stmt, int index) throws SQLException;
}
