/*
 * Opens one JDBC connection from a set of properties and runs each SQL statement on it as an
 * update, printing the affected-row count and any connection warnings. beginTrans switches off
 * auto-commit, and commits and rollbacks then act on that same connection.
 */
package com.priretec.tools.dbupdate;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;

public class JDBCEngine implements SQLEngine {

    private Connection con;

    /**
     * "Driver" and "DataURL" pick the driver class and URL, with ODBC-bridge defaults; a key such
     * as "Prop.user=sa" reaches the driver as "user" with value "sa", and other keys are not
     * passed on.
     */
    public JDBCEngine (Properties info) throws Exception {
        String driver = info.getProperty ("Driver", "sun.jdbc.odbc.JdbcOdbcDriver");
        String url = info.getProperty ("DataURL", "jdbc:odbc:DB");
        Class.forName (driver);

        Properties connInfo = new Properties ();
        String addInfo = "Prop.";
        for (Enumeration<Object> en = info.keys (); en.hasMoreElements (); ) {
            String key = (String) en.nextElement ();
            if (key.startsWith (addInfo)) {
                connInfo.put (key.substring (addInfo.length ()), info.getProperty (key));
            }
        }
        con = DriverManager.getConnection (url, connInfo);
        checkForWarning ();
    }
    
    /**
     * Prints each warning in the connection's chain after the database product name, then clears
     * the chain so the same warnings are not reported again; returns whether there were any.
     */
    boolean checkForWarning () throws SQLException {
        SQLWarning warn = con.getWarnings ();
        if (warn == null) {
            return false;
        }
        String DBMS = con.getMetaData ().getDatabaseProductName ();
        while (warn != null) {
            System.out.println (DBMS + ": " + warn.getMessage ());
            warn = warn.getNextWarning ();
        }
        con.clearWarnings ();
        return true;
    }

    public void beginTrans () throws Exception {
        // Auto-commit is never switched back on, so after a commit or rollback the next statements
        // fall into a new transaction.
        con.setAutoCommit (false);
    }

    public void commitTrans () throws Exception {
        con.commit ();
    }

    public void rollbackTrans () throws Exception {
        con.rollback ();
    }
    
    public void execute (String query) throws Exception {
        try {
            Statement stmt = con.createStatement ();
            try {
                int i = stmt.executeUpdate (query);
                System.out.println ("JDBCEngine.executeUpdate: " + i);
            } finally {
                stmt.close ();
            }
            checkForWarning ();
        } catch (Exception ex) {
            System.out.println ("Exception: " + ex);
            System.out.println ("SQL: " + query);
            throw ex;
        }
    }
    
    public void close () throws Exception {
        con.close ();
    }
    
}
