/*
 * Runs the updater's Main as a separate Java process in a temporary working folder, then checks
 * what it left on disk. workingFolder writes every input Main reads: the config file that names
 * the log and the task file, a folder to copy, a SQL script and an upgrade.xml whose single target
 * copies, zips and runs that script on an H2 file database. One test checks the copied files, the
 * zip, the database row and the success line in the log; the other makes the SQL fail and expects
 * exit code 1 and the failure line.
 */
package com.priretec.rupdate.pd.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The update runner started as a program in a working folder holding RUpdateJ.cfg and upgrade.xml.
 */
class MainTest {

    @TempDir
    Path dir;

    /**
     * H2 file database inside the test folder; backslashes become slashes so Windows paths form a
     * valid URL. MSSQLServer mode accepts the bracketed [Name] column used in the scripts.
     */
    String url() {
        return "jdbc:h2:" + dir.resolve("db").toAbsolutePath().toString().replace('\\', '/') + ";MODE=MSSQLServer";
    }

    /**
     * Starts the same JVM with the test classpath and the working folder as current directory,
     * which is where Main looks for its files. Output and errors go to console.txt; a process
     * still running after 120 s fails the test.
     */
    int runMain() throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), Main.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("console.txt").toFile()).start();
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        return p.exitValue();
    }

    void workingFolder(String sql) throws Exception {
        // Logger.URL is relative, so update.log lands in the working folder; task.properties holds
        // only a comment, so no extra tasks are loaded.
        Files.writeString(dir.resolve("RUpdateJ.cfg"),
                "Logger.URL=update.log\nLogger.Detail=MSG_INFO\nTask.definition=task.properties\n");
        Files.writeString(dir.resolve("task.properties"), "# no additional tasks\n");
        Files.createDirectories(dir.resolve("files"));
        Files.writeString(dir.resolve("files/data.txt"), "data");
        // The CONNECT block takes its URL from ${db.url}, which upgrade.xml defines, so the script
        // and the test reach the same database.
        Files.writeString(dir.resolve("schema.sql"), "CONNECT JDBC(\nDriver=org.h2.Driver\nDataURL=${db.url}\nProp.user=sa\n);\n" + sql,
                StandardCharsets.UTF_8);
        Files.writeString(dir.resolve("upgrade.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<upgrade name=\"test\" default=\"main\">\n"
                + " <property name=\"db.url\" value=\"" + url() + "\"/>\n"
                + " <target name=\"main\">\n"
                + "  <copy src=\"files\" dest=\"copied\"/>\n"
                + "  <zip src=\"${basedir}/copied\" filename=\"copied.zip\"/>\n"
                + "  <sql filename=\"schema.sql\"/>\n"
                + " </target>\n"
                + "</upgrade>\n");
    }

    @Test
    void runsUpgradeScriptOfWorkingFolder() throws Exception {
        workingFolder("CREATE TABLE Version ([Name] VARCHAR(20), Version INT);\nINSERT INTO Version VALUES ('db', 1);\n");

        // Console output becomes the failure message, so a nonzero exit shows what Main printed.
        assertEquals(0, runMain(), Files.readString(dir.resolve("console.txt")));

        assertEquals("data", Files.readString(dir.resolve("copied/data.txt")));
        try (ZipFile zf = new ZipFile(dir.resolve("copied.zip").toFile())) {
            assertTrue(zf.getEntry("data.txt") != null);
        }
        // Reading the row back through a fresh connection shows the script's work was committed,
        // not just run.
        try (Connection con = DriverManager.getConnection(url(), "sa", "");
             ResultSet rs = con.createStatement().executeQuery("SELECT Version FROM Version WHERE [Name] = 'db'")) {
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
        String log = Files.readString(dir.resolve("update.log"));
        assertTrue(log.contains("Обновление успешно завершено."), log);
    }

    @Test
    void failingSqlEndsWithExitCodeOne() throws Exception {
        workingFolder("INSERT INTO NoSuchTable VALUES (1);\n");

        // An insert into a table that does not exist makes the SQL task fail, and the process
        // reports that as exit code 1.
        assertEquals(1, runMain());

        assertTrue(Files.readString(dir.resolve("update.log")).contains("Обновление завершено по ошибке."));
    }
}
