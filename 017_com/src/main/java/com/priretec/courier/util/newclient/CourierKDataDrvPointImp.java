/*
 * Implements KDataDrvPoint over a DBMS connection given at construction. dbconn takes a Statement
 * from that connection, and callers store a ResultSet through setResults. dbclose closes the
 * result set, if one is set, and then the statement. One instance keeps a single statement and
 * result set for all its callers, so dbconn must run before dbclose.
 */
package com.priretec.courier.util.newclient;

import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CourierKDataDrvPointImp implements KDataDrvPoint {
   private DBMS conn;
   private Statement stmt;
   private ResultSet resultSet;
   /**
    * Set by dbconn and cleared by dbclose; the shown code never reads it.
    */
   private boolean isOpened;

   public CourierKDataDrvPointImp(DBMS conn) {
       this.conn = conn;
   }

   public ResultSet getResults() {
       return resultSet;
   }

   public void setResults(ResultSet results) {
       resultSet = results;
   }

   public Statement getState() {
       return stmt;
   }

   public void setState(Statement stmt) {
       this.stmt = stmt;
   }

   /**
    * On failure the error is printed and an IllegalStateException is thrown; isOpened is not set.
    */
   public void dbconn() {
       try {
           stmt = conn.getStatement();
           isOpened = true;
       } catch (EDBException e) {
           e.printStackTrace();
           System.out
                   .println("CourierKDataDrvPointImp.dbconn" + e.getMessage());
           throw new IllegalStateException("CourierKDataDrvPointImp.dbconn", e);
       } catch (SQLException e) {
           e.printStackTrace();
           System.out
                   .println("CourierKDataDrvPointImp.dbconn" + e.getMessage());
           throw new IllegalStateException("CourierKDataDrvPointImp.dbconn", e);
       }
   }
   /**
    * A SQLException from either close is printed and swallowed, and isOpened then stays true.
    */
   public void dbclose() {
       try {
           if (resultSet != null) {
               resultSet.close();
           }
           stmt.close();
           isOpened = false;
       } catch (SQLException e) {
           e.printStackTrace();
           System.out
                   .println("CourierKDataDrvPointImp.dbclose"
                           + e.getMessage());
       }
   }

}
