/*
 * Reads and writes the UpgradeInfo table through a DBMS wrapper. getLastUpgrade returns the label
 * of the row with the latest UpgradeDate and remembers that date. setLastUpgrade inserts a new
 * label/date row inside a transaction. getUpgradeTime is meaningful only after getLastUpgrade has
 * found a row.
 */
package com.priretec.courier.update;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class DBUtils {

    private static final String INSERT_QUERY
            = "INSERT INTO UpgradeInfo (LastUpgrade,UpgradeDate) VALUES(?,?)";
    private static final String SELECT_QUERY
            = "SELECT LastUpgrade, UpgradeDate FROM UpgradeInfo WHERE UpgradeDate=(SELECT MAX(UpgradeDate) FROM UpgradeInfo)";
    private DBMS db;
    private Timestamp upgradeTime;

    DBUtils(DBMS _db) {
        db = _db;
    }

    public String getLastUpgrade() throws SQLException {
        String lastUpgrade = null;
        // Without a connection there is nothing to read, so the method returns null and leaves
        // upgradeTime unchanged.
        if (db == null) {
            return lastUpgrade;
        }

        PreparedStatement stmt = db.prepareStatement(SELECT_QUERY);
        try {
            ResultSet rs = stmt.executeQuery();
            try {
                // Several rows can share the maximum UpgradeDate, and the loop keeps the last one
                // returned. A null label becomes "", so a found row can be told apart from no row,
                // which gives null.
                while (rs.next()) {
                    lastUpgrade = rs.getString(1);
                    lastUpgrade = lastUpgrade != null ? lastUpgrade : "";
                    upgradeTime = rs.getTimestamp(2); //наибольшая дата
                }
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
        return lastUpgrade;
    }//getLastUpgrade()

    public void setLastUpgrade(String _lastUpgrade, Timestamp _upgradeTime)
            throws SQLException {
        PreparedStatement stmt = db.prepareStatement(INSERT_QUERY);
        // If opening the transaction fails, the statement is closed here because the try/finally
        // that closes it below has not been entered yet.
        try {
            db.openTransaction();
        } catch (SQLException ex) {
            stmt.close();
            throw ex;
        }
        try {
            try {
                stmt.setString(1, _lastUpgrade);
                stmt.setTimestamp(2, _upgradeTime);
                stmt.executeUpdate();
                db.commitTransaction();
            } finally {
                stmt.close();
            }
        } finally {
            // closeTransaction runs even when the insert or the commit fails. The commit is
            // reached only after executeUpdate succeeds.
            db.closeTransaction();
        }
    }//setLastUpgrade(..)

    /**
     * Null until getLastUpgrade has read at least one row.
     */
    public Timestamp getUpgradeTime() {
        return upgradeTime;
    }
}
