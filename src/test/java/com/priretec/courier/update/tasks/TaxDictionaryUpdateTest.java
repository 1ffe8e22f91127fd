/*
 * Each test gets its own H2 database, loaded with the courier and mns schemas and registered as
 * the system DBMS. The test then writes an upgrade.xml containing the task elements, runs it
 * through RUpdateJ, and reads the tables back as space-joined rows. setUp and tearDown bracket
 * every test, so the static system DBMS is registered only while its connection is open.
 */
package com.priretec.courier.update.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.openapi.rupdatej.RUpdateJ;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.H2Support;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tax dictionaries are replaced from a CODE=NAME file by the update tasks named in
 * home/Config/updatetasks.properties, run from an upgrade.xml with the system database open.
 */
class TaxDictionaryUpdateTest {
    @TempDir
    File dir;

    private DBMS dbms;

    @BeforeEach
    void setUp() throws Exception {
        ConfigProp db = H2Support.dbConfig(dir);
        dbms = new DBMS(db);
        dbms.openConnection();
        H2Support.runScript(dbms, "com/priretec/courier/sql/schema.sql");
        H2Support.runScript(dbms, "com/priretec/mns/sql/schema.sql");
        // The test hands the tasks no connection, so they can reach this database only through the
        // static registration.
        DBMS.setSystemDBMS(dbms);
    }

    @AfterEach
    void tearDown() throws Exception {
        // The registration is cleared before the connection closes, so a later lookup cannot get a
        // closed DBMS.
        DBMS.setSystemDBMS(null);
        dbms.closeConnection();
    }

    @Test
    void dictionariesReplacedFromCodeNameFiles() throws Exception {
        // ID 1 already holds code 000 here; after the run, ID 1 holds a new code, which shows the
        // dictionary is replaced rather than appended to.
        dbms.executeUpdateQuery("INSERT INTO qref_kbk (ID, CODE, NAME) VALUES (1, '000', 'старый')");
        // The first line's spaces are dropped from the stored code (182 1 01 02010 01 1000 110
        // becomes 18210102010011000110). The blank line, the line without '=' and the line with
        // two '=' signs all leave no row. The kept lines get IDs 1 and 2 in file order.
        write("kbk.txt", "182 1 01 02010 01 1000 110=НДФЛ с доходов\n\nплохая строка\n18210102020011000110=НДФЛ = прочее\n"
                + "18210301000011000110=НДС на товары\n");
        write("fns.txt", "7701=ИФНС России № 1 по г. Москве\n7702=ИФНС России № 2 по г. Москве\n");

        // Both tasks sit in one target and run in order, KBK first and then FNS.
        String log = run("<UpdateSprKBK src=\"" + path("kbk.txt") + "\"/><UpdateSprFNS src=\"" + path("fns.txt") + "\"/>");

        // The run log is the failure message, so a failed load shows what the tasks reported.
        assertEquals(List.of("1 18210102010011000110 НДФЛ с доходов", "2 18210301000011000110 НДС на товары"),
                rows("SELECT ID, CODE, NAME FROM qref_kbk ORDER BY ID"), log);
        assertEquals(List.of("1 7701 ИФНС России № 1 по г. Москве", "2 7702 ИФНС России № 2 по г. Москве"),
                rows("SELECT ID, CODE, NAME FROM qref_nalorg ORDER BY ID"));
        // Counters has exactly one row: qref_nalorg with last ID 2, matching the two tax office
        // rows.
        assertEquals(List.of("qref_nalorg 2"), rows("SELECT Name, LastID FROM Counters"));
    }

    @Test
    void missingFileLeavesDictionary() throws Exception {
        dbms.executeUpdateQuery("INSERT INTO qref_kbk (ID, CODE, NAME) VALUES (1, '000', 'старый')");

        // The named file is never written, so the task finds nothing to load.
        String log = run("<UpdateSprKBK src=\"" + path("нет.txt") + "\"/>");

        // The task reports the missing file in the log, and the old row 1 000 remains.
        assertTrue(log.contains("Не найден файл с обновлением справочника КБК"), log);
        assertEquals(List.of("1 000 старый"), rows("SELECT ID, CODE, NAME FROM qref_kbk"));
    }

    private String run(String tasks) throws Exception {
        // The tasks sit in a single target named all, which is also the default, so execute runs
        // them.
        Files.writeString(new File(dir, "upgrade.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<upgrade name=\"t\" default=\"all\"><target name=\"all\">" + tasks + "</target></upgrade>");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        RUpdateJ rupdatej = new RUpdateJ();
        rupdatej.setUpdateFile(new File(dir, "upgrade.xml"));
        // The task list comes from the project's home folder, located through the basedir system
        // property or the working directory when that property is unset.
        rupdatej.setAdditionalTasks(new File(System.getProperty("basedir", "."), "home/Config/updatetasks.properties")
                .getAbsolutePath());
        rupdatej.setLoggerStream(new PrintStream(log, true, "UTF-8"));
        // Backups go into the temp folder, so nothing a task saves lands outside it.
        rupdatej.setProperty("backup.dir", new File(dir, "backup").getPath());
        try {
            rupdatej.execute();
        } catch (Exception e) {
            log.write(String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
        return log.toString("UTF-8");
    }

    private void write(String name, String text) throws Exception {
        // The dictionary files are written in Windows-1251, so the Cyrillic names match the
        // assertions only if the tasks read that encoding.
        Files.writeString(new File(dir, name).toPath(), text, Charset.forName("Windows-1251"));
    }

    private String path(String name) {
        // Backslashes become forward slashes, so the src attribute holds the same form of path on
        // every platform.
        return new File(dir, name).getPath().replace('\\', '/');
    }

    private List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Statement st = dbms.getStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                // Columns are joined by single spaces, so a row reads like 2 7702 followed by the
                // name; each value is read with getString.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(i > 1 ? " " : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
