/*
 * Runs statements through the object returned by DBMS.getSystemDBMS, taking a new statement for
 * each update and closing it afterwards. Commit and rollback both close the transaction that
 * beginTrans opened.
 */
package com.priretec.tools.dbupdate;

import com.priretec.util.DBMS;

import java.sql.Statement;

public class SystemDBMSEngine implements SQLEngine {
    
    private DBMS db = DBMS.getSystemDBMS ();

    public void beginTrans () throws Exception {
        db.openTransaction ();
    }

    public void commitTrans () throws Exception {
        db.commitTransaction ();
        db.closeTransaction ();
    }

    public void rollbackTrans () throws Exception {
        db.rollbackTransaction ();
        db.closeTransaction ();
    }

    public void execute (String query) throws Exception {
        try {
            Statement stmt = db.getStatement ();
            try {
                int i = stmt.executeUpdate (query);
                // The count of affected rows is printed for each statement.
                System.out.println ("SystemDBMSEngine.executeUpdate: " + i);
            } finally {
                stmt.close ();
            }
        } catch (Exception ex) {
            System.out.println ("Exception: " + ex);
            System.out.println ("SQL: " + query);
            throw ex;
        }
    }

    /**
     * Left empty, so the engine never closes the object it got from DBMS.getSystemDBMS.
     */
    public void close () throws Exception {
    }
    
}
