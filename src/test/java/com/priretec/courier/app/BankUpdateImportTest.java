/*
 * Builds an ARJ-packed .spr bank update with the external arj command in a fresh temp folder. It
 * then runs the bank update import system on a background thread and answers its file chooser from
 * the test thread. Finally it checks the UPGRADEDICT document and the bank dictionary the import
 * changed. New documents are found as the difference from a snapshot taken before the import, and
 * they and the test's banks are deleted in finally. The second test reruns the first with
 * java.io.tmpdir pointing at a folder whose name contains a space.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.exchange.ImportSystem;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The bank update import of exchange/imports.xml reads the chosen .spr archive (unpacked by the
 * command of Config/spr.xml) into an UPGRADEDICT document with its number, date and the replicate
 * attachment, and applies it: the deleted bank leaves the bank dictionary, the added one enters it.
 */
class BankUpdateImportTest {
    /**
     * JUnit creates a new folder for each test; it holds the text file and the archive.
     */
    @TempDir
    File dir;

    @Test
    void sprUpdateIsSavedAndApplied() throws Exception {
        CourierTestHome.start();
        // Seeds the bank that the update's delete record removes.
        DictBackupTest.dict("INSERT INTO Bnkseek (NEWNUM, NAMEP, PZN) VALUES ('049720001', 'Старый банк', 0)");
        // one delete record and one insert record, nine lines each, in the code page of the bank's files
        String text = String.join("\r\n", "1", "049720001", "", "", "", "", "", "", "", "",
                "1", "049720002", "Новый банк ", "г. Тестов", "30101810000000009720", "1", "", "2", "049720000", "", "");
        File spr = new File(dir, "upd9720.spr");
        // The text is written in the Cp866 code page before packing.
        Files.write(new File(dir, "newchngs.txt").toPath(), text.getBytes(Charset.forName("Cp866")));
        // The arj process must exit with 0. Its output is discarded so that a full pipe cannot
        // block it.
        assertEquals(0, new ProcessBuilder("arj", "a", "-y", "-e", spr.getName(), "newchngs.txt").directory(dir)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
        String upgrades = "SELECT Doc.ID FROM Doc INNER JOIN DocType ON DocType.ID = Doc.DocType WHERE DocType.SystemName = 'UPGRADEDICT'";
        // Snapshot of the existing update documents; only IDs absent from it count as created by
        // this import.
        List<List<Object>> before = CourierTestHome.rows(upgrades);
        List<List<Object>> docs = new ArrayList<>();
        try {
            ImportSystem system = ImportSystem.getImportSystem("Обновления справочника банков");
            // The import runs on another thread because it opens a dialog and waits for the file
            // choice. Checked exceptions are wrapped to fit supplyAsync.
            CompletableFuture<Integer> run = CompletableFuture.supplyAsync(() -> {
                try {
                    return system.importDoc(new NullProgressIndicator());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // Waits for a dialog that contains a file chooser, then selects the archive and
            // approves it on the event thread.
            java.awt.Dialog dialog = waitDialog(d -> !findAll(d, JFileChooser.class).isEmpty(), "file dialog");
            onEdt(() -> {
                JFileChooser chooser = findAll(dialog, JFileChooser.class).get(0);
                chooser.setSelectedFiles(new File[] {spr});
                chooser.approveSelection();
            });
            // The import must return 1 within 60 seconds; an exception thrown inside it surfaces
            // here.
            assertEquals(1, run.get(60, TimeUnit.SECONDS));

            docs.addAll(CourierTestHome.rows(upgrades));
            docs.removeAll(before);
            assertEquals(1, docs.size());
            Object id = docs.get(0).get(0);
            // Both the ND and DD fields must be present with non-empty values.
            assertEquals(2, CourierTestHome.rows("SELECT Name FROM DocField WHERE Doc = ? AND Name IN ('ND', 'DD')"
                    + " AND ValueData <> ''", id).size());
            assertEquals(1, CourierTestHome.rows("SELECT ID FROM Attach WHERE Doc = ?", id).size());
            // Only the inserted bank remains in the 04972000 range; the seeded bank was deleted by
            // the update.
            assertEquals(Arrays.asList("049720002 Новый банк г. Тестов"), banks());
        } finally {
            // Recomputed in finally so documents created before a failed assertion are removed as
            // well.
            docs.addAll(CourierTestHome.rows(upgrades));
            docs.removeAll(before);
            for (List<Object> doc : docs) {
                sql("DELETE FROM Doc WHERE ID = " + doc.get(0));
            }
            DictBackupTest.dict("DELETE FROM Bnkseek WHERE NEWNUM LIKE '04972000%'");
        }
    }

    /** The test's banks in the dictionary database of config/dictdb.cfg: BIC and name */
    private static List<String> banks() throws Exception {
        Properties cfg = new Properties();
        // The dictionary database's URL comes from config/dictdb.cfg in the test home, read as
        // UTF-8.
        try (Reader in = new FileReader(new File(CourierTestHome.dir(), "config/dictdb.cfg"), StandardCharsets.UTF_8)) {
            cfg.load(in);
        }
        List<String> banks = new ArrayList<>();
        try (Connection con = DriverManager.getConnection(cfg.getProperty("Database.DataURL"), "sa", "");
                ResultSet rs = con.createStatement().executeQuery(
                        "SELECT NEWNUM, NAMEP FROM Bnkseek WHERE NEWNUM LIKE '04972000%' ORDER BY NEWNUM")) {
            while (rs.next()) {
                banks.add(rs.getString(1) + " " + rs.getString(2));
            }
        }
        return banks;
    }

    @Test
    void sprUpdateUnpacksIntoATempFolderWithSpaces() throws Exception {
        File tmp = new File(dir, "temp folder");
        assertTrue(tmp.mkdir());
        String old = System.getProperty("java.io.tmpdir");
        // Changed only for the rerun of the first test and restored in finally, even if that test
        // fails.
        System.setProperty("java.io.tmpdir", tmp.getPath());
        try {
            sprUpdateIsSavedAndApplied();
        } finally {
            System.setProperty("java.io.tmpdir", old);
        }
    }
}
