/*
 * Holds one document–organization destination row, with an optional packet number, keyed by its
 * docID. Rows are read through getDataList, turned into maps by getParams and back into fields by
 * setParams, and written by save.
 */
package ru.priretec.backup.utils;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * contains all addresses of document
 */
public class DestinationHolder extends DataHolder
{
  private static final String DOCID = "docID";
  private static final String ORGID = "orgID";
  private static final String PACKET = "packet";

  private int docID;
  private int orgID;
  private int packet;

  // creation for the new object
  public DestinationHolder() {
  }

  /**
   * Reads docID, orgID and packet from columns 1 to 3. The holder is keyed by its document: dbID is
   * the docID.
   */
  public DestinationHolder(ResultSet rs) throws Exception {
    int i=1;
    // obtaining own params
    dbID = docID = rs.getInt(i++);
    orgID = rs.getInt(i++);
    packet = rs.getInt(i++);
  }

  /**
   * getDataList reads at most the first row per document ID, and because equality compares dbID,
   * which is the docID, one destination is kept per document.
   */
  public static List<DestinationHolder> getDestinationListByDocIDs(DBMS db, List<Integer> docIDList) throws Exception
  {
    return getDataList(db, DestinationHolder.class, QueryHolder.getQuery("DestinationHolder.getByDoc"), docIDList);
  }

  public int getDocID() {
    return docID;
  }

  public int getOrgID() {
    return orgID;
  }

  public int  getPacket() {
    return packet;
  }

  public Map<String, Object> getParams() {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put(DOCID, getDocID());
    params.put(ORGID, getOrgID());
    params.put(PACKET, getPacket());
    return params;
  }

  public void setParams(Map<String, Object> params) {
    // Each key must hold an Integer; a missing key fails on unboxing with a NullPointerException.
    dbID = docID = (Integer) params.get(DOCID);
    orgID = (Integer) params.get(ORGID);
    packet = (Integer) params.get(PACKET);
  }

  /**
   * Binds the same three parameters as prepareStatement: docID, orgID, packet.
   */
  protected void prepareStatementForDelete(PreparedStatement stmt) throws Exception {
    prepareStatement(stmt);
  }

  protected void prepareStatement(PreparedStatement stmt) throws Exception {
    int i = 1;
    stmt.setInt(i++, getDocID());
    stmt.setInt(i++, getOrgID());
    // A packet of 0 is written as SQL NULL, so 0 stands for no packet.
    if (getPacket() == 0) stmt.setNull(i++, Types.INTEGER);
    else stmt.setInt(i++, getPacket());
  }

  public void save(DBMS db) throws Exception {
    // Binds docID and orgID and always sends NULL for the third parameter, whatever packet holds.
    PreparedStatement stmt = db.prepareStatement(QueryHolder.getQuery("DestinationHolder.insert"));
    try {
      stmt.setInt(1, getDocID());
      stmt.setInt(2, getOrgID());
      stmt.setNull(3, Types.INTEGER);
      stmt.executeUpdate();
    }
    finally {
      stmt.close();
    }
  }

  public void delete(DBMS db) throws Exception {
  }

  public String toString() {
    return "docID= " + getDocID() + ", orgID= " + getOrgID() + ", packet= " + getPacket();
  }
}
