/*
 * Reads and writes per-field default values in the database, keyed by field name, document type
 * and local organisation, through named prepared statements taken from the shared DBMS object.
 * getValue and setValue each hold the connection lock for their whole run. setValue runs an update
 * first and inserts through addValue when no row matched. getCounterValue uses the same rows as
 * counters: inside one transaction it runs the increment statement, creating the row at "1" when
 * it is missing, and then reads the stored value back.
 */
package com.priretec.courier.doc;

import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FieldDefaults {

    /**
     * Both keys are read through getDBID on every call, so neither may be null.
     */
    private DocType type;
    private LocalOrg localOrg;

    public FieldDefaults(DocType type, LocalOrg localOrg) {
        this.type = type;
        this.localOrg = localOrg;
    }

    /**
     * Returns column 1 of the first matching row and ignores any further rows; with no match it
     * returns an empty string, never null. Parameters are bound as name, type id, org id.
     */
    public String getValue(String fieldName) throws SQLException {
        String defValue;
        DBMS dbms = DBMSObject.getDBMS();
        dbms.lockConnection();
        try {
            PreparedStatement stmt = dbms.getStatement("FieldDefaults.get");
            try {
                stmt.setString(1, fieldName);
                stmt.setInt(2, type.getDBID());
                stmt.setInt(3, localOrg.getDBID());
                ResultSet rs = stmt.executeQuery();
                try {
                    // Returning here still runs all three finally blocks, so the result set is
                    // closed, the statement recycled and the connection released before the caller
                    // gets the value.
                    if (rs.next())
                        return rs.getString(1);
                    else
                        defValue = "";
                } finally {
                    rs.close();
                }
            } finally {
                dbms.recycle(stmt);
            }
        } finally {
            dbms.releaseConnection();
        }
        return defValue;
    }

    /**
     * Works as an upsert: the value is bound first, then the three keys, and an update count of 0
     * means no row existed, so addValue inserts one while the lock is still held.
     */
    public void setValue(String fieldName, String val) throws SQLException {
        DBMS dbms = DBMSObject.getDBMS();
        dbms.lockConnection();
        try {
            PreparedStatement stmt =
                dbms.getStatement("FieldDefaults.update");
            try {
                stmt.setString(1, val);
                stmt.setString(2, fieldName);
                stmt.setInt(3, type.getDBID());
                stmt.setInt(4, localOrg.getDBID());
                // no row updated: insert the value instead
                if (stmt.executeUpdate() == 0)
                    addValue(dbms, localOrg.getDBID(), fieldName, val);
            } finally {
                dbms.recycle(stmt);
            }
        } finally {
            dbms.releaseConnection();
        }
    }

    /**
     * Takes no lock of its own; both callers already hold the connection lock or an open
     * transaction. Binds parameters in the same order as the update statement.
     */
    private void addValue(DBMS dbms,
        int localOrgDBID,
        String fieldName,
        String val) throws SQLException {
        PreparedStatement stmt = dbms.getStatement("FieldDefaults.add");
        try {
            stmt.setString(1, val);
            stmt.setString(2, fieldName);
            stmt.setInt(3, type.getDBID());
            stmt.setInt(4, localOrgDBID);
            stmt.executeUpdate();
        } finally {
            dbms.recycle(stmt);
        }
    }

    /**
     * The increment and the read share one transaction; if either throws, commitTransaction is
     * skipped and closeTransaction still runs. On a missing counter, the first call creates it at
     * "1" and returns "1".
     */
    public String getCounterValue(String fieldName) throws SQLException {
        DBMS dbms = DBMSObject.getDBMS();
        dbms.openTransaction();
        try {
            incrementCounterValue(dbms, localOrg.getDBID(), fieldName);
            String value = getValue(fieldName);
            dbms.commitTransaction();
            return value;
        } finally {
            dbms.closeTransaction();
        }
    }

    /**
     * Takes no lock of its own and runs inside the transaction opened by getCounterValue.
     */
    private void incrementCounterValue(
        DBMS dbms,
        int localOrgDBID,
        String fieldName) throws SQLException {
        PreparedStatement stmt =
            dbms.getStatement("FieldDefaults.increment");
        try {
            stmt.setString(1, fieldName);
            stmt.setInt(2, type.getDBID());
            stmt.setInt(3, localOrgDBID);
            // counter does not exist yet: start it at 1
            if (stmt.executeUpdate() == 0)
                addValue(dbms, localOrgDBID, fieldName, "1");
        } finally {
            dbms.recycle(stmt);
        }
    }
}
