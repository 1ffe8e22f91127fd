/*
 * Declares a holder for a Statement and ResultSet pair that dbconn opens and dbclose closes.
 */
package com.priretec.courier.util.newclient;

import java.sql.ResultSet;
import java.sql.Statement;

public interface KDataDrvPoint {
  public ResultSet getResults();

  public void setResults(ResultSet results);

  public Statement getState();

  public void setState(Statement state);

  public void dbconn();

  public void dbclose();
}
