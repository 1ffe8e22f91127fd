/*
 * Checks DBMS over H2, configured only by Database.* keys. The first test covers named queries
 * from an included set and the Setup.* queries run on connect. It also covers SQL.Replace rules
 * that rewrite prepared SQL, and blob writes and reads through the adapter with a payload of more
 * than 64 KB. The second test shows that a nested rollback discards the outer transaction's insert
 * even though the outer level commits.
 */
package com.priretec.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.MissingResourceException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** F8-01: DBMS over H2 configured by Database.* keys. */
class DBMSTest {
    @TempDir
    File dir;
    DBMS dbms;

    @AfterEach
    void close() throws Exception {
        if (dbms != null) {
            dbms.closeConnection();
        }
    }

    @Test
    void namedQueriesSetupReplaceAndBlob() throws Exception {
        // Installs an empty default config before the DBMS is built, instead of whatever an
        // earlier test left there.
        ConfigFactory.setDefaultConfig(new ConfigProp());
        ConfigProp cfg = H2Support.dbConfig(dir);
        // MessageFormat pattern: a literal quote is written twice
        cfg.setProperty("Database.SQL.Replace1", "{0}''old''{1} => {0}''new''{1}");
        dbms = new DBMS(cfg);
        dbms.openConnection();
        H2Support.runScript(dbms, "com/priretec/util/sql/schema.sql");
        H2Support.runScript(dbms, "base/test-tables.sql");

        assertEquals("SELECT CurrentValue FROM Counter WHERE Name = ?", dbms.getQuery("Counter.get"),
                "query from the included base set");
        // An unknown query name throws MissingResourceException rather than returning null.
        assertThrows(MissingResourceException.class, () -> dbms.getQuery("No.such"));

        // Setup.* queries run on every new connection
        assertEquals("42", singleString(dbms.getStatement("Test.marker")));
        // SQL.Replace rules rewrite prepared SQL
        assertEquals("new", singleString(dbms.getStatement("Test.replaced")));

        // 70000 bytes, above 65535. (byte) i repeats 0..127, -128..-1, so every byte value
        // appears.
        byte[] data = new byte[70000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        PreparedStatement put = dbms.getStatement("Blob.put");
        // The byte array goes through the DBMS (and so the configured adapter) rather than
        // straight to setBytes.
        dbms.setByteArray(put, 1, data);
        put.setInt(2, 1);
        put.executeUpdate();
        // Recycle hands the named statement back to the DBMS instead of closing it.
        dbms.recycle(put);
        data[0] = 99; // rewritten through the adapter
        PreparedStatement write = dbms.getStatement("Blob.write");
        // Blob.write replaces the content from a stream, so the reads below must see data[0] ==
        // 99, not 0.
        dbms.setBlobContent(write, 1, new java.io.ByteArrayInputStream(data));
        dbms.recycle(write);

        PreparedStatement get = dbms.getStatement("Blob.get");
        get.setInt(1, 1);
        ResultSet rs = get.executeQuery();
        assertTrue(rs.next());
        // Both read paths, the byte array and the stream, must return the rewritten 70000 bytes.
        assertArrayEquals(data, dbms.getByteArray(rs, 1));
        InputStream is = dbms.getBlobContent(rs, 1);
        assertArrayEquals(data, is.readAllBytes());
        rs.close();
        dbms.recycle(get);

        assertTrue(dbms.isTableExist("Counter"));
    }

    @Test
    void nestedTransactionRollsBackWhenInnerFails() throws Exception {
        // Open creates the Defaults table, which starts without an 'a' row.
        dbms = H2Support.open(dir);
        dbms.openTransaction();
        try {
            dbms.executeUpdateQuery("INSERT INTO Defaults (Name, Content) VALUES ('a', '1')");
            dbms.openTransaction();
            try {
                dbms.rollbackTransaction();
            } finally {
                dbms.closeTransaction();
            }
            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
        assertEquals("none", DBDefaults.getValue(dbms, "a", "none"));
    }

    /**
     * Closes the statement in finally, so it is released even when an assertion fails.
     */
    private static String singleString(PreparedStatement stmt) throws Exception {
        try {
            ResultSet rs = stmt.executeQuery();
            assertTrue(rs.next());
            return rs.getString(1);
        } finally {
            stmt.close();
        }
    }
}
