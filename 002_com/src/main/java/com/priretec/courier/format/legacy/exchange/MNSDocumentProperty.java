/*
 * Loads every MNSDocProperty row once into a static list and answers lookups against that list.
 * Each lookup returns the first matching row in ID order, or null if none matches. Loading is lazy
 * and runs under the class lock on the first lookup, so rows changed in the table afterwards are
 * not seen by this class. A failed query leaves the cache unset, and the next lookup retries.
 * String matches ignore case, and a null column matches only a null argument.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.util.MNSUtils;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Свойства обработки документа обмена с налоговым органом (формат 1.9.0R): строка таблицы
 * MNSDocProperty. Строки читаются один раз, при первом обращении.
 */
public class MNSDocumentProperty {

	/**
	 * getAllProperty reads the columns by position, so their order here must match the indexes 1
	 * to 20 used there.
	 */
	private static final String ATTR_QUERY = "SELECT ExchangeType, ExchangeTypeID, TransactionType, TransactionTypeID, "
			+ "MNSDocType, DocumentTypeID, JEDocType, AttachType, ContentType, CryptoType, OrgType, MainDocState, "
			+ "MainFile, Zipped, Crypted, InPacket, OldFormat, FilePattern, Subject, ClassName FROM MNSDocProperty ORDER BY ID";

	/**
	 * Cache of all rows; it is null until the first successful load and is not replaced after
	 * that.
	 */
	private static List<MNSDocumentProperty> property;

	private String exchangeType;
	private int exchangeTypeID;
	private String transactionType;
	private int transactionTypeID;
	private String mnsDocType;
	private int documentTypeID;
	private String jeDocType;
	private String attachType;
	private String contentType;
	private String cryptoType;
	private String orgType;
	/**
	 * Boxed so that a NULL MainDocState column stays null instead of becoming 0.
	 */
	private Integer mainDocState;
	private boolean mainFile;
	private boolean zipped;
	private boolean crypted;
	private boolean inPacket;
	private boolean oldFormat;
	private String filePattern;
	private String subject;
	private String className;

	/**
	 * The list is assigned to the cache only after every row has been read, so a failure partway
	 * through caches nothing. Closing the statement in finally also closes its result set, as JDBC
	 * does.
	 */
	private static synchronized List<MNSDocumentProperty> getAllProperty() throws SQLException {
		if (property == null) {
			List<MNSDocumentProperty> list = new ArrayList<MNSDocumentProperty>();
			PreparedStatement stmt = DBMS.getSystemDBMS().prepareStatement(ATTR_QUERY);
			try {
				ResultSet rs = stmt.executeQuery();
				while (rs.next()) {
					MNSDocumentProperty p = new MNSDocumentProperty();
					p.exchangeType = rs.getString(1);
					p.exchangeTypeID = rs.getInt(2);
					p.transactionType = rs.getString(3);
					p.transactionTypeID = rs.getInt(4);
					p.mnsDocType = rs.getString(5);
					p.documentTypeID = rs.getInt(6);
					p.jeDocType = rs.getString(7);
					p.attachType = rs.getString(8);
					p.contentType = rs.getString(9);
					p.cryptoType = rs.getString(10);
					p.orgType = rs.getString(11);
					p.mainDocState = (Integer) rs.getObject(12);
					// A flag column counts as true only for the value 1. NULL reads as 0 through
					// getInt and so becomes false, and so does 2.
					p.mainFile = rs.getInt(13) == 1;
					p.zipped = rs.getInt(14) == 1;
					p.crypted = rs.getInt(15) == 1;
					p.inPacket = rs.getInt(16) == 1;
					p.oldFormat = rs.getInt(17) == 1;
					p.filePattern = rs.getString(18);
					p.subject = rs.getString(19);
					p.className = rs.getString(20);
					list.add(p);
				}
			} finally {
				stmt.close();
			}
			property = list;
		}
		return property;
	}

	/**
	 * Свойства по типу документа системы (первая строка с этим JEDocType), null - нет строки.
	 */
	public static MNSDocumentProperty getInstanceByJEDocType(String docType) throws SQLException {
		// A null docType never matches, because equalsIgnoreCase(null) is false.
		for (MNSDocumentProperty p : getAllProperty())
			if (p.jeDocType != null && p.jeDocType.equalsIgnoreCase(docType))
				return p;
		return null;
	}

	/**
	 * Свойства по полям обмена документа (тип документооборота, транзакции и документа), null - нет строки.
	 */
	public static MNSDocumentProperty getInstanceByFieldExchange(MNSUtils.FieldExchange fields) throws SQLException {
		// All three fields must match. For example, a row with a null TransactionType is chosen
		// only when the exchange fields also carry no transaction type.
		for (MNSDocumentProperty p : getAllProperty())
			if (equal(p.exchangeType, fields.getExchangeType()) && equal(p.transactionType, fields.getTransactionType())
					&& equal(p.mnsDocType, fields.getMNSDocType()))
				return p;
		return null;
	}

	/**
	 * Свойства по типу документа системы и типу документооборота, null - нет строки.
	 */
	public static MNSDocumentProperty getInstanceByJEDocTypeAndExchangeType(String docType, String exchangeType)
			throws SQLException {
		for (MNSDocumentProperty p : getAllProperty())
			if (p.jeDocType != null && p.jeDocType.equalsIgnoreCase(docType) && equal(p.exchangeType, exchangeType))
				return p;
		return null;
	}

	/**
	 * Свойства по типу документооборота и типу документа налогового формата, null - нет строки.
	 */
	public static MNSDocumentProperty getInstanceByMNSDocType(String exchangeType, String mnsDocType) throws SQLException {
		for (MNSDocumentProperty p : getAllProperty())
			if (equal(p.exchangeType, exchangeType) && equal(p.mnsDocType, mnsDocType))
				return p;
		return null;
	}

	/**
	 * Тема письма для файла: Subject первой строки, шаблону FilePattern которой имя файла отвечает; null - нет такой.
	 */
	public static String getSubjectByFileName(String fileName) throws SQLException {
		// matches() requires the whole name to fit the pattern. The pattern NO_.*\.xml accepts
		// no_prib_1.XML but not a_no_prib_1.xml. Rows with a null or empty pattern are skipped.
		for (MNSDocumentProperty p : getAllProperty())
			if (p.filePattern != null && p.filePattern.length() > 0
					&& Pattern.compile(p.filePattern, Pattern.CASE_INSENSITIVE).matcher(fileName).matches())
				return p.subject;
		return null;
	}

	/**
	 * Null-aware comparison: two nulls are equal, null against a value is not, and two values are
	 * compared ignoring case.
	 */
	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public String getExchangeType() {
		return exchangeType;
	}

	public int getExchangeTypeID() {
		return exchangeTypeID;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public int getTransactionTypeID() {
		return transactionTypeID;
	}

	public String getMNSDocType() {
		return mnsDocType;
	}

	public int getDocumentTypeID() {
		return documentTypeID;
	}

	public String getJEDocType() {
		return jeDocType;
	}

	public String getAttachType() {
		return attachType;
	}

	public String getContentType() {
		return contentType;
	}

	public String getCryptoType() {
		return cryptoType;
	}

	public String getOrgType() {
		return orgType;
	}

	public Integer getMainDocState() {
		return mainDocState;
	}

	public boolean isMainFile() {
		return mainFile;
	}

	public boolean isZipped() {
		return zipped;
	}

	public boolean isCrypted() {
		return crypted;
	}

	public boolean inPacket() {
		return inPacket;
	}

	public boolean isOldFormat() {
		return oldFormat;
	}

	public String getClassName() {
		return className;
	}
}
