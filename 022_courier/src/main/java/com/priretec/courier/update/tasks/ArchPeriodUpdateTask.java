/*
 * Inside the base transaction, first sets StrID to 'MONTH' on every ArchPeriod row. It then reads
 * the ArchDate of each document with a non-null archive date whose folder's type has SystemName
 * 'Archive'. For each such date it asks the core ArchPeriodManager to create periods.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.courier.manager.ArchPeriodManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ArchPeriodUpdateTask extends AbstractDBUpdateTask {
    @Override
    public void transactionExecute() throws Exception {

        updateArchPeriod();

        String selectQuery =
                "SELECT Doc.ArchDate FROM " +
                "FolderType,Folder,Doc WHERE " +
                "Folder.ID = Doc.Folder AND " +
                "FolderType.ID = Folder.Type AND " +
                "FolderType.SystemName='Archive' AND " +
                "Doc.ArchDate IS NOT NULL";
        PreparedStatement stmt = db.prepareStatement(selectQuery);

        try {
            ResultSet rs = stmt.executeQuery();
            log("Выполнили запрос");
            try {
                ArchPeriodManager manager = Session.getCoreManager().getArchPeriodManager();
                // One createPeriods call per document row, so documents sharing an archive date
                // cause repeated calls with the same timestamp.
                while (rs.next()) {
                    Timestamp timestamp = rs.getTimestamp(1);

                    manager.createPeriods(timestamp);

                    log("Создали период для: " + timestamp);
                }
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
    }

    private void updateArchPeriod() throws SQLException {
        // No WHERE clause, so every ArchPeriod row is changed.
        String upadetQuery = "UPDATE ArchPeriod SET StrID='MONTH'";
        PreparedStatement stmt = db.prepareStatement(upadetQuery);
        log("Создали запрос к БД");
        try {
            stmt.executeUpdate();
            log("Выполнили обновление");
        } finally {
            stmt.close();
        }
    }
}
