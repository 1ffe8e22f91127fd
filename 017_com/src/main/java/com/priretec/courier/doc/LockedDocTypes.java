/*
 * Stores, for each external organization and transfer direction, the set of document types treated
 * as locked, and answers whether a given type is in that set. Reads use the inherited DBMSObject
 * lookup helpers with named query suffixes on DocType. setDocTypeList replaces the whole set for
 * one organization and direction inside one transaction: it deletes the old rows first, then
 * inserts one row per list element.
 */
package com.priretec.courier.doc;

import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class LockedDocTypes extends DBMSObject {
	
	/**
	 * Direction codes are written as a statement parameter by the delete and add queries; the
	 * asserts in the mutating methods accept only these two values.
	 */
	public static final int INCOMING = 1;
	public static final int OUTGOING = 2;
	
	private static final String DELETE_ALL_QUERY = "LockedDocTypes.deleteAllByOrg";
	private static final String ADD_QUERY = "LockedDocTypes.add";
	
	static {
		registerQueryPrefix( LockedDocTypes.class, "LockedDocTypes", true );
	}
	
	
	/**
	 * Returns true when the lookup yields an object and false when it throws EDBObjectNotFound;
	 * any other exception the lookup raises reaches the caller.
	 */
	public static boolean isDocTypeLocked( DocType docType, ExternalOrg eo, int transferDirection ) throws SQLException {
		DBMSObject dobj = null;
		try {
			dobj = getDBMSObject( DocType.class, "ByTypeAndExternalOrgAndDocTransferDirection", new Object[]{ docType, eo, new Integer(transferDirection) } );
		} catch ( EDBObjectNotFound ignore ) { }
		
		return ( dobj != null );
	}

	public static List getDocTypeList( ExternalOrg eo, int transferDirection ) throws EDBException {
		return getDBMSObjectList( DocType.class, "ByExternalOrgAndDocTransferDirection", new Object[]{ eo, new Integer(transferDirection) } );
	}
	
	/**
	 * An empty list leaves no locked types for this organization and direction, and a repeated
	 * element gets its own add call. closeTransaction runs whether or not commit was reached.
	 */
	public static void setDocTypeList( ExternalOrg externalOrg, List docTypes, int transferDirection ) throws Exception {
		assert transferDirection == INCOMING || transferDirection == OUTGOING;
		
		db.openTransaction();
		try {
			// The delete must come before the inserts, so the saved rows form the complete new set
			// instead of being added to the old ones.
			deleteAllByOrgAndTransferDirection( externalOrg, transferDirection );
			
			Iterator it = docTypes.iterator();
			while ( it.hasNext() ) {
				DocType docType = (DocType) it.next();
				save( externalOrg, docType, transferDirection );
			}
			
			db.commitTransaction();
		} finally {
			db.closeTransaction();
		}
	}
	
	/**
	 * Parameter 1 is the organization's database id and parameter 2 is the direction; the
	 * statement is recycled even if the update throws.
	 */
	private static void deleteAllByOrgAndTransferDirection( ExternalOrg externalOrg, int transferDirection ) throws Exception {
		assert transferDirection == INCOMING || transferDirection == OUTGOING;
		
		PreparedStatement stmt = db.getStatement( DELETE_ALL_QUERY );
		try {
			stmt.setInt( 1, externalOrg.getDBID() );
			stmt.setInt( 2, transferDirection );
			stmt.executeUpdate();
		} finally {
			db.recycle( stmt );
		}
	}
	
	/**
	 * Inserts one row made of the organization id, the document type id and the direction, in that
	 * parameter order.
	 */
	private static void save( ExternalOrg externalOrg, DocType docType, int transferDirection ) throws SQLException {
		assert transferDirection == INCOMING || transferDirection == OUTGOING;
		
		PreparedStatement stmt = db.getStatement( ADD_QUERY );
		try {
			stmt.setInt( 1, externalOrg.getDBID() );
			stmt.setInt( 2, docType.getDBID() );
			stmt.setInt( 3, transferDirection );
			stmt.executeUpdate();
		} finally {
			db.recycle( stmt );
		}
	}

	
}
