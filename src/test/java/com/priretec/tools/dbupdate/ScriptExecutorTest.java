/*
 * Runs SQL script files through ScriptExecutor against an H2 file database in SQL Server mode,
 * then reads the results with plain JDBC. Every script begins with a CONNECT JDBC block built by
 * connect, with one key=value per line naming the driver, URL and user. The tests cover comments
 * and statements split over lines, parentheses inside connect values, rollback of work after the
 * last COMMIT when a statement fails, and rejection of scripts without a known CONNECT.
 */
package com.priretec.tools.dbupdate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptExecutorTest {

    @TempDir
    Path tmp;

    /**
     * Slashes replace backslashes so the file path forms a valid URL on Windows.
     */
    String url() {
        return "jdbc:h2:" + tmp.resolve("db").toAbsolutePath().toString().replace('\\', '/') + ";MODE=MSSQLServer";
    }

    String connect() {
        return "CONNECT JDBC(\nDriver=org.h2.Driver\nDataURL=" + url() + "\nProp.user=sa\n);\n";
    }

    /**
     * Ordered by ID so the list order matches insert order.
     */
    List<String> names() throws SQLException {
        List<String> result = new ArrayList<>();
        try (Connection con = DriverManager.getConnection(url(), "sa", "");
             ResultSet rs = con.createStatement().executeQuery("SELECT [Name] FROM Item ORDER BY ID")) {
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        }
        return result;
    }

    @Test
    void scriptFileRunsOnJdbcEngineNamedInConnect() throws Exception {
        File script = tmp.resolve("create.sql").toFile();
        // A comment line and a statement spanning two lines check how statements are split; ISNULL
        // relies on SQL Server mode.
        Files.writeString(script.toPath(), connect()
                + "-- таблица\n"
                + "CREATE TABLE Item (ID INT IDENTITY PRIMARY KEY,\n [Name] VARCHAR(50));\n"
                + "INSERT INTO Item ([Name]) VALUES (ISNULL(NULL, 'первый'));\n");

        new ScriptExecutor().runScript(script);

        assertEquals(List.of("первый"), names());
    }

    @Test
    void connectArgumentsMayHoldParentheses() throws Exception {
        // Turns the database name into "db (1)", putting parentheses inside the CONNECT( ... )
        // argument list.
        String url = url().replace("/db;", "/db (1);");
        Files.writeString(tmp.resolve("create.sql"), connect().replace(url(), url) + "CREATE TABLE Item (ID INT);\n");

        new ScriptExecutor().runScript(tmp.resolve("create.sql").toFile());

        // H2 names its file after the URL, so this file exists only if the whole value reached the
        // driver.
        assertTrue(Files.exists(tmp.resolve("db (1).mv.db")));
    }

    @Test
    void failingStatementUndoesOnlyWorkAfterLastCommit() throws Exception {
        Files.writeString(tmp.resolve("create.sql"), connect() + "CREATE TABLE Item (ID INT, [Name] VARCHAR(50));\n");
        // The String overload is used here; the first test uses the File one.
        new ScriptExecutor().runScript(tmp.resolve("create.sql").toString());

        Files.writeString(tmp.resolve("fill.sql"), connect()
                + "INSERT INTO Item VALUES (1, 'a');\nCOMMIT;\n"
                + "INSERT INTO Item VALUES (2, 'b');\nINSERT INTO NoSuchTable VALUES (3);\n");
        // Row 1 is committed; row 2 is pending when the insert into the missing table fails.
        assertThrows(SQLException.class, () -> new ScriptExecutor().runScript(tmp.resolve("fill.sql").toString()));

        // Only "a" remains: the failure rolled back row 2 and nothing before the COMMIT.
        assertEquals(List.of("a"), names());
    }

    @Test
    void scriptMustStartWithKnownConnect() throws Exception {
        Files.writeString(tmp.resolve("noconnect.sql"), "CREATE TABLE T (ID INT);\n");
        // Exact message text is checked, so changing it breaks this test.
        assertEquals("First statement should be CONNECT",
                assertThrows(Exception.class, () -> new ScriptExecutor().runScript(tmp.resolve("noconnect.sql").toString())).getMessage());

        // A known keyword with an engine name other than JDBC is rejected by its prefix message.
        Files.writeString(tmp.resolve("unknown.sql"), "CONNECT Oracle(x);\n");
        assertTrue(assertThrows(Exception.class, () -> new ScriptExecutor().runScript(tmp.resolve("unknown.sql").toString()))
                .getMessage().startsWith("Unknown engine type"));
    }
}
