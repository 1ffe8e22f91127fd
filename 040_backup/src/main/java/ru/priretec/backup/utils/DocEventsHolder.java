/*
 * Holds one document event row: session, event, document, time, user and two optional text values.
 * It is built from a result set or from a params map. It is written with save and removed with
 * delete, and both run through DataHolder.updateBase under the connection lock. Lists for given
 * documents come from getDocEventsListByDocIDs.
 */
package ru.priretec.backup.utils;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * holding one event of document
 */
public class DocEventsHolder extends DataHolder
{
  /**
   * Looked up once, when the class is first loaded.
   */
  public static final String SELECT_QUERY = QueryHolder.getQuery("DocEventsHolder.getList");

  private final static String EVENTVALUE = "eventValue";
  private final static String EXTEVENTVALUE = "extEventValue";
  private final static String SESSIONID = "sessionID";
  private final static String EVENTID = "eventID";
  private final static String DOCID = "docID";
  private final static String USERID = "userID";
  private final static String TIMEDATE = "timeDate";

  private String eventValue;
  private String extEventValue;
  private int sessionID;
  private int eventID;
  private int docID;
  private int userID;
  private Timestamp timeDate;

  public DocEventsHolder() {
  }

  /**
   * Column order is session, event, doc, time, user, event value, extended value; dbID is not
   * read, so it stays 0.
   */
  public DocEventsHolder(ResultSet rs) throws Exception {
    int i = 1;
    sessionID = rs.getInt(i++);
    eventID = rs.getInt(i++);
    docID = rs.getInt(i++);
    timeDate = rs.getTimestamp(i++);
    userID = rs.getInt(i++);
    eventValue = rs.getString(i++);
    extEventValue = rs.getString(i);
  }

  public String getEventValue() {
    return eventValue;
  }

  public int getSessionID() {
    return sessionID;
  }

  public int getEventID() {
    return eventID;
  }

  public String getExtEventValue() {
    return extEventValue;
  }

  public int getDocID() {
    return docID;
  }

  public int getUserID() {
    return userID;
  }

  public Timestamp getTimeDate() {
    return timeDate;
  }

  public Map<String, Object> getParams() {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put(EVENTVALUE, getEventValue());
    params.put(EXTEVENTVALUE, getExtEventValue());
    params.put(SESSIONID, getSessionID());
    params.put(EVENTID, getEventID());
    params.put(DOCID, getDocID());
    params.put(USERID, getUserID());
    params.put(TIMEDATE, getTimeDate());
    return params;
  }

  public void setParams(Map<String, Object> params) {
    // Integer keys must be present, because a missing one fails on unboxing with a
    // NullPointerException; missing strings or time just become null.
    sessionID = (Integer) params.get(SESSIONID);
    eventID = (Integer) params.get(EVENTID);
    userID = (Integer) params.get(USERID);
    docID = (Integer) params.get(DOCID);
    timeDate = (Timestamp) params.get(TIMEDATE);
    eventValue = (String) params.get(EVENTVALUE);
    extEventValue = (String) params.get(EXTEVENTVALUE);
  }

  protected void prepareStatement(PreparedStatement stmt) throws Exception {
    int i = 1;
    // Bind order matches the constructor's column order, so the insert query must list its seven
    // parameters the same way.
    stmt.setInt(i++, getSessionID());
    stmt.setInt(i++, getEventID());
    stmt.setInt(i++, getDocID());
    stmt.setTimestamp(i++, getTimeDate());
    stmt.setInt(i++, getUserID());
    // Null strings are bound explicitly as VARCHAR NULL.
    if (getEventValue() == null) stmt.setNull(i++, Types.VARCHAR);
    else stmt.setString(i++, getEventValue());
    if (getExtEventValue() == null) stmt.setNull(i, Types.VARCHAR);
    else stmt.setString(i, getExtEventValue());
  }

  /**
   * Only the session and document IDs are bound for the delete query.
   */
  protected void prepareStatementForDelete(PreparedStatement stmt) throws Exception {
    int i = 1;
    stmt.setInt(i++, getSessionID());
    stmt.setInt(i, getDocID());
  }

  public void save(DBMS db) throws Exception {
    // Inserts a new row; updateBase locks the connection and closes the statement.
    updateBase(db, QueryHolder.getQuery("DocEventsHolder.insert"), false);
  }

  public void delete(DBMS db) throws Exception {
    updateBase(db, QueryHolder.getQuery("DocEventsHolder.delete"), true);
  }

  public String toString() {
    return "user= " + getUserID() + ", session= " + getSessionID() + ", doc= " + getDocID() +
           ", event= " + getEventID() + ", eventValue= " + getEventValue() +
           ", extEventValue= " + getExtEventValue() + ", time= " + getTimeDate();
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DocEventsHolder)) return false;
    // dbID is 0 for holders built by this class, so the inherited check passes and equality rests
    // on the seven fields below.
    if (!super.equals(o)) return false;

    final DocEventsHolder docEventsHolder = (DocEventsHolder) o;

    if (docID != docEventsHolder.docID) return false;
    if (eventID != docEventsHolder.eventID) return false;
    if (sessionID != docEventsHolder.sessionID) return false;
    if (userID != docEventsHolder.userID) return false;
    if (eventValue != null ? !eventValue.equals(docEventsHolder.eventValue) : docEventsHolder.eventValue != null) return false;
    if (extEventValue != null ? !extEventValue.equals(docEventsHolder.extEventValue) : docEventsHolder.extEventValue != null) return false;
    if (timeDate != null ? !timeDate.equals(docEventsHolder.timeDate) : docEventsHolder.timeDate != null) return false;

    return true;
  }

  /**
   * At most one event per document ID is returned, since getDataList reads only the first row of
   * each query; equal holders are dropped.
   */
  public static List<DocEventsHolder> getDocEventsListByDocIDs(DBMS db, List<Integer> docIDList) throws Exception {
    return getDataList(db, DocEventsHolder.class, QueryHolder.getQuery("DocEventsHolder.getListByDoc"), docIDList);
  }
}
