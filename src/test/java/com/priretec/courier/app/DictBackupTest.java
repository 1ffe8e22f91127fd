/*
 * Adds a correspondent (Org 31, exchange agreement on, not local) to the main database and a bank
 * row to the dictionary database. It then opens the dictionary backup dialog, ticks every
 * dictionary, moves that correspondent into the chosen set and confirms. Finally it waits for an
 * UPGRADEDICT document addressed to Org 31 and checks that the document has an attachment. The
 * cleanup removes the correspondent's Destination rows before the correspondent itself, then the
 * bank row.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.handlers.BackupHandler;
import com.priretec.dictionary.view.upgrade.BackupParamDlg;
import com.priretec.ui.SubSetPanel;

import java.awt.Dialog;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Сервис → Архивирование справочников writes the chosen dictionaries for the chosen
 * correspondents as UPGRADEDICT documents with the upgrade.xml attachment.
 */
class DictBackupTest {

    @BeforeAll
    static void start() throws Exception {
        // This runs before anything else because the test passes DocumentJobsTest.frame to the
        // handler.
        DocumentJobsTest.start();
        try (java.sql.Connection con = CourierTestHome.db(); java.sql.Statement st = con.createStatement()) {
            // ID 31 and the name «Абонент справочников» must stay in step with the name match in
            // the dialog and the TargetOrg = 31 query.
            st.executeUpdate("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (31, 'DICTCLIENT', 'Абонент справочников', 1, 0)");
        }
        // The bank row goes to the dictionary database, not the main one, so it is inserted
        // through dict().
        dict("INSERT INTO Bnkseek (NEWNUM, NAMEP, PZN) VALUES ('044525000', 'Банк справочников', 0)");
    }

    /** The other tests know neither this correspondent nor this bank. */
    @AfterAll
    static void removeCorrespondentAndBank() throws Exception {
        try (java.sql.Connection con = CourierTestHome.db(); java.sql.Statement st = con.createStatement()) {
            // The Destination rows that name Org 31, such as the one the new document gets, are
            // deleted before the Org row.
            st.executeUpdate("DELETE FROM Destination WHERE TargetOrg = 31");
            st.executeUpdate("DELETE FROM Org WHERE ID = 31");
        }
        dict("DELETE FROM Bnkseek WHERE NEWNUM = '044525000'");
    }

    /** Runs a statement on the dictionary database of config/dictdb.cfg. */
    static void dict(String sql) throws Exception {
        // The URL comes from the working folder's dictdb.cfg, whose jdbc:h2:./ prefix
        // CourierTestHome.dir() rewrote to an absolute path. This connection therefore reaches the
        // same files as the client.
        java.util.Properties cfg = new java.util.Properties();
        try (java.io.Reader in = new java.io.FileReader(new java.io.File(CourierTestHome.dir(), "config/dictdb.cfg"),
                java.nio.charset.StandardCharsets.UTF_8)) {
            cfg.load(in);
        }
        try (java.sql.Connection con = java.sql.DriverManager.getConnection(cfg.getProperty("Database.DataURL"), "sa", "");
                java.sql.Statement st = con.createStatement()) {
            st.executeUpdate(sql);
        }
    }

    @Test
    void dictionariesGoToTheCorrespondentAsAnUpgradeDocument() throws Exception {
        DocumentJobsTest.run(new BackupHandler(DocumentJobsTest.frame));
        Dialog dlg = waitDialog(d -> d instanceof BackupParamDlg, "dictionary backup");
        onEdt(() -> {
            JTable tables = findAll(dlg, JTable.class).get(0);
            for (int row = 0; row < tables.getRowCount(); row++) {
                // Column 1 of the first table is the export flag, and setting it on every row
                // chooses all dictionaries.
                tables.setValueAt(Boolean.TRUE, row, 1); // "выгружать"
            }
            SubSetPanel<?> destinations = findAll(dlg, SubSetPanel.class).get(0);
            JList<?> available = findAll(destinations, JList.class).get(0);
            // If several entries match, the last one stays selected; if none matches, nothing is
            // selected and Добавить moves nothing.
            for (int i = 0; i < available.getModel().getSize(); i++) {
                if (available.getModel().getElementAt(i).toString().contains("Абонент справочников")) {
                    available.setSelectedIndex(i);
                }
            }
        });
        click(findAll(dlg, SubSetPanel.class).get(0), "Добавить");
        click(dlg, "OK");

        String docs = "SELECT Doc.ID FROM Doc INNER JOIN DocType ON DocType.ID = Doc.DocType"
                + " INNER JOIN Destination ON Destination.Doc = Doc.ID WHERE DocType.SystemName = 'UPGRADEDICT' AND Destination.TargetOrg = 31";
        // The document only appears after the dialog's OK has been processed, so the query is
        // polled until it returns a row.
        DocumentJobsTest.waitShowing(() -> !CourierTestHome.rows(docs).isEmpty(), "upgrade document for the correspondent");
        // If several upgrade documents reach Org 31, the first row returned is the one checked.
        Object id = CourierTestHome.rows(docs).get(0).get(0);
        assertFalse(CourierTestHome.rows("SELECT ID FROM Attach WHERE Doc = ?", id).isEmpty(), "upgrade.xml attached");
    }
}
