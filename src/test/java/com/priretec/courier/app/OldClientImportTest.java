/*
 * Builds an H2 database in the temporary folder with the old workplace's tables (organisation,
 * accounts, user list, keys, signatures), runs the named import on a background thread, and drives
 * its folder chooser and result message from the test thread. It then checks the rows the import
 * wrote to the main database and to the separate dictionary database. The three ID counters are
 * saved, set to 9720 for the run, and restored in the finally block, which also deletes every row
 * the import can add. The import must be started before the dialogs are awaited, because it is
 * what opens them.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.exchange.ImportSystem;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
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
 * The import "Данные прежней версии клиента" of exchange/imports.xml opens the database of the chosen
 * workplace folder (exchange/c4import.cfg) and takes over its correspondents with their accounts and keys.
 */
class OldClientImportTest {
    /**
     * An SQL IN list spliced into the counter queries below; it names the three counters the
     * import draws new IDs from.
     */
    private static final String COUNTERS = "('ExternalOrgID', 'CryptoKeyID', 'SignKeyID')";

    /**
     * JUnit gives each test a fresh folder and removes it afterwards; it is both the workplace
     * folder chosen in the dialog and the home of the H2 file "base".
     */
    @TempDir
    File dir;

    @Test
    void correspondentsAndKeysOfTheOldWorkplaceAreImported() throws Exception {
        CourierTestHome.start();
        // The connection is closed at the end of this block, before the import starts, so the
        // tables and rows are written to the file the import then opens.
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dir.getPath() + "/base", "sa", "");
                Statement st = con.createStatement()) {
            st.execute("CREATE TABLE ORG (ORG VARCHAR(10), NAME VARCHAR(100), INN VARCHAR(12), KPP VARCHAR(9), OKPO VARCHAR(10),"
                    + " NAME_V VARCHAR(100), PRED VARCHAR(100), BUH VARCHAR(100))");
            st.execute("CREATE TABLE LS01 (ORG VARCHAR(10), NLS VARCHAR(25), NAMLS VARCHAR(100))");
            st.execute("CREATE TABLE USERLIST (USER_NAME VARCHAR(20), NLS VARCHAR(25))");
            st.execute("CREATE TABLE USERNAME (\"KEY\" VARCHAR(20), SHORTNAME VARCHAR(20), FULLNAME VARCHAR(100))");
            st.execute("CREATE TABLE USERSIGN (\"KEY\" VARCHAR(20), USER_NAME VARCHAR(20), FULL_NAME VARCHAR(100), SIGN_NUMB INT, ONLY_ONE BOOLEAN)");
            st.execute("INSERT INTO ORG VALUES ('9720', 'Клиент 9720', '7709009720', '770901001', '', '', '', '')");
            // The account number is stored with a space on each side; the dictionary check below
            // expects it without them, so the import must trim it.
            st.execute("INSERT INTO LS01 VALUES ('9720', ' 40702810000000009720 ', 'Расчетный счет 9720')");
            st.execute("INSERT INTO USERLIST VALUES ('C4_9720', '40702810000000009720')");
            // Two keys, but only C4_9720 appears in USERLIST; both are expected to be imported
            // (count 2), while only K9720 is linked to the correspondent.
            st.execute("INSERT INTO USERNAME VALUES ('K9721', 'C4_9721', 'Ключ клиента 9721'), ('K9720', 'C4_9720', 'Ключ клиента 9720')");
            // SIGN_NUMB 1 with ONLY_ONE false is expected to become sign level 1, the first
            // signature, as asserted below.
            st.execute("INSERT INTO USERSIGN VALUES ('S9720', 'C4_9720', 'Подпись клиента 9720', 1, FALSE)");
        }
        // the sign levels the import gives the keys (first, second, only signature): set up by the administrator
        sql("INSERT INTO SignLevel (ID, Name) VALUES (1, 'Первая подпись'), (2, 'Вторая подпись'), (4, 'Единственная подпись')");
        // the new correspondent and keys take IDs of this test's range, none that another test gives its rows (the
        // program keeps read objects by ID)
        List<List<Object>> counters = rows("SELECT Name, CurrentValue FROM Counter WHERE Name IN " + COUNTERS);
        // Deleting before inserting sets each counter to 9720 whether or not it existed.
        sql("DELETE FROM Counter WHERE Name IN " + COUNTERS, "INSERT INTO Counter (Name, CurrentValue) VALUES ('ExternalOrgID', 9720),"
                + " ('CryptoKeyID', 9720), ('SignKeyID', 9720)");
        try {
            ImportSystem system = ImportSystem.getImportSystem("Данные прежней версии клиента");
            // importDoc runs off the test thread because it blocks on its dialogs; checked
            // exceptions are wrapped so they come back out of run.get as an ExecutionException.
            CompletableFuture<Integer> run = CompletableFuture.supplyAsync(() -> {
                try {
                    return system.importDoc(new NullProgressIndicator());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            java.awt.Dialog dialog = waitDialog(d -> !findAll(d, JFileChooser.class).isEmpty(), "folder dialog");
            // Swing components are touched only on the event thread; approveSelection closes the
            // chooser with dir as the selected folder.
            onEdt(() -> {
                JFileChooser chooser = findAll(dialog, JFileChooser.class).get(0);
                chooser.setSelectedFile(dir);
                chooser.approveSelection();
            });
            // The result message is answered before run.get, so the test does not wait on a worker
            // that is itself waiting for that message to close.
            String text = answerOptionPane("Импортированно");
            // The timeout turns a hung import into a failed test instead of a stuck build.
            assertEquals(0, run.get(60, TimeUnit.SECONDS));
            // The counts trace the seed data: 1 ORG row, 2 USERNAME rows, 1 USERSIGN row; the full
            // text is the failure message.
            assertTrue(text.contains("Корреспондентов: 1\nКлючей шифрования: 2\nКлючей подписи: 1") && !text.contains("ошибки"), text);

            // The correspondent takes the user name from USERLIST as its system name, not the ORG
            // code 9720; IsLocal 0 marks it as a correspondent.
            List<List<Object>> org = rows("SELECT ID FROM Org WHERE SystemName = 'C4_9720' AND Name = 'Клиент 9720' AND IsLocal = 0");
            assertEquals(1, org.size());
            // each user's key under its own key id
            assertEquals(Arrays.asList(Arrays.asList("Ключ клиента 9721", "C4_9721"), Arrays.asList("Ключ клиента 9720", "C4_9720")),
                    rows("SELECT Name, SystemName FROM CryptoKey WHERE PublicKeyRef IN ('K9721', 'K9720') ORDER BY PublicKeyRef DESC"));
            // the correspondent gets the key of its own user
            assertEquals(Arrays.asList(Arrays.asList("K9720")), rows("SELECT CryptoKey.PublicKeyRef FROM CryptoKey"
                    + " INNER JOIN OrgCryptoKeys ON OrgCryptoKeys.CryptoKey = CryptoKey.ID WHERE OrgCryptoKeys.Org = ?", org.get(0).get(0)));
            // the signature key is the first signature of the correspondent
            assertEquals(Arrays.asList(Arrays.asList("Подпись клиента 9720", "S9720", 1)), rows("SELECT SignKey.Name, SignKey.PublicKeyRef, SignKeyLevel.SignLevel"
                    + " FROM SignKey INNER JOIN SignKeyLevel ON SignKeyLevel.SignKey = SignKey.ID WHERE SignKeyLevel.Org = ?", org.get(0).get(0)));
            // dict reads the dictionary database, where the INN and KPP of the ORG row are
            // expected.
            assertEquals(Arrays.asList("7709009720 770901001"), dict("SELECT INN || ' ' || KPP FROM qref_org_attrib WHERE SYSTEMNAME = 'C4_9720'"));
            // The trimmed account, its name and MAKEEXTRACTION 1 are joined with single spaces.
            assertEquals(Arrays.asList("40702810000000009720 Расчетный счет 9720 1"),
                    dict("SELECT NLS_PLAT || ' ' || NAME_NLS || ' ' || MAKEEXTRACTION FROM qref_Nls_plat WHERE NAME_ORG = 'C4_9720'"));
        } finally {
            // Link rows go first (SignKeyLevel, KeyInfo, OrgCryptoKeys), then the keys and the Org
            // they point to; KeyType 2 pairs with CryptoKey IDs and 1 with SignKey IDs.
            sql("DELETE FROM SignKeyLevel WHERE Org IN (SELECT ID FROM Org WHERE SystemName = 'C4_9720')",
                    "DELETE FROM KeyInfo WHERE KeyType = 2 AND KeyId IN (SELECT ID FROM CryptoKey WHERE PublicKeyRef IN ('K9721', 'K9720'))",
                    "DELETE FROM KeyInfo WHERE KeyType = 1 AND KeyId IN (SELECT ID FROM SignKey WHERE PublicKeyRef = 'S9720')",
                    "DELETE FROM OrgCryptoKeys WHERE CryptoKey IN (SELECT ID FROM CryptoKey WHERE PublicKeyRef IN ('K9721', 'K9720'))",
                    "DELETE FROM CryptoKey WHERE PublicKeyRef IN ('K9721', 'K9720')", "DELETE FROM SignKey WHERE PublicKeyRef = 'S9720'",
                    "DELETE FROM Org WHERE SystemName = 'C4_9720'", "DELETE FROM SignLevel WHERE ID IN (1, 2, 4)",
                    "DELETE FROM Counter WHERE Name IN " + COUNTERS);
            // Only the counters that existed before are restored; values are spliced into the SQL
            // as read.
            for (List<Object> counter : counters) {
                sql("INSERT INTO Counter (Name, CurrentValue) VALUES ('" + counter.get(0) + "', " + counter.get(1) + ")");
            }
            // The dictionary rows live in the other database, so they are removed through that
            // database's helper rather than sql.
            DictBackupTest.dict("DELETE FROM qref_org_attrib WHERE SYSTEMNAME = 'C4_9720'");
            DictBackupTest.dict("DELETE FROM qref_Nls_plat WHERE NAME_ORG = 'C4_9720'");
        }
    }

    /** The first column of a query on the dictionary database of config/dictdb.cfg */
    private static List<String> dict(String query) throws Exception {
        // The URL comes from Database.DataURL in config/dictdb.cfg under the test home, read as
        // UTF-8; a missing key gives null.
        Properties cfg = new Properties();
        try (Reader in = new FileReader(new File(CourierTestHome.dir(), "config/dictdb.cfg"), StandardCharsets.UTF_8)) {
            cfg.load(in);
        }
        List<String> values = new ArrayList<>();
        // Only the first column is collected, as strings, in result order; no rows gives an empty
        // list. The statement is not closed on its own; closing the connection releases it.
        try (Connection con = DriverManager.getConnection(cfg.getProperty("Database.DataURL"), "sa", "");
                ResultSet rs = con.createStatement().executeQuery(query)) {
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }
}
