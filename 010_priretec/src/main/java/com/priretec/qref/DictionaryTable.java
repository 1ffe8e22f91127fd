/*
 * Reads and writes the rows of one Dictionary's table through the DBMS that the dictionary's data
 * source supplies when the object is built. Each select builds its SQL from the dictionary,
 * prepares a scrollable or forward-only statement and binds values by position. It then either
 * returns the open ResultSet or hands it to an IResultSetIterator while the connection lock is
 * held. Insert, update, delete and deleteAll refuse read-only dictionaries. Update, delete and
 * deleteAll run between openTransaction, commitTransaction and closeTransaction. Column labels are
 * fetched once and cached, and GUIDs come from a CounterGUID given the table's system name.
 */
package com.priretec.qref;

import com.priretec.guid.CounterGUID;
import com.priretec.qrefui.Messages;
import com.priretec.util.DBMS;
import com.priretec.util.db.IResultSetIterator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

/**
 * Дескриптор набора данных
 */

public class DictionaryTable {
	/**
	 * One DBMS obtained in the constructor; every statement, lock and transaction in this class
	 * goes through it.
	 */
	private DBMS db;
    private Dictionary dict;
    private CounterGUID guid;
    /**
     * Null until the first getFieldNameList call, then kept for the object's lifetime and never
     * refreshed.
     */
    private String[] fieldNameList;

    /**
     * An EBadDataSource raised while obtaining the DBMS propagates, so no instance is created.
     */
    public DictionaryTable(Dictionary dict) throws EBadDataSource {
        this.dict=dict;
        this.db=openConection();
        guid=new CounterGUID();
        guid.setParameter("tableName", dict.getSystemName());
    }
    
    private DBMS openConection() throws EBadDataSource {
        DBMS db;
        DataSource ds=dict.getDataSource();
        db=ds.getDBMS();        
        return db;
    }

    public String getGuid() throws Exception {
        return guid.getGUID();
    }
    
    /**
     * Labels come from the result set metadata of the field list query, not from FieldDesc, and
     * later calls return the same cached array.
     */
    public String[] getFieldNameList() throws SQLException {
    	if(fieldNameList==null) {
    		Statement stmt=db.getStatement();
    		try {
    			ResultSet rs=stmt.executeQuery(dict.getFieldListQuery());
    			try {
    				ResultSetMetaData metaData = rs.getMetaData();
    				fieldNameList=new String[metaData.getColumnCount()];
                    for(int column = 0; column < metaData.getColumnCount(); column++) {
                    	// JDBC columns are 1-based while the array is 0-based, e.g. with 3 columns
                    	// the labels of columns 1..3 fill slots 0..2.
                    	fieldNameList[column]=metaData.getColumnLabel(column+1);
                    }
    			} finally {
    				rs.close();
    			}
    		} finally {
    			stmt.close();
    		}
    	}
    	return fieldNameList;
    }

