/*
 * Answers three database questions about document types: whether a user's signing key must sign a
 * given type, how many documents have a type, and deleting a type by name. Each statement is
 * fetched by a name made of the query prefix registered for DocType plus a suffix. Queries run
 * while the DBMS connection is locked, and the lock is released in finally blocks. The sign answer
 * is memoized in a static map that all instances share and that clearCache empties.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.RegItem;
import com.priretec.util.RegItemFinder;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DocTypeProvider extends Provider {

	/**
	 * Static, so entries outlive any single provider instance; values are the stored answers,
	 * false as well as true.
	 */
	private static final Map<String, Boolean> needSignCache = new HashMap<String, Boolean>();

	/**
	 * True when the query returns at least one row. Both true and false answers are cached under
	 * the document type's system name, the given user's name and the key's public key
	 * reference.
	 */
	public boolean isNeedSignByUserAndKey(DBMS dbms, DocType docType, User user, SignKey signKey) throws SQLException {
		boolean result = false;
		
		// The key is the three values joined with no separator, e.g. "INV", "bob" and "K1" give
		// "INVbobK1".
		StringBuffer cacheKey = new StringBuffer(docType.getSystemName());
		cacheKey.append(user.getName());
		cacheKey.append(signKey.getPublicKeyRef());
		Boolean isNeedSign = needSignCache.get(cacheKey.toString());
		// A cached false is also a hit, because get returns null only when the key is absent.
		if (isNeedSign != null) {
			result = isNeedSign;
		} else {
			// The statement and result set are used only while the connection is locked, and the
			// finally below releases it even when the query throws.
			dbms.lockConnection();
			try {
				RegItemFinder itemFinder = RegItemFinder.getInstance();
				RegItem<DBMSObject> regItem = itemFinder.find(DocType.class);
				PreparedStatement stmt = dbms.getStatement(regItem.getQueryPrefix() +".isNeedSignByUserAndKey");
				try {
					// The binding order is type, key, user, and it must match the placeholders of
					// the named query.
					stmt.setInt(1, docType.getDBID());
					stmt.setInt(2, signKey.getDBID());
					stmt.setInt(3, user.getDBID());
					ResultSet rs = stmt.executeQuery();
					try {
						// Only whether a row exists matters; the row's columns are never read.
						result = rs.next();
					} finally {
						rs.close();
					}
				} finally {
					stmt.close();
				}
			} finally {
				dbms.releaseConnection();
			}
			
			// Reached only if the query succeeded, so a failing lookup is not cached and is tried
			// again on the next call.
			needSignCache.put(cacheKey.toString(), result);
		}
		
		return result;
	}
	
	/**
	 * Because the map is static, this empties the cache for every instance, and later calls query
	 * the database again.
	 */
	public void clearCache() {
		needSignCache.clear();
	}

	/**
	 * Returns the first column of the first row, or 0 when the query returns no rows.
	 */
	public int getNumOfTypedDocs(DBMS dbms, DocType type) throws SQLException {
		int result = 0;
		dbms.lockConnection();
		try {
			RegItemFinder itemFinder = RegItemFinder.getInstance();
			RegItem<DBMSObject> regItem = itemFinder.find(DocType.class);
			PreparedStatement stmt = dbms.getStatement(regItem.getQueryPrefix() +".getNumOfTypedDocs");
			try {
				stmt.setInt(1, type.getDBID());
				ResultSet rs = stmt.executeQuery();
				try {
					if (rs.next()) {
						result = rs.getInt(1);
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			dbms.releaseConnection();
		}
		return result;
	}

	/**
	 * The commit runs only after executeUpdate returns; if anything throws first, the commit is
	 * skipped and closeTransaction still runs in finally.
	 */
	public void deleteDocType(DBMS dbms, String docTypeName) throws SQLException {
		dbms.openTransaction();
		try {
			RegItemFinder itemFinder = RegItemFinder.getInstance();
			RegItem<DBMSObject> regItem = itemFinder.find(DocType.class);
			PreparedStatement stmt = dbms.getStatement(regItem.getQueryPrefix() +".deleteByName");
			try {
				stmt.setString(1, docTypeName);
				stmt.executeUpdate();
			} finally {
				stmt.close();
			}
			dbms.commitTransaction();
		} finally {
			dbms.closeTransaction();
		}
	}
	
}
