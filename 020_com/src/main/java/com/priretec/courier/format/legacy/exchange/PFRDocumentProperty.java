/*
 * Holds one row of the PFRDocProperty table, which tells the exchange how to treat a document
 * type: its PFR type, whether it is the main file, goes in a packet, is encrypted or zipped, the
 * state to give the main document, and the handler class to load. Rows are found either by
 * internal document type or by exchange type plus PFR type. They are read through the system DBMS
 * with a prepared statement and cached in one static map shared by both lookups. Instances change
 * only through mainFileName, which is not read from the table.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class PFRDocumentProperty {

    private String jeDocType;

    private String pfrDocType;

    private boolean isMainFile;

    private boolean inPacket;

    private boolean isCrypted;

    private boolean isZipped;

    private String contentType;

    private String typeExchange;

    /**
     * Nullable: null means an answer leaves documents' states unchanged, as
     * PFRFileFormatAnswerDoc190R.setMainDocState returns at once.
     */
    private Integer mainDocState;

    private String transactionType;

    private String cryptoType;

    private String orgType;

    private String correspondentType;

    private String attachType;

    private String className;

    /**
     * Not loaded from the table; set later through setMainFileName. Because instances are cached
     * and shared, setting it affects every caller holding the same instance.
     */
    private String mainFileName;

    /**
     * Column order here fixes the indexes 1 to 15 that newInstance reads; adding or reordering
     * columns must be matched there.
     */
    private static final String ATTR_QUERY_MAIN = "SELECT JEDocType, PfrDocType, isMainDoc, "
            + "InPacket, IsCrypted, IsZipped, ContentType, TypeExchange, "
            + "TransactionType, CryptoType, MainDocState, OrgType, "
            + "CorrespondentType, AttachType, ClassName FROM PFRDocProperty";

    private static final String ATTR_QUERY_BY_JEDOCTYPE = ATTR_QUERY_MAIN
            + " WHERE JEDocType=?";

    /**
     * Takes the PFR type as parameter 1 and the exchange type as parameter 2, matching the order
     * in which newInstance binds them.
     */
    private static final String ATTR_QUERY_BY_PFRDOCTYPE = ATTR_QUERY_MAIN
            + " WHERE PfrDocType=? AND TypeExchange=?";

    /**
     * Cache for both lookup methods, keyed by the plain internal type or by exchange type, a dot
     * and PFR type.
     */
    private static Map pfrDocumentProperty = new HashMap();

    private PFRDocumentProperty(String JEDocType, String PfrDocType,
                        boolean isMainDoc, boolean InPacket, boolean IsCrypted,
                        boolean IsZipped, String ContentType,
                        String TypeExchange, String TransactionType,
                        String CryptoType, Integer MainDocState, String OrgType,
                        String CorrespondentType, String AttachType,
                        String ClassName) {

        jeDocType = JEDocType;
        pfrDocType = PfrDocType;
        isMainFile = isMainDoc;
        inPacket = InPacket;
        isCrypted = IsCrypted;
        isZipped = IsZipped;
        contentType = ContentType;
        typeExchange = TypeExchange;
        transactionType = TransactionType;
        cryptoType = CryptoType;
        mainDocState = MainDocState;
        orgType = OrgType;
        correspondentType = CorrespondentType;
        attachType = AttachType;
        className = ClassName;
    }

    public static PFRDocumentProperty getInstanceByJEDocType(String jeDocType)
            throws SQLException {
        // A type with no row stores null, so this check fails again next time and the table is
        // queried on every call for that type.
        if (pfrDocumentProperty.get(jeDocType) == null)
            pfrDocumentProperty.put(jeDocType,
                    PFRDocumentProperty.newInstanceByJEDocType(jeDocType));
        return (PFRDocumentProperty) pfrDocumentProperty.get(jeDocType);
    }

    public static PFRDocumentProperty getInstanceByPfrDocType(
            String typeExchange, String PfrDocType) throws SQLException {
        StringBuffer sb = new StringBuffer();
        // Composite key, e.g. exchange type "IN" and PFR type "X" give "IN.X".
        sb.append(typeExchange).append(".").append(PfrDocType);

        if (pfrDocumentProperty.get(sb.toString()) == null)
            pfrDocumentProperty.put(sb.toString(), PFRDocumentProperty
                    .newInstanceByPfrDocType(typeExchange, PfrDocType));
        return (PFRDocumentProperty) pfrDocumentProperty.get(sb.toString());
    }

    /**
     * Runs the given query with docType as parameter 1 and typeExchange as parameter 2 when it is
     * non-empty; returns only the first row, or null when none match. Close errors in finally are
     * swallowed so they never replace the query's own result or exception.
     */
    public static PFRDocumentProperty newInstance(String sql,
                        String typeExchange, String docType)
                throws SQLException {

        DBMS db = DBMS.getSystemDBMS();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = db.prepareStatement(sql);
            stmt.setString(1, docType);
            // The by-internal-type query has one parameter, so its caller passes null to skip
            // binding a second.
            if (typeExchange != null && typeExchange.length() > 0)
                stmt.setString(2, typeExchange);

            rs = stmt.executeQuery();
            if (!rs.next())
                return null;

            // Read as an object so a NULL column stays null; getInt would turn it into 0.
            Object o = rs.getObject(11);
            Integer mainDocState = o == null ? null : (Integer) o;

            return new PFRDocumentProperty(rs.getString(1),
                            rs.getString(2), rs.getBoolean(3),
                            rs.getBoolean(4), rs.getBoolean(5),
                            rs.getBoolean(6), rs.getString(7),
                            rs.getString(8), rs.getString(9),
                            rs.getString(10), mainDocState,
                            rs.getString(12), rs.getString(13),
                            rs.getString(14), rs.getString(15));
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
        }
    }

    public static PFRDocumentProperty newInstanceByJEDocType(String jeDocType)
            throws SQLException {
        return PFRDocumentProperty.newInstance(ATTR_QUERY_BY_JEDOCTYPE, null,
                jeDocType);
    }

    public static PFRDocumentProperty newInstanceByPfrDocType(
            String typeExchange, String PfrDocType) throws SQLException {

        return PFRDocumentProperty.newInstance(ATTR_QUERY_BY_PFRDOCTYPE,
                typeExchange, PfrDocType);
    }

    public String getClassName() {
        return className;
    }

    public String getJEDocType() {
        return jeDocType;
    }

    public String getPFRDocType() {
        return pfrDocType;
    }

    public boolean isMainFile() {
        return isMainFile;
    }

    public boolean inPacket() {
        return inPacket;
    }

    public String getContentType() {
        return contentType;
    }

    public String getTypeExchange() {
        return typeExchange;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getCryptoType() {
        return cryptoType;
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
        return isCrypted;
    }

    public boolean isZipped() {
        return isZipped;
    }

    public Integer getMainDocState() {
        return mainDocState;
    }

    public String getMainFileName() {
        return mainFileName;
    }

    public void setMainFileName(String mainFileName) {
        this.mainFileName = mainFileName;
    }
}
