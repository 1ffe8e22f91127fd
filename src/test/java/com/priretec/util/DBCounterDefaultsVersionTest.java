/*
 * Checks three helpers over one H2 database that H2Support.open recreates for each test. Named
 * counters are kept in the database, so a factory and a fresh DBCounter share the same sequence,
 * and a counter can be reset from a table's highest ID. Defaults are read with a fallback and
 * written by insert-or-update. DBVersion compares the stored structure version of a named part
 * with the expected one.
 */
package com.priretec.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** F8-03: counters, defaults and the schema version. */
class DBCounterDefaultsVersionTest {
    @TempDir
    File dir;
    DBMS dbms;

    @BeforeEach
    void open() throws Exception {
        // Each test gets a new temp directory, so counters, defaults and versions start from the
        // scripts' initial rows.
        dbms = H2Support.open(dir);
    }

    @AfterEach
    void close() throws Exception {
        dbms.closeConnection();
    }

    @Test
    void countersCountAndReset() throws Exception {
        DBCounterFactory counters = DBCounterFactory.getInstance();
        assertEquals(1, counters.getNextValue(dbms, "SessionID"));
        assertEquals(2, counters.getNextValue(dbms, "SessionID"));
        // Each counter name has its own sequence, so a new name starts at 1.
        assertEquals(1, counters.getNextValue(dbms, "Other"));

        DBCounter counter = new DBCounter();
        // A new DBCounter continues at 3 after the factory's 1 and 2, which shows the value lives
        // in the database and not in the object.
        assertEquals(3, counter.getNextValue(dbms, "SessionID"));
        // reset to the table's highest ID: empty table starts again at 1
        assertEquals(1, counter.resetCounterValue(dbms, "TestItemID", "TestItem"));
        PreparedStatement stmt = dbms.prepareStatement("INSERT INTO TestItem (ID, Name) VALUES (?, ?)");
        stmt.setInt(1, 7);
        stmt.setString(2, "x");
        stmt.executeUpdate();
        stmt.close();
        assertEquals(8, counter.resetCounterValue(dbms, "TestItemID", "TestItem"));
        assertEquals(9, counters.getNextValue(dbms, "TestItemID"));
    }

    @Test
    void defaultsAddAndUpdate() throws Exception {
        // No row exists yet, so the given default comes back.
        assertEquals("def", DBDefaults.getValue(dbms, "Org.Name", "def"));
        DBDefaults.setValue(dbms, "Org.Name", "first");
        assertEquals("first", DBDefaults.getValue(dbms, "Org.Name", "def"));
        // A second setValue on the same name must update the existing row rather than fail or add
        // a duplicate.
        DBDefaults.setValue(dbms, "Org.Name", "second");
        assertEquals("second", DBDefaults.getValue(dbms, "Org.Name", "def"));
    }

    @Test
    void versionComparesMajorAndDatabaseId() throws Exception {
        DBVersion version = new DBVersion(dbms, "StructureVersion");
        assertTrue(version.isCompatible());
        // The version reads as part.major.minor. With the initial data it matches the expected
        // version, so isCompatible is true.
        assertEquals("Main.1.0", version.getDBVersion());
        assertEquals("Системная БД", version.getProjectName(dbms));

        // Only the major number is changed. A major mismatch makes the part incompatible, while
        // getExpectedVersion still reports "Main.1.0".
        dbms.executeUpdateQuery("UPDATE Versioning SET StructureMajor = 2");
        version = new DBVersion(dbms, "StructureVersion");
        assertFalse(version.isCompatible());
        assertEquals("Main.1.0", version.getExpectedVersion());
        // A part name with no Versioning row raises SQLException from the constructor.
        assertThrows(java.sql.SQLException.class, () -> new DBVersion(dbms, "NoSuchPart"));
    }
}
