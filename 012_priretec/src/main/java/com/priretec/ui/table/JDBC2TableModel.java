package com.priretec.ui.table;

import com.priretec.util.DBMS;

/**
 * Table model over a query of the DBMS, shown by JDBC2Table.
 */
public class JDBC2TableModel extends JDBCTableModel {
	private static final long serialVersionUID = -7006207000283596519L;

	public JDBC2TableModel(final DBMS db, final String sql) {
		super(db, sql);
	}
}
