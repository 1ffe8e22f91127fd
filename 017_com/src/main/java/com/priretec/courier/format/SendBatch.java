/*
 * Represents one exchange batch: a file sent from one organization to another, persisted through
 * the DBMSObject base and linked to the documents it carries. Static finders load batches by id,
 * by sender, recipient and file name, or by document. An instance links documents with
 * addDocument, then moves through batchSended and batchDelivered. Each of those saves the object,
 * rewrites the linked documents' state codes in one transaction and afterwards notifies the
 * DocumentFactory once per document ID. delete unseals and unlinks the documents, removes the row
 * and finally removes the batch file from the route directory.
 */
package com.priretec.courier.format;

import com.priretec.courier.app.DBCounterFactory;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Org;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SendBatch extends DBMSObject {
  /**
   * These are the keys passed to db.getStatement, and each shares the SendPacket prefix registered
   * in the static block.
   */
  private static final String GET_DOCS_STATEMENT = "SendPacket.getDocs";
  private static final String ADD_DOCUMENT_STATEMENT =
    "SendPacket.addDocument";
  private static final String CLEAR_DOCUMENTS_STATEMENT =
    "SendPacket.clearDocuments";
  private static final String DELETE_STATEMENT = "SendPacket.delete";
  private static final String SET_DOCS_SEALED_STATEMENT =
    "SendPacket.setDocSealed";
  private static final String SET_DOCS_SENDED_STATEMENT =
      "SendPacket.setDocsSended";
  private static final String SET_DOCS_PART_SENDED_STATEMENT =
      "SendPacket.setDocsPartialSended";
  private static final String SET_DOCS_DELIVERED_STATEMENT =
      "SendPacket.setDocsDelivered";
  private static final String SET_DOCS_PART_DELIVERED_STMT =
      "SendPacket.setDocsPartialDelivered";

  private Org from;
  private Org to;
  private String fileName;
  private boolean sended;
  private boolean delivered;
  private Date sendedTime;
  private Date deliveredTime;

  static {
    registerQueryPrefix(SendBatch.class, "SendPacket", true);
  }

  public static List getSendBatchList() throws EDBException {
    return getDBMSObjectList(SendBatch.class);
  }

  public static SendBatch getSendBatch(int dbid) throws SQLException {
    return (SendBatch) getDBMSObject(SendBatch.class, dbid);
  }

  public static SendBatch getSendBatchByFile(
    Org from, Org to, String fileName) throws SQLException {
    // The ByFile query takes the sender, the recipient and the file name, in that order.
    return (SendBatch) getDBMSObject(
      SendBatch.class, "ByFile", new Object[] {from, to, fileName});
  }

  public static List getSendBatchListByDoc(Doc doc) throws SQLException {
    return getDBMSObjectList(SendBatch.class, "ByDoc", new Object[] {doc});
  }



  public SendBatch() {
  }

  public SendBatch(Org from, Org to, String fileName) {
    this.from = from;
    this.to = to;
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }

  public String toString() {
    return fileName;
  }

  protected Object loadDBMSObject(Class objectClass, int id) throws
    SQLException {
    // Org references are loaded through Org.getOrg, and every other class goes through the generic
    // base lookup by id.
    if (objectClass.equals(Org.class)) {
      return Org.getOrg(id);
    }
    else {
      return getDBMSObject(objectClass, id);
    }
  }


  protected int createDBID(String creationMethod) throws SQLException {
    // New ids come from the shared counter, keyed by creationMethod and taken on this object's
    // DBMS.
    return
      DBCounterFactory.getInstance().getNextValue(getDBMS(), creationMethod);
  }

  public void addDocument(Doc doc) throws SQLException {
    db.openTransaction();
    try {
      PreparedStatement ps =
        db.getStatement(ADD_DOCUMENT_STATEMENT);
      try {
        // The parameters are the batch id, the recipient org id and the document id, so to must be
        // set or to.getDBID() throws NullPointerException.
        ps.setInt(1, dbID);
        ps.setInt(2, to.getDBID());
        ps.setInt(3, doc.getDBID());
        ps.executeUpdate();
      }
      finally {
        db.recycle(ps);
      }
      // The commit is skipped when the update throws, but closeTransaction still runs in the
      // finally.
      db.commitTransaction();
    }
    finally {
      db.closeTransaction();
    }
  }

  public void delete() throws SQLException {
    db.openTransaction();
    try {
      // Unsealing and its document notices run first, while the documents are still linked to this
      // dbID, before the clear and delete statements run.
      setDocSealed(false);
      PreparedStatement ps =
        db.getStatement(CLEAR_DOCUMENTS_STATEMENT);
      try {
        ps.setInt(1, dbID);
        ps.executeUpdate();
      }
      finally {
        db.recycle(ps);
      }
      ps = db.getStatement(DELETE_STATEMENT);
      try {
        ps.setInt(1, dbID);
        ps.executeUpdate();
      }
      finally {
        db.recycle(ps);
      }
      db.commitTransaction();
    }
    finally {
      db.closeTransaction();
    }
    // The file is removed only after the transaction block finishes without an exception.
    // File.delete reports failure by returning false, not by throwing, so delete() completes even
    // if the file is absent.
    File exchangeDir = Session.getRouteDirForExchange(from, to);
    File file = new File(exchangeDir, fileName);
    file.delete();
  }

  public boolean isSended() {
    return sended;
  }

  public boolean isDelivered() {
    return delivered;
  }

  public Date getSendedTime() {
    return sendedTime;
  }

  public Date getDeliveredTime() {
    return deliveredTime;
  }

  public Org getFrom() {
    return from;
  }

  public Org getTo() {
    return to;
  }

  public void setSended(boolean sended) {
    this.sended = sended;
  }

  public void setSendedTime(Date sendedTime) {
    this.sendedTime = sendedTime;
  }

  public void setDelivered(boolean delivered) {
    this.delivered = delivered;
  }

  public void setDeliveredTime(Date deliveredTime) {
    this.deliveredTime = deliveredTime;
  }

  public void batchSended() throws Exception {
    // The flag and timestamp are set before save() so the saved row carries them, and they stay
    // set in memory even if the transaction then fails.
    sended = true;
    sendedTime = new Date();
    db.openTransaction();
    try {
      save();

      // document state codes: sent (2) and partially sent (-2)
      PreparedStatement ps = db.getStatement(SET_DOCS_SENDED_STATEMENT);
      try {
        // Full and partial states are written by two separate statements, both keyed by this
        // batch's dbID, inside the same transaction.
        ps.setInt(1, 2);
        ps.setInt(2, dbID);
        ps.executeUpdate();
      }
      finally {
        db.recycle(ps);
      }

      ps = db.getStatement(SET_DOCS_PART_SENDED_STATEMENT);
      try {
        ps.setInt(1, -2);
        ps.setInt(2, dbID);
        ps.executeUpdate();
      }
      finally {
        db.recycle(ps);
      }

      db.commitTransaction();
    }
    finally {
      db.closeTransaction();
    }
    // Notification happens only after the transaction has been closed, outside it.
    fireDocsStateChanged();
  }

  public void batchDelivered() throws Exception {
    // This mirrors batchSended, using the delivered flag, the delivered time and the delivered
    // codes.
    delivered = true;
    deliveredTime = new Date();
    db.openTransaction();
    try {
      save();

      // document state codes: delivered (3) and partially delivered (-3)
      PreparedStatement ps = db.getStatement(SET_DOCS_DELIVERED_STATEMENT);
      try {
        ps.setInt(1, 3);
        ps.setInt(2, dbID);
        ps.executeUpdate();
      }
      finally {
        db.recycle(ps);
      }

      ps = db.getStatement(SET_DOCS_PART_DELIVERED_STMT);
      try {
        ps.setInt(1, -3);
        ps.setInt(2, dbID);
        ps.executeUpdate();
      }
      finally {
        db.recycle(ps);
      }

      db.commitTransaction();
    }
    finally {
      db.closeTransaction();
    }
    fireDocsStateChanged();
  }

  public void setDocSealed(boolean sealed) throws SQLException {
    db.openTransaction();
    try {
      PreparedStatement ps =
        db.getStatement(SET_DOCS_SEALED_STATEMENT);
      try {
        ps.setBoolean(1, sealed);
        ps.setInt(2, dbID);
        ps.executeUpdate();
      }
      finally {
        db.recycle(ps);
      }
      db.commitTransaction();
    }
    finally {
      db.closeTransaction();
    }
    // Only unsealing notifies listeners. fireDocsStateChanged declares Exception, so non-SQL
    // failures are wrapped in an SQLException with the original as cause to fit this method's
    // signature.
    if (!sealed) {
      try {
        fireDocsStateChanged();
      }
      catch (SQLException ex) {
        throw ex;
      }
      catch (Exception ex) {
        throw (SQLException) new SQLException(ex.toString()).initCause(ex);
      }
    }
  }

  /**
   * Returns the IDs of this batch's documents from column 1 as Integer objects, in query order, or
   * an empty list when there are none. It runs under lockConnection rather than inside a
   * transaction.
   */
  private List getDocsID() throws Exception {
    ArrayList result = new ArrayList();
    db.lockConnection();
    try {
      PreparedStatement ps = db.getStatement(GET_DOCS_STATEMENT);
      ps.setInt(1, dbID);
      try {
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
          result.add(rs.getInt(1));
        }
      }
      finally {
        db.recycle(ps);
      }

    }
    finally {
      db.releaseConnection();
    }
    return result;
  }

  /**
   * Sends one fireDocumentStateChanged per ID from getDocsID, and the cast relies on getDocsID
   * boxing each int into an Integer.
   */
  private void fireDocsStateChanged() throws Exception {
    List l = getDocsID();
    DocumentFactory df = DocumentFactory.getInstance();
    for (Iterator it = l.iterator(); it.hasNext(); ) {
      Integer docID = (Integer) it.next();
      df.fireDocumentStateChanged(docID);
    }
  }
}
