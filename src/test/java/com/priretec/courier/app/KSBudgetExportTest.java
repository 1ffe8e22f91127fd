/*
 * Runs the Закупки → Экспорт в бюджетную систему menu end to end. The test copies the shipped
 * exchange settings into the working folder and writes a tables.xml that names one export table.
 * It then seeds the output table, its sync row, two register archive rows and a model with
 * TYPE_BUDGET KS, fills the export dialog, and waits until the register row is stamped. Next it
 * unpacks the named archive with the external arj program and reads the DBF inside it. The finally
 * block deletes the seeded rows and drops the table, even after a failure.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFReader;
import com.priretec.ui.field.DateField;

import java.awt.Dialog;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * With the model setting TYPE_BUDGET KS, Закупки → Экспорт в бюджетную систему runs the treasury export of the shipped
 * budget/ks/ksexchange.properties (in the working folder, with the treasury exchange's database ks/database.properties): the
 * table T_KS_OUT_ that the preparation program export.exec would fill goes, under its name from T_KS_OUT_SYNC, into a DBF of
 * ks/db (the DBF database's stand-in), which arj packs into ks/out/<time>.arj; the register archive rows get its name.
 */
class KSBudgetExportTest {

    @BeforeAll
    static void start() throws Exception {
        RuleJobsTest.start();
    }

    @Test
    void menuExportWritesTheTreasuryArchiveAndStampsTheRegisterArchive() throws Exception {
        // basedir, when set, gives the project folder the shipped files are read from under home;
        // the copies go to the same relative paths under the current working folder.
        File base = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
        for (String name : new String[] {"budget/ks/ksexchange.properties", "ks/database.properties"}) {
            File file = new File(name);
            file.getParentFile().mkdirs();
            Files.copy(new File(base, "home/" + name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // CONTRACT is the only export table listed. The seeded T_KS_OUT_SYNC row gives it the name
        // KONTR, which is why the archive is expected to contain KONTR.DBF.
        Files.writeString(new File("ks/tables.xml").toPath(), "<tables><import sync=\"SYNC\"/><export sync=\"SYNC\">"
                + "<table name=\"CONTRACT\"/></export></tables>");
        File out = new File("ks/out");
        // Old archives are deleted so the output folder holds only this run's archive; when the
        // folder does not exist yet, an empty array is used in place of listFiles.
        for (File old : out.exists() ? out.listFiles() : new File[0]) {
            old.delete();
        }
        // what export.exec would leave in the program's database
        sql("CREATE TABLE T_KS_OUT_CONTRACT (RNK VARCHAR(64), SUMMA DECIMAL(18,2), DATECON DATE)",
                "INSERT INTO T_KS_OUT_CONTRACT VALUES ('0101-000015', 1200.50, DATE '2026-03-10')",
                "INSERT INTO T_KS_OUT_SYNC (SPR, CURSOR) VALUES ('CONTRACT', 'KONTR')",
                "INSERT INTO T_QREF_RNK_ARCH (RNK, PACKAGE) VALUES ('0101-000015', NULL), ('0101-000009', 'old.arj')",
                "INSERT INTO qref_model (ID, NAME) VALUES (9870, 'Модель 9870')",
                "INSERT INTO qref_modelsettings (MODEL, NAME, SETTING) VALUES (9870, 'TYPE_BUDGET', 'KS')");
        try {
            SwingUtilities.invokeLater(PensionMenuTest.item(CourierTestHome.start(), "Закупки", "Экспорт в бюджетную систему")::doClick);
            Dialog dlg = waitDialog(d -> "Экспорт в бюджетную систему".equals(d.getTitle()), "export parameters");
            onEdt(() -> {
                findAll(dlg, JRadioButton.class).get(0).setSelected(true);
                List<DateField> period = findAll(dlg, DateField.class);
                // GregorianCalendar months count from zero, so 2 selects the third month; the
                // period runs from its first day to its 31st and so encloses the seeded contract
                // date.
                period.get(0).setDate(new GregorianCalendar(2026, 2, 1).getTime());
                period.get(1).setDate(new GregorianCalendar(2026, 2, 31).getTime());
            });
            click(dlg, "OK");
            // The export finishes off the test thread, so the test polls until the seeded row with
            // a null package receives a name; sql1 returns "" for that null.
            waitFor(() -> !sql1("SELECT PACKAGE FROM T_QREF_RNK_ARCH WHERE RNK = '0101-000015'").isEmpty(), "stamped archive rows");
            String name = sql1("SELECT PACKAGE FROM T_QREF_RNK_ARCH WHERE RNK = '0101-000015'");
            // The archive name must be exactly fourteen digits followed by .arj, and the row that
            // already held old.arj must keep that value.
            assertTrue(name.matches("\\d{14}\\.arj"), name);
            assertEquals("old.arj", sql1("SELECT PACKAGE FROM T_QREF_RNK_ARCH WHERE RNK = '0101-000009'"));
            // The DBF working folder ks/db must be empty once the archive has been packed.
            assertEquals(0, new File("ks/db").list().length);

            File unpacked = Files.createTempDirectory("arj").toFile();
            // arj's x command extracts with -y, which answers yes to every prompt, and the
            // trailing slash makes the target a directory. Standard error is merged so that a
            // non-zero exit reports the whole log.
            Process arj = new ProcessBuilder("arj", "x", "-y", new File(out, name).getAbsolutePath(), unpacked.getPath() + "/")
                    .redirectErrorStream(true).start();
            String log = new String(arj.getInputStream().readAllBytes());
            assertEquals(0, arj.waitFor(), log);
            // The DBF text is decoded as Cp866. Field 0 must be RNK and field 2 a DATE column. The
            // single record must match the seeded row, with the decimal read back as the string
            // 1200.50, and no second record may follow.
            try (DBFReader dbf = new DBFReader(new FileInputStream(new File(unpacked, "KONTR.DBF")), Charset.forName("Cp866"))) {
                assertEquals("RNK", dbf.getField(0).getName());
                assertEquals(DBFDataType.DATE, dbf.getField(2).getType());
                Object[] row = dbf.nextRecord();
                assertEquals(List.of("0101-000015", "1200.50", new GregorianCalendar(2026, 2, 10).getTime()),
                        List.of(row[0], row[1], row[2]));
                assertNull(dbf.nextRecord());
            }
        } finally {
            sql("DELETE FROM qref_modelsettings WHERE MODEL = 9870", "DELETE FROM qref_model WHERE ID = 9870",
                    "DROP TABLE T_KS_OUT_CONTRACT", "DELETE FROM T_KS_OUT_SYNC", "DELETE FROM T_QREF_RNK_ARCH");
        }
    }

    private static String sql1(String query) throws Exception {
        List<List<Object>> rows = CourierTestHome.rows(query);
        // Returns "" both for no rows and for a null first column, so the wait above treats a
        // missing row and an unstamped row alike.
        return rows.isEmpty() || rows.get(0).get(0) == null ? "" : rows.get(0).get(0).toString();
    }
}
