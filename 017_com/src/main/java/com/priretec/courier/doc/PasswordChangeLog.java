/*
 * Keeps a user's recent password entries, each a markant and a stored password value, so that a
 * new password can be rejected when it hashes to one of them. The constructor loads the entries
 * from the database. putInList adds an entry in memory and drops the oldest once the history limit
 * is reached. save rewrites the owner's stored rows from the in-memory list, so putInList changes
 * persist only after save.
 */
package com.priretec.courier.doc;

import com.priretec.courier.doc.security.SecurityParams;
import com.priretec.courier.doc.security.UserPassword;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Password change log, used to ensure that user can't set the password as used in last X changes times.
 */
public class PasswordChangeLog {

	private static final String GET_QUERY_ID = "PasswordChangeLog.getPasswordLog"; //$NON-NLS-1$
	private static final String DELETE_QUERY_ID = "PasswordChangeLog.deletePasswordLog"; //$NON-NLS-1$
	private static final String ADD_QUERY_ID = "PasswordChangeLog.savePasswordLog"; //$NON-NLS-1$

	private DBMS db;

	private User owner;

	/**
	 * putInList treats index 0 as the oldest entry and appends new ones at the end.
	 */
	private ArrayList log;

	
	public PasswordChangeLog( DBMS _db, User _owner ) throws Exception {
		this.db = _db;
		this.owner = _owner;
		load();
	}

	
	/**
	 * Hashes the candidate with loginName and each entry's markant and compares the result with
	 * that entry's stored value; any match makes the result false. Every entry is checked, and an
	 * empty log returns true.
	 */
	public boolean isPasswordUnique( String loginName, char[] passw ) throws Exception {
		boolean unique = true;
		OldPassword el;
		
		for (Iterator it = log.iterator(); it.hasNext(); ) {
			el = (OldPassword) it.next();
			unique &= !el.match( passw, loginName );
		}
		
		return unique;
	}
	
	/**
	 * Replaces log with a fresh list built from the query rows, where column 1 is the markant and
	 * column 2 is the stored password.
	 */
	void load() throws Exception {
		PreparedStatement stmt;
		ResultSet rs;
		
		db.lockConnection();
		try {
			stmt = db.getStatement(GET_QUERY_ID);
			try {
				stmt.setInt(1, owner.getDBID() );
				rs = stmt.executeQuery();
				
				this.log = new ArrayList();
				while ( rs.next() ) 
					this.log.add( new OldPassword( rs.getString(1), rs.getString(2) ) );
			} finally {
				db.recycle( stmt );
			}
		} finally {
			db.releaseConnection();
		}
	}
	
	/**
	 * Reads the history limit from the default SecurityParams and falls back to 5 if that fails.
	 * An entry equal to one already present is ignored. With a limit of 5 and 5 entries, the first
	 * entry is removed before the new one is appended, so the size stays 5.
	 */
	public void putInList( String oldMarkant, String oldPassword ) {
		int tryNumber = 0;
		
		try { 
			tryNumber = SecurityParams.getDefaultParameters().getLoginHistoryLimit();
		}
		catch ( Exception e ) {
			tryNumber = 5;
		}
			
		OldPassword newEl = new OldPassword( oldMarkant, oldPassword );
		
		if ( !log.contains( newEl ) ) {
			if ( log.size() >= tryNumber )
				log.remove(0);
			log.add( newEl );
		}
	}
	
	/**
	 * Deletes all of the owner's rows, then inserts one row per entry. Parameter 1, the owner id,
	 * is set once and reused for every insert, while parameters 2 and 3 change per entry.
	 */
	public void save() throws SQLException {
		PreparedStatement stmt;
		
		db.lockConnection();
		try {
			stmt = db.getStatement( DELETE_QUERY_ID );
			try {
				stmt.setInt( 1, owner.getDBID() );
				stmt.executeUpdate();
			} finally {
				db.recycle( stmt );
			}

			stmt = db.getStatement( ADD_QUERY_ID );
			stmt.setInt( 1, owner.getDBID() );
			try {
				for ( Iterator it = log.iterator(); it.hasNext();  ) {
					OldPassword el = (OldPassword) it.next();
					stmt.setString( 2, el.getMarkant() );
					stmt.setString( 3, el.getPassword() );
					stmt.executeUpdate();
				}
			} finally {
				db.recycle( stmt );
			}
		} finally {
			db.releaseConnection();
		}
	}
	
	class OldPassword {
		String mrkt;
		String pswrd;
		
		OldPassword( String _markant, String _password ) {
			// A null markant is stored as an empty string, so equals and the hash call never
			// receive null from this field.
			mrkt = ( _markant == null ) ? "" : _markant; //$NON-NLS-1$
			pswrd = _password;
		}
		
		boolean match( char[] passw, String loginName ) throws Exception {
			return pswrd.equals( UserPassword.hashPassword( loginName, mrkt, passw ) );
		}

		String getMarkant() {
			return mrkt;
		}

		String getPassword() {
			return pswrd;
		}
		
		/**
		 * Two entries are equal when both markant and stored password match; putInList relies on
		 * this through log.contains.
		 */
		public boolean equals( Object other ) {
			OldPassword otherPassw = (OldPassword) other;
			return ( mrkt.equals( otherPassw.getMarkant() ) && pswrd.equals( otherPassw.getPassword() ) );
		}
	}
}
