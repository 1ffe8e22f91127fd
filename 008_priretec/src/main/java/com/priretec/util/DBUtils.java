/*
 * Reads and records upgrade names in the UpgradeInfo table through the wrapped DBMS connection.
 * Each prepared statement and result set is closed in a finally block. getLastUpgrade returns null
 * when there is no connection or no rows. setLastUpgrade inserts one row inside an
 * openTransaction, commitTransaction, closeTransaction sequence.
 */
package com.priretec.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Вспомогательные операции над подключением к БД.
 */
public class DBUtils {
    /** Подключение к БД. */
    private final DBMS dbms;

    private static final String INSERT_UPGRADE_QUERY
            = "INSERT INTO UpgradeInfo (LastUpgrade,UpgradeDate) VALUES(?,?)";
    private static final String SELECT_UPGRADE_QUERY
            = "SELECT LastUpgrade, UpgradeDate FROM UpgradeInfo WHERE UpgradeDate=(SELECT MAX(UpgradeDate) FROM UpgradeInfo)";

    public DBUtils(DBMS dbms) {
        this.dbms = dbms;
    }

    /**
     * Имя последнего установленного обновления (таблица UpgradeInfo);
     * null, если обновлений не было или нет подключения.
     */
    public String getLastUpgrade() throws SQLException {
        String lastUpgrade = null;
        if (dbms == null) {
            return lastUpgrade;
        }
        PreparedStatement stmt = dbms.prepareStatement(SELECT_UPGRADE_QUERY);
        try {
            ResultSet rs = stmt.executeQuery();
            try {
                // The query returns every row whose UpgradeDate equals the maximum, so if several
                // rows tie, the last one read wins.
                while (rs.next()) {
                    lastUpgrade = rs.getString(1);
                    // A stored null name becomes "", which keeps "no rows" (null) apart from "a
                    // row with no name".
                    lastUpgrade = lastUpgrade != null ? lastUpgrade : "";
                }
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
        return lastUpgrade;
    }

    /** Записывает установленное обновление в таблицу UpgradeInfo. */
    public void setLastUpgrade(String lastUpgrade, Timestamp upgradeTime) throws SQLException {
        PreparedStatement stmt = dbms.prepareStatement(INSERT_UPGRADE_QUERY);
        try {
            // If opening the transaction fails, the statement is closed here, because the finally
            // blocks below have not been entered yet.
            dbms.openTransaction();
        } catch (SQLException ex) {
            stmt.close();
            throw ex;
        }
        try {
            try {
                stmt.setString(1, lastUpgrade);
                stmt.setTimestamp(2, upgradeTime);
                stmt.executeUpdate();
                // Commit runs only after executeUpdate succeeds; on any exception it is skipped,
                // while the statement is still closed and closeTransaction still runs.
                dbms.commitTransaction();
            } finally {
                stmt.close();
            }
        } finally {
            dbms.closeTransaction();
        }
    }
}
