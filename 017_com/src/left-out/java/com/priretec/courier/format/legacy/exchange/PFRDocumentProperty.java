/*
 * Holds one row of the PFRDocProperty table, which describes how a document type is exchanged:
 * main-file flag, packet membership, encryption, zipping, content, exchange and transaction types,
 * a main-document state code, attach type and class name. Rows are fetched by JE document type, or
 * by PFR document type together with exchange type. Both lookups share one static map, and only
 * newInstance runs the query. Getters are the only way to read the fields.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances come only from newInstance through the private constructor, and no setters exist.
 */
public class PFRDocumentProperty {
	private String jeDocType;
	private String pfrDocType;
	private boolean isMainFile;
	private boolean inPacket;
	private boolean isCrypted;
	private boolean isZipped;
	private String contentType;
	private String typeExchange;
	private Integer mainDocState;
	private String transactionType;
	private String cryptoType;
	private String orgType;
	private String correspondentType;
	private String attachType;
	private String className;

	private static final String ATTR_QUERY_MAIN =
		"SELECT JEDocType, PfrDocType, isMainDoc, InPacket, IsCrypted, IsZipped, ContentType, TypeExchange, TransactionType, CryptoType, MainDocState, OrgType, CorrespondentType, AttachType, ClassName " +
		"FROM PFRDocProperty";
	/**
	 * All three queries select the same 15 columns in the same order, and newInstance reads them
	 * by position (1 JEDocType, 3 isMainDoc, 11 MainDocState, 15 ClassName). Reordering the select
	 * list breaks that mapping.
	 */
	private static final String ATTR_QUERY_BY_JEDOCTYPE =
		"SELECT JEDocType, PfrDocType, isMainDoc, InPacket, IsCrypted, IsZipped, ContentType, TypeExchange, TransactionType, CryptoType, MainDocState, OrgType, CorrespondentType, AttachType, ClassName " +
		"FROM PFRDocProperty WHERE JEDocType=?";
	/**
	 * Binds PfrDocType as parameter 1 and TypeExchange as parameter 2, the reverse of the argument
	 * order of getInstanceByPfrDocType.
	 */
	private static final String ATTR_QUERY_BY_PFRDOCTYPE =
		"SELECT JEDocType, PfrDocType, isMainDoc, InPacket, IsCrypted, IsZipped, ContentType, TypeExchange, TransactionType, CryptoType, MainDocState, OrgType, CorrespondentType, AttachType, ClassName " +
		"FROM PFRDocProperty WHERE PfrDocType=? AND TypeExchange=?";
	/**
	 * Keys are JE type names from the first lookup and "exchange.pfrType" strings from the second.
	 * A value is the loaded row, or null when the table had no match.
	 */
	private static Map pfrDocumentProperty = new HashMap();


	private PFRDocumentProperty(
		String jeType,
		String pfrType,
		boolean isMainDoc,
		boolean inPacket,
		boolean isCrypted,
		boolean isZipped,
		String contentType,
		String typeExchange,
		String transactionType,
		String cryptoType,
		Integer mainDocState,
		String orgType,
		String correspondentType,
		String attachType,
		String className) {

		this.jeDocType        = jeType;
		this.pfrDocType       = pfrType;
		this.isMainFile       = isMainDoc;
		this.inPacket         = inPacket;
		this.isCrypted        = isCrypted;
		this.isZipped         = isZipped;
		this.contentType      = contentType;
		this.typeExchange     = typeExchange;
		this.transactionType  = transactionType;
		this.cryptoType       = cryptoType;
		this.mainDocState     = mainDocState;
		this.orgType          = orgType;
		this.correspondentType=correspondentType;
		this.attachType       =attachType;
		this.className        =className;
	}


	public static PFRDocumentProperty getInstanceByJEDocType( String docType ) throws SQLException {
		// A stored null reads the same as a missing key, so a type with no row is queried again on
		// every call.
		if ( PFRDocumentProperty.pfrDocumentProperty.get( docType ) == null ) PFRDocumentProperty.pfrDocumentProperty.put( docType, PFRDocumentProperty.newInstanceByJEDocType( docType ) );
		return ( PFRDocumentProperty ) PFRDocumentProperty.pfrDocumentProperty.get( docType );
	}

