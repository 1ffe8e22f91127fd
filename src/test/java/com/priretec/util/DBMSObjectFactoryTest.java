/*
 * Checks DBMSObject persistence in two styles. TestItem is registered by annotation without a
 * cache and used through the DBMSObjectFactory singleton. LegacyItem is registered by
 * registerQueryPrefix with a cache and used through static methods that rely on
 * DBMSObject.setDBMS. Both map to the same TestItem table. Saving draws IDs from the TestItemID
 * counter, a second save updates the row, and lists can be filtered by a named query.
 */
package com.priretec.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** F8-02: stored objects saved, read, listed and deleted by their registry items. */
class DBMSObjectFactoryTest {
    @TempDir
    File dir;
    DBMS dbms;
    /**
     * The factory is a process-wide singleton, so its registry and cache outlive a single test.
     */
    DBMSObjectFactory factory = DBMSObjectFactory.getInstance();

    @BeforeEach
    void open() throws Exception {
        dbms = H2Support.open(dir);
    }

    @AfterEach
    void close() throws Exception {
        // Clears the static DBMS that the legacy tests set, so no later test reaches a closed
        // connection through it.
        DBMSObject.setDBMS(null);
        dbms.closeConnection();
    }

    @Test
    void saveReadListDelete() throws Exception {
        TestItem a = new TestItem();
        a.name = "first";
        a.amount = 10;
        a.active = true;
        a.notStored = "x";
        factory.save(dbms, a);
        assertTrue(a.isExist());
        assertEquals(1, a.getDBID(), "id drawn from counter TestItemID");

        TestItem b = new TestItem();
        b.name = "second";
        factory.save(dbms, b);
        // The second save draws the next value, 2, from the same counter.
        assertEquals(2, b.getDBID());

        a.amount = 11;
        factory.save(dbms, a);

        TestItem read = factory.getDBMSObject(dbms, TestItem.class, a.getDBID());
        // TestItem is registered with useCache = false, so each read builds a new instance.
        assertNotSame(a, read);
        assertEquals("first", read.name);
        assertEquals(11, read.amount);
        assertTrue(read.active);
        assertNull(read.notStored);

        List<TestItem> all = factory.getDBMSObjectList(dbms, TestItem.class);
        assertEquals(2, all.size());
        // The named query ByActive takes TRUE as its parameter. Object b kept the default false,
        // so only "first" matches.
        List<TestItem> active = factory.getDBMSObjectList(dbms, TestItem.class, "ByActive", Boolean.TRUE);
        assertEquals(1, active.size());
        assertEquals("first", active.get(0).name);

        factory.delete(dbms, read);
        // After deletion a lookup by ID throws EDBObjectNotFound rather than returning null.
        assertThrows(EDBObjectNotFound.class, () -> factory.getDBMSObject(dbms, TestItem.class, a.getDBID()));
        assertEquals(1, factory.getDBMSObjectList(dbms, TestItem.class).size());
    }

    @Test
    void unregisteredClassIsRejected() {
        // DBMSObject itself has no registration, and the error message must name the class.
        EDBException ex = assertThrows(EDBException.class, () -> factory.getRegItem(DBMSObject.class));
        assertTrue(ex.getMessage().contains(DBMSObject.class.getName()), ex.getMessage());
    }

    @Test
    void legacyStaticApiUsesRegisteredPrefixAndLoadHook() throws Exception {
        // The static legacy methods have no DBMS argument, so they use the one set here.
        DBMSObject.setDBMS(dbms);
        LegacyItem item = new LegacyItem();
        item.name = "old style";
        item.amount = 5;
        item.save();
        int id = item.getDBID();
        assertTrue(id > 0);

        // Clearing the cache forces get to read from the database, so the load hook runs exactly
        // once (loads == 1).
        factory.clearCache();
        LegacyItem read = LegacyItem.get(id);
        assertEquals("old style", read.name);
        assertEquals(5, read.amount);
        assertEquals(1, read.loads, "loaded through the object's load method");
        // LegacyItem registered with caching on, so a second get returns the same instance without
        // another load.
        assertSame(read, LegacyItem.get(id), "cached");
        assertEquals(1, LegacyItem.list().size());

        read.delete();
        assertEquals(0, LegacyItem.list().size());
    }

    @Test
    void deletedCachedObjectIsNotFound() throws Exception {
        DBMSObject.setDBMS(dbms);
        LegacyItem item = new LegacyItem();
        item.name = "deleted";
        item.save();
        item.delete();
        // Even though the deleted object was cached, get must not return it.
        assertThrows(EDBObjectNotFound.class, () -> LegacyItem.get(item.getDBID()));
    }
}
