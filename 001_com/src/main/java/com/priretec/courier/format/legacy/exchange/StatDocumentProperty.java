/*
 * Looks up document-handling settings in the StatDocProperty table by several key combinations and
 * keeps each result in a shared static map. Each public getInstanceBy method builds a string key
 * and calls the matching newInstanceBy method only when the map holds nothing for that key. It
 * stores the result, and when that result is still null it shows and logs an error through
 * showError. The newInstanceBy methods pick a query and hand it to one of two newInstance
 * overloads, which bind the parameters, hold the system connection locked and pass the statement
 * to execute. execute turns the first row into an object that has only getters. Entries are never
 * removed from the map.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.ui.MsgBox;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class StatDocumentProperty {
    private String jeDocType;
    private String statDocType;
    private boolean isMainFile;
    private boolean inPacket;
    private boolean isCrypted;
    private boolean isZipped;
    private String contentType;
    private String exchangeType;
    /**
     * Integer rather than int so that an SQL NULL in MainDocState can stay null.
     */
    private Integer mainDocState;
    private String transactionType;
    private String cryptoType;
    private String orgType;
    private String correspondentType;
    private String attachType;
    private String className;
    /**
     * Filled from the CirculationDocID column (position 16), not from TypeExchange, which fills
     * exchangeType.
     */
    private String exchangeTypeID;
    private String transactionTypeID;

    /**
     * Column order here is the order execute reads by index, so adding, removing or reordering a
     * column means changing execute's indexes too.
     */
    private static final String ATTR_QUERY_MAIN = "SELECT JEDocType, StatDocType, isMainDoc, InPacket, IsCrypted, IsZipped, ContentType, TypeExchange, TransactionType, CryptoType, MainDocState, OrgType, CorrespondentType, AttachType, ClassName, CirculationDocID, TransactionTypeID FROM StatDocProperty";

    private static final String ATTR_QUERY_BY_JEDOCTYPE = ATTR_QUERY_MAIN + " WHERE JEDocType=?";
    /**
     * The first placeholder here is StatDocType and the exchange type comes second, which matches
     * newInstance binding docID to 1 and exchangeType to 2.
     */
    private static final String ATTR_QUERY_BY_STATDOCTYPE = ATTR_QUERY_MAIN + " WHERE StatDocType=? AND TypeExchange=?";
    private static final String ATTR_QUERY_BY_JEDOCTYPE_AND_EXCHANGETYPE = ATTR_QUERY_MAIN + " WHERE JEDocType=? AND TypeExchange=?";

    private static String ATTR_QUERY_BY_JEDOCTYPE_AND_EXCHANGETYPE_AND_TRANSACTIONTYPE = ATTR_QUERY_MAIN + " WHERE JEDocType=? AND TypeExchange=? AND TransactionType=?";
    /**
     * Adds a fourth placeholder, so the bind order is JEDocType, TypeExchange, TransactionType,
     * CorrespondentType, the same order in which newInstance sets indexes 1 to 4.
     */
    private static String ATTR_QUERY_BY_JEDOCTYPE_AND_EXCHANGETYPE_AND_TRANSACTIONTYPE_AND_CORRESPONDENT = ATTR_QUERY_BY_JEDOCTYPE_AND_EXCHANGETYPE_AND_TRANSACTIONTYPE + " AND CorrespondentType=?";

    /**
     * Its two placeholders are bound by the three-argument newInstance, which sets docID first and
     * correspondentType second.
     */
    private static String ATTR_QUERY_BY_JEDOCTYPE_AND_CORRESPONDENT = ATTR_QUERY_MAIN + " WHERE JEDocType=? AND CorrespondentType=?";

    /**
     * Cache shared by all getInstanceBy methods. Keys are built differently per lookup: a bare
     * jeDocType, a "stat:" or "corr:" prefix, or dot-joined parts. For example, exchange "A" and
     * document "B" give "A.B". Null results are stored as well.
     */
    private static Map<String, StatDocumentProperty> statDocumentProperty =  new HashMap<String, StatDocumentProperty>();

    /**
     * Private, so instances come only from execute.
     */
    private StatDocumentProperty(String jeDocType, String statDocType, boolean isMainDoc, boolean inPacket, boolean isCrypted,
                                 boolean isZipped, String contentType, String exchangeType,
                                 String transactionType, String cryptoType,
                                 Integer mainDocState, String orgType,
                                 String correspondentType, String attachType,
                                 String className, String exchangeTypeID,
                                 String transactionTypeID) {

        this.jeDocType        = jeDocType;
        this.statDocType      = statDocType;
        this.isMainFile       = isMainDoc;
        this.inPacket         = inPacket;
        this.isCrypted        = isCrypted;
        this.isZipped         = isZipped;
        this.contentType      = contentType;
        this.exchangeType     = exchangeType;
        this.transactionType  = transactionType;
        this.cryptoType       = cryptoType;
        this.mainDocState     = mainDocState;
        this.orgType          = orgType;
        this.correspondentType = correspondentType;
        this.attachType       = attachType;
        this.className        = className;
        this.exchangeTypeID   = exchangeTypeID;
        this.transactionTypeID = transactionTypeID;
    }

    /**
     * Queries only when the map holds null for this bare jeDocType key. A miss is stored as null,
     * so every later call with that type queries again and shows the error again. In that case the
     * method returns null rather than throwing.
     */
    public static StatDocumentProperty getInstanceByJEDocType(String jeDocType) throws SQLException {
        if (statDocumentProperty.get(jeDocType) == null) {
            StatDocumentProperty sdp = newInstanceByJEDocType(jeDocType);
            statDocumentProperty.put(jeDocType, sdp);
        }
        if (statDocumentProperty.get(jeDocType) == null) {
            showError (null,null,null,jeDocType);
        }
        return statDocumentProperty.get(jeDocType);
    }


    /**
     * Same cache-then-query flow, keyed with a "stat:" prefix so these keys stay apart from the
     * bare and dot-joined keys of the JEDocType lookups. On a miss the error text shows
     * statDocType in the place of the document type.
     */
    public static StatDocumentProperty getInstanceByStatDocType(String typeExchange, String statDocType) throws SQLException {

        StringBuffer sb = new StringBuffer();
        // Key is "stat:" then exchange type and doc type joined by a dot, so "A" and "B" give
        // "stat:A.B". A null part becomes the text "null".
        sb.append("stat:").append(typeExchange).append(".").append(statDocType);

        if (statDocumentProperty.get(sb.toString()) == null) {
            StatDocumentProperty sdp = newInstanceByStatDocType(typeExchange, statDocType);
            statDocumentProperty.put(sb.toString(), sdp);
        }
        if (statDocumentProperty.get(sb.toString()) == null) {
            showError (typeExchange, null, null, statDocType);
        }
        return statDocumentProperty.get(sb.toString());
    }

    public static StatDocumentProperty getInstanceByJEDocTypeAndExchangeType(String typeExchange, String jeDocType) throws SQLException {

        StringBuffer sb = new StringBuffer();
        // The key is the exchange type and jeDocType joined by a dot, for example "A.B". A null
        // part becomes the text "null".
        sb.append(typeExchange).append(".").append(jeDocType);

        if (statDocumentProperty.get(sb.toString()) == null) {
            StatDocumentProperty sdp = newInstanceByJEDocTypeAndExchangeType(typeExchange, jeDocType);
            statDocumentProperty.put(sb.toString(), sdp);
        }
        if (statDocumentProperty.get(sb.toString()) == null) {
            showError (typeExchange, null, null, jeDocType);
        }


        return statDocumentProperty.get(sb.toString());
    }


    public static StatDocumentProperty getInstanceByJEDocTypeAndExchangeTypeAndTransactionType(String typeExchange, String transactionType, String jeDocType) throws SQLException {

        StringBuffer sb = new StringBuffer();
        // Three parts joined by dots in the order exchange, transaction, document, for example
        // "A.T.B".
        sb.append(typeExchange).append(".").append(transactionType).append(".").append(jeDocType);

        if (statDocumentProperty.get(sb.toString()) == null) {
            StatDocumentProperty sdp = newInstanceByJEDocTypeAndExchangeTypeAndTransactionType(typeExchange, transactionType,jeDocType);
            statDocumentProperty.put(sb.toString(), sdp);
        }
          if (statDocumentProperty.get(sb.toString()) == null) {
            showError (typeExchange, transactionType, null, jeDocType);
        }

        return statDocumentProperty.get(sb.toString());
    }

    public static StatDocumentProperty getInstanceByJEDocTypeAndExchangeTypeAndTransactionTypeAndCorrespondentType(String typeExchange, String transactionType, String OrgTo, String jeDocType) throws SQLException {

        StringBuffer sb = new StringBuffer();
        // Four parts in the order exchange, transaction, correspondent, document, for example
        // "A.T.C.B".
        sb.append(typeExchange).append(".").append(transactionType).append(".").append(OrgTo).append(".").append(jeDocType);

        if (statDocumentProperty.get(sb.toString()) == null) {
            StatDocumentProperty sdp = newInstanceByJEDocTypeAndExchangeTypeAndTransactionTypeAndCorrespondentType(typeExchange, transactionType, OrgTo, jeDocType);
            statDocumentProperty.put(sb.toString(), sdp);
        }
         if (statDocumentProperty.get(sb.toString()) == null) {
            showError (typeExchange, transactionType, OrgTo, jeDocType);
        }

        return statDocumentProperty.get(sb.toString());
    }

    public static StatDocumentProperty getInstanceByJEDocTypeAndCorrespondentType(String OrgTo, String jeDocType) throws SQLException {

        StringBuffer sb = new StringBuffer();
        // A "corr:" prefix, then the correspondent and the document, for example "corr:C.B".
        sb.append("corr:").append(OrgTo).append(".").append(jeDocType);

        if (statDocumentProperty.get(sb.toString()) == null) {
            StatDocumentProperty sdp = newInstanceByJEDocTypeAndCorrespondentType(OrgTo, jeDocType);
            statDocumentProperty.put(sb.toString(), sdp);
        }
         if (statDocumentProperty.get(sb.toString()) == null) {
             showError (null, null, OrgTo, jeDocType);
        }
        return statDocumentProperty.get(sb.toString());
    }

    /**
     * The message starts with the document type and appends the transaction, exchange and
     * correspondent parts only when each is not null. It is then shown in a dialog and also
     * logged. Callers pass null for the parts their lookup does not use, so those parts are left
     * out of the text.
     */
    private static void showError (String exchangeType, String transactionType, String OrgTo, String jeDocType) {
        StringBuffer message = new StringBuffer("Не определен шаблон обработки для документа: ").append(jeDocType);

        if (transactionType !=null) {
            message.append(", трензакции: ").append(transactionType);
        }

        if (exchangeType != null) {
            message.append(", документооборота: ").append(exchangeType);
        }

        if (OrgTo != null) {
            message.append(", корреспондент: ").append(OrgTo);
        }

        MsgBox.showErrorMessage(message.toString());
        Msg.logMessage(message.toString());
    }

    /**
     * Binds docID to parameter 1 and each further argument to the fixed index 2, 3 or 4. The
     * query's placeholders must therefore appear in that order. A null or empty argument is not
     * bound at all. The inner finally closes the statement and the outer one releases the
     * connection lock, even when execute throws.
     */
    public static StatDocumentProperty newInstance(String query, String exchangeType, String transactionType, String correspondentType, String docID) throws SQLException {
        DBMS db = DBMS.getSystemDBMS();
        db.lockConnection();
        try {
            PreparedStatement stmt = db.prepareStatement(query);
            try {
                stmt.setString(1,docID);
                if (exchangeType != null && exchangeType.length() > 0) {
                    stmt.setString(2,exchangeType);
                }
                if (transactionType != null && transactionType.length() > 0) {
                    stmt.setString(3,transactionType);
                }
                if (correspondentType != null && correspondentType.length() > 0) {
                    stmt.setString(4,correspondentType);
                }
                return execute (stmt);
            } finally {
                stmt.close();
            }
        } finally {
            db.releaseConnection();
        }
    }

    /**
     * Two-parameter variant used for the correspondent query. It binds docID to 1 and
     * correspondentType to 2 without the null or empty check of the other overload.
     */
    public static StatDocumentProperty newInstance(String query, String correspondentType, String docID) throws SQLException {
        DBMS db = DBMS.getSystemDBMS();
        db.lockConnection();
        try {
            PreparedStatement stmt = db.prepareStatement(query);

            try {
                stmt.setString(1,docID);
                stmt.setString(2,correspondentType);

                return execute (stmt);
            } finally {
                stmt.close();
            }
        } finally {
            db.releaseConnection();
        }
    }

    /**
     * Reads only the first row, so any further rows are ignored, and no row at all gives null.
     * Columns are read by position in the order of ATTR_QUERY_MAIN.
     */
    private static StatDocumentProperty execute(PreparedStatement stmt) throws SQLException {
        ResultSet rs = stmt.executeQuery();
        try {
            if (rs.next()) {
                // MainDocState is read as an object so that SQL NULL stays null. A non-null value
                // is cast to Integer, which needs the driver to return an Integer for that column.
                Object obj = rs.getObject(11);
                Integer inte =  obj == null ? null : (Integer) obj;
                return new StatDocumentProperty(rs.getString(1),
                        rs.getString(2),
                        rs.getBoolean(3),
                        rs.getBoolean(4),
                        rs.getBoolean(5),
                        rs.getBoolean(6),
                        rs.getString(7),
                        rs.getString(8),
                        rs.getString(9),
                        rs.getString(10),
                        inte,
                        rs.getString(12),
                        rs.getString(13),
                        rs.getString(14),
                        rs.getString(15),
                        rs.getString(16),
                        rs.getString(17));
            } else {
                return null;
            }
        } finally {
            rs.close();
        }
    }

    public static StatDocumentProperty newInstanceByJEDocType(String docID) throws SQLException {
        // Passes no extra arguments, so only parameter 1 is bound, matching the single placeholder
        // of this query.
        return newInstance(StatDocumentProperty.ATTR_QUERY_BY_JEDOCTYPE, null, null, null, docID);
    }

    private static StatDocumentProperty newInstanceByJEDocTypeAndCorrespondentType(String correspondentType, String docID) throws SQLException {
        return newInstance(StatDocumentProperty.ATTR_QUERY_BY_JEDOCTYPE_AND_CORRESPONDENT, correspondentType, docID);
    }

    public static StatDocumentProperty newInstanceByStatDocType(String exchangeType, String statDocType) throws SQLException {
        // statDocType is passed in the docID slot so it lands on parameter 1 (StatDocType), with
        // exchangeType on parameter 2.
        return newInstance(StatDocumentProperty.ATTR_QUERY_BY_STATDOCTYPE, exchangeType, null, null, statDocType);
    }

    public static StatDocumentProperty newInstanceByJEDocTypeAndExchangeType(String exchangeType, String docID) throws SQLException {
        return newInstance(StatDocumentProperty.ATTR_QUERY_BY_JEDOCTYPE_AND_EXCHANGETYPE, exchangeType, null, null, docID);
    }

    private static StatDocumentProperty newInstanceByJEDocTypeAndExchangeTypeAndTransactionTypeAndCorrespondentType(String exchangeType, String transactionType, String correspondentType,String docID) throws SQLException {
        // All four arguments are non-empty in the normal case, filling placeholders 1 to 4 of the
        // longest query.
        return newInstance(StatDocumentProperty.ATTR_QUERY_BY_JEDOCTYPE_AND_EXCHANGETYPE_AND_TRANSACTIONTYPE_AND_CORRESPONDENT, exchangeType, transactionType, correspondentType,docID);
    }

    public static StatDocumentProperty newInstanceByJEDocTypeAndExchangeTypeAndTransactionType(String exchangeType, String transactionType, String docID) throws SQLException {
        return newInstance(StatDocumentProperty.ATTR_QUERY_BY_JEDOCTYPE_AND_EXCHANGETYPE_AND_TRANSACTIONTYPE, exchangeType, transactionType, null, docID);
    }




    public String getClassName() { return className; }

    public String getJEDocType() {
        return jeDocType;
    }

    public String getStatDocType() {
        return statDocType;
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

    public String getExchangeType() {
        return exchangeType;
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

    /**
     * Null when the stored MainDocState is NULL.
     */
    public Integer getMainDocState() {
        return mainDocState;
    }

    /**
     * Holds the CirculationDocID column value.
     */
    public String getExchangeTypeID() {
        return exchangeTypeID;
    }

    public String getTransactionTypeID() {
        return transactionTypeID;
    }

}
