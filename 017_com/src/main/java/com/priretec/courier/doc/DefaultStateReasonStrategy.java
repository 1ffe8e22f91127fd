/*
 * Saves and loads a document's state reason through the named statements Doc.saveStateReason and
 * Doc.loadStateReason. Each method locks the DBMS connection and borrows a prepared statement;
 * finally blocks recycle the statement and release the lock, even when execution throws.
 */
package com.priretec.courier.doc;

import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class DefaultStateReasonStrategy extends StateReasonStrategy {

  private static final int STATE_REASON_MAX_LENGTH = 255;

  public static final String DOC_SAVE_STATE_REASON = "Doc.saveStateReason";
  public static final String DOC_LOAD_STATE_REASON = "Doc.loadStateReason";

  public void saveStateReason(DBMS db, boolean newDoc, int docDBID, String stateReason) throws SQLException {
    String trimmedStateReason = null;
    // The reason is passed through StringTools.trim with the 255 limit; null stays null.
    if (stateReason != null) trimmedStateReason = StringTools.trim(stateReason, STATE_REASON_MAX_LENGTH);
    db.lockConnection();
    try {
      PreparedStatement stmt = db.getStatement(DOC_SAVE_STATE_REASON);
      try {
        // Null and empty reasons are both stored as SQL NULL, so loadStateReason later returns
        // null, not "".
        if ((trimmedStateReason == null) || (trimmedStateReason.length() == 0)) {
          stmt.setNull(1, Types.VARCHAR);
        } else {
          stmt.setString(1, trimmedStateReason);
        }
        // The reason binds to parameter 1 and the document ID to parameter 2, so the statement
        // text must use that order.
        stmt.setInt(2, docDBID);
        stmt.executeUpdate();
      } finally {
        db.recycle(stmt);
      }
    } finally {
      db.releaseConnection();
    }
  }

  public String loadStateReason(DBMS db, int docDBID) throws SQLException {
    String result = null;
    db.lockConnection();
    try {
      PreparedStatement stmt = db.getStatement(DOC_LOAD_STATE_REASON);
      try {
        stmt.setInt(1, docDBID);
        ResultSet rs = stmt.executeQuery();
        try {
          // Returns null when there is no row. A SQLException while reading the row is passed
          // on to the caller.
          if (rs.next()) result = rs.getString(1);
        } finally {
          rs.close();
        }
      } finally {
        db.recycle(stmt);
      }
    } finally {
      db.releaseConnection();
    }
    return result;
  }

}