	public static PFRDocumentProperty getInstanceByPfrDocType( String typeExchange, String docType ) throws SQLException {
		StringBuffer sb = new StringBuffer();
		// Example: exchange "X" and type "Y" give the key "X.Y". A null exchange gives "null.Y",
		// because StringBuffer appends null as the text "null".
		sb.append( typeExchange ).append( "." ).append( docType );
		if ( PFRDocumentProperty.pfrDocumentProperty.get( sb.toString() ) == null ) PFRDocumentProperty.pfrDocumentProperty.put( sb.toString(), PFRDocumentProperty.newInstanceByPfrDocType( typeExchange, docType ) );
		return ( PFRDocumentProperty ) PFRDocumentProperty.pfrDocumentProperty.get( sb.toString() );
	}

	/**
	 * Binds docType to parameter 1, and binds typeExchange to parameter 2 only when it is
	 * non-empty. It returns null when no row matches. When several rows match, only the first is
	 * used.
	 */
	public static PFRDocumentProperty newInstance(String qry, String typeExchange, String docType) throws SQLException {
		DBMS db  = DBMS.getSystemDBMS();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = db.prepareStatement( qry );
			stmt.setString( 1, docType );
			// The JE lookup passes null here, so its one-parameter query gets only parameter 1.
			if (typeExchange != null && typeExchange.length() > 0) stmt.setString( 2, typeExchange );
			rs   = stmt.executeQuery();
			if ( !rs.next() ) return null;

			// Read with getObject so SQL NULL stays null instead of becoming 0 as getInt would. A
			// non-null value must come back as Integer, or the cast throws ClassCastException.
			Object o = rs.getObject(11);
			Integer docState = o == null ? null : (Integer) o;

			// getBoolean turns SQL NULL into false for the four flag columns.
			return new PFRDocumentProperty(
				rs.getString(1),
				rs.getString(2),
				rs.getBoolean(3),
				rs.getBoolean(4),
				rs.getBoolean(5),
				rs.getBoolean(6),
				rs.getString(7),
				rs.getString(8),
				rs.getString(9),
				rs.getString(10),
				docState,
				rs.getString(12),
				rs.getString(13),
				rs.getString(14),
				rs.getString(15)
			);
		} finally {
			// The result set is closed before the statement. Close errors are swallowed so they
			// cannot replace the method's result or its original exception.
			try {
				if ( rs != null ) rs.close();
			} catch ( SQLException e ) {
			}
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {
			}
		}
	}


	/**
	 * Skips the cache and always queries. Only the getInstance methods store results.
	 */
	public static PFRDocumentProperty newInstanceByJEDocType( String docType ) throws SQLException {
		return newInstance(ATTR_QUERY_BY_JEDOCTYPE, null, docType   );
	}

	public static PFRDocumentProperty newInstanceByPfrDocType( String typeExchange, String docType ) throws SQLException {
		return newInstance(ATTR_QUERY_BY_PFRDOCTYPE, typeExchange, docType);
	}

	public String getClassName()
	{
		return className;
	}
	
	public String getJEDocType() {
		return this.jeDocType;
	}

	public String getPFRDocType() {
		return this.pfrDocType;
	}

	public boolean isMainFile() {
		return this.isMainFile;
	}

	public boolean inPacket() {
		return this.inPacket;
	}

	public String getContentType() {
		return this.contentType;
	}

	public String getTypeExchange() {
		return this.typeExchange;
	}

	public String getTransactionType() {
		return this.transactionType;
	}

	public String getCryptoType() {
		return this.cryptoType;
	}

	public String getOrgType() {
		return orgType;
	}

	public String getCorrespondentType() {
		return correspondentType;
	}

	public String getAttachType() {
		return attachType;
	}


	public boolean isCrypted() {
		return this.isCrypted;
	}

	public boolean isZipped() {
		return this.isZipped;
	}

	public Integer getMainDocState() {
		return this.mainDocState;
	}

}