    /**
     * When moveable is false the driver's default type and concurrency are used and the
     * concurrency argument is ignored.
     */
    public PreparedStatement getStatement(String sql, boolean moveable, int concurrency) throws SQLException {
		if(moveable) {
			return db.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,concurrency);
		} else {
			return db.prepareStatement(sql);
		}
    }
    
    public PreparedStatement getStatement(DictField[] fields, boolean moveable) throws SQLException {
    	String sql;
		// A null field array selects with the dictionary's plain query; otherwise the query is
		// built from the given fields.
		if(fields==null) {
			sql=dict.getSelectQuery();
		} else {
			sql=dict.getSelectQuery(fields);
		}
		return getStatement(sql, moveable, ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * @deprecated
     * Рекомендуется select(boolean, IResultSetIterator)
     */
    @Deprecated
	public ResultSet select(boolean moveable) throws SQLException {
		PreparedStatement stmt = getStatement(dict.getSelectQuery(), moveable, ResultSet.CONCUR_READ_ONLY);
		try {
			ResultSet rs = stmt.executeQuery();
			// Nulling stmt keeps the finally block from closing it, because closing the statement
			// would also close the returned result set; the caller must close both.
			stmt=null;
			return rs;
		} finally {
			if(stmt!=null) stmt.close();
		}
	}

	public void select(boolean moveable, IResultSetIterator iterator) throws Exception {
		// The lock spans prepare, execute and iteration, and it is released in the outermost
		// finally even when the iterator throws; the iterator must finish with rs before
		// returning, since rs is closed right after.
		db.lockConnection();
		try {
			PreparedStatement stmt = getStatement(dict.getSelectQuery(), moveable, ResultSet.CONCUR_READ_ONLY);
			try {
				ResultSet rs = stmt.executeQuery();
				try {
					iterator.processResultSet(rs);
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
	}

    /**
     * @deprecated
     * Рекомендуется select(String[], String[], boolean, IResultSetIterator)
     */
    @Deprecated
    public ResultSet select(String[] fnames, String[] fvals, boolean moveable) throws SQLException {
		String sql=dict.getSelectQuery(fnames);
		PreparedStatement stmt = getStatement(sql, moveable, ResultSet.CONCUR_READ_ONLY);
		try {
			// fvals are bound in order to parameters 1..n, so their count and order must match the
			// placeholders of the query built from fnames.
			for(int i=0; i<fvals.length; i++) {
				stmt.setObject(i+1, fvals[i]);
			}
			ResultSet rs = stmt.executeQuery();
			stmt=null;
			return rs;
		} finally {
			if(stmt!=null) stmt.close();
		}
	}

	public void select(String[] fnames, String[] fvals, boolean moveable, IResultSetIterator iterator) throws Exception {
		String sql=dict.getSelectQuery(fnames);
		db.lockConnection();
		try {
			PreparedStatement stmt = getStatement(sql, moveable, ResultSet.CONCUR_READ_ONLY);
			try {
				for(int i=0; i<fvals.length; i++) {
					stmt.setObject(i+1, fvals[i]);
				}
				ResultSet rs = stmt.executeQuery();
				try {
					iterator.processResultSet(rs);
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
	}

    /**
     * @deprecated
     * Рекомендуется select(DictField[], boolean, IResultSetIterator)
     */
    @Deprecated
    public ResultSet select(DictField[] fields, boolean moveable) throws SQLException {
        PreparedStatement stmt = getStatement(dict.getSelectQuery(fields), moveable, ResultSet.CONCUR_READ_ONLY);
        try {
            // j counts only bound parameters, e.g. A="x", B=null, C=5 binds A to 1 and C to 2,
            // since null and empty values are skipped.
            int j=1;
            for(int i=0; i<fields.length; i++) {
                Object o = fields[i].getObject();
                if(o!=null && !o.equals("")) {
                    if(o instanceof String) {
                    	if(fields[i].getDesc().isLikeSearch()) {
	                        String s=(String)o;
	                        // For like-search string fields a value without '%' is wrapped, so
	                        // "abc" becomes "%abc%", while "ab%" is bound unchanged.
	                        if(s.indexOf('%')<0) {
	                            o = '%' + s + '%';
	                        }
                    	}
                    }
                    stmt.setObject(j++, o);
                }
            }
			ResultSet rs = stmt.executeQuery();
			stmt=null;
			return rs;
        } finally {
        	if(stmt!=null) stmt.close();
        }
    }

	/**
	 * Same binding rules as the deprecated variant, but the connection is locked and the result
	 * set is closed after the iterator runs.
	 */
	public void select(DictField[] fields, boolean moveable, IResultSetIterator iterator) throws Exception {
		db.lockConnection();
		try {
		PreparedStatement stmt = getStatement(dict.getSelectQuery(fields), moveable, ResultSet.CONCUR_READ_ONLY);
		try {
			int j=1;
			for(int i=0; i<fields.length; i++) {
				Object o = fields[i].getObject();
				if(o!=null && !o.equals("")) {
					if(o instanceof String) {
						if(fields[i].getDesc().isLikeSearch()) {
							String s=(String)o;
							if(s.indexOf('%')<0) {
								o = '%' + s + '%';
							}
						}
					}
					stmt.setObject(j++, o);
				}
			}
			ResultSet rs = stmt.executeQuery();
			try {
				iterator.processResultSet(rs);
			} finally {
				rs.close();
			}
		} finally {
			stmt.close();
		}
		} finally {
			db.releaseConnection();
		}
	}

    public void insert(DictField[] fields) throws SQLException {
        // The read-only check throws before any statement is prepared, using a localized message
        // formatted with the dictionary name.
        if(dict.isReadOnly()) {
            throw new SQLException(MessageFormat.format(Messages.getString("DictionaryTable.dictionaryIsReadOnly"),dict.getName()));  //$NON-NLS-1$
        }
        // Insert runs without the transaction calls used by update and delete.
        PreparedStatement stmt = db.prepareStatement(dict.getInsertQuery());
        try {
            setFieldArgs(stmt,1,fields);
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    public void update(DictField[] oldfields, DictField[] newfields) throws SQLException {
        if(dict.isReadOnly()) {
            throw new SQLException(MessageFormat.format(Messages.getString("DictionaryTable.dictionaryIsReadOnly"),dict.getName()));  //$NON-NLS-1$
        }
        db.openTransaction();
        try {
            PreparedStatement stmt = db.prepareStatement(dict.getUpdateQuery());
            try {
                // New values fill the SET placeholders first, and the returned index starts the
                // WHERE values, e.g. two editable fields take 1 and 2, so the keys start at 3.
                int j=setFieldArgs(stmt, 1, newfields);
                setWhereArgs(stmt, j, oldfields);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            // Commit is reached only if executeUpdate succeeded; closeTransaction runs in every
            // case.
            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
    }

    public void delete(DictField[] fields) throws SQLException {
        if(dict.isReadOnly()) {
            throw new SQLException(MessageFormat.format(Messages.getString("DictionaryTable.dictionaryIsReadOnly"),dict.getName()));  //$NON-NLS-1$
        }
        db.openTransaction();
        try {
            PreparedStatement stmt = db.prepareStatement(dict.getDeleteQuery());
            try {
                setWhereArgs(stmt, 1, fields);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
    }

    public void deleteAll() throws SQLException {
        if(dict.isReadOnly()) {
            throw new SQLException(MessageFormat.format(Messages.getString("DictionaryTable.dictionaryIsReadOnly"),dict.getName()));  //$NON-NLS-1$
        }
        db.openTransaction();
        try {
            PreparedStatement stmt = db.prepareStatement(dict.getDeleteAllQuery());
            try {
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
    }

    /**
     * Binds only editable fields and returns the next free index, e.g. j=1 with editable,
     * non-editable, editable binds 1 and 2 and returns 3.
     */
    private int setFieldArgs(PreparedStatement stmt, int j, DictField[] fields)
    throws SQLException {        
        for(int i=0; i<fields.length; i++) {
            if(fields[i].getDesc().isEditable()) {
                stmt.setObject(j++,fields[i].getObject());
            }
        }
        return j;
    }
    
    private int setWhereArgs(PreparedStatement stmt, int j, DictField[] fields)
    throws SQLException {
        boolean keyExist=dict.isKeyExist();
        for(int i=0; i<fields.length; i++) {
            // With a key defined only key fields identify the row; without one every field is
            // bound as a condition.
            if(!keyExist || fields[i].getDesc().isKey()) {
                stmt.setObject(j++,fields[i].getObject());
            }
        }
        return j;
    }
    
}
