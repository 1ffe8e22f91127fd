/*
 * The dictionary list is loaded once from the test resource dict/quickref.xml into the static
 * state of QuickReferens. The "dict" source is pointed at an H2 file database in a shared
 * temporary folder, in MS SQL Server mode with a classpath SQL script, and two rows go into
 * "valut". The tests read a row by key, expect a read-only dictionary to refuse an insert, count
 * rows in the dictionary view, and run the pool's check query read through reflection. They also
 * check the backup kept by saving, and how a report sum for an unknown currency is formatted.
 */
package com.priretec.qref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.qrefui.DictViewDlg;
import com.priretec.qrefui.DictViewFactory;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Quick-reference dictionaries described in quickref.xml: read through DictionaryTable and shown
 * in the dictionary view.
 */
class QuickReferensTest {
    @TempDir
    static File dir;

    static Dictionary valut;

    @BeforeAll
    static void setUp() throws Exception {
        // A new, empty ConfigProp becomes the default config before the list is loaded.
        ConfigFactory.setDefaultConfig(new ConfigProp());
        QuickReferens.loadQRefList(new File(QuickReferensTest.class.getClassLoader().getResource("dict/quickref.xml").toURI()));
        // H2 runs the INIT script each time it opens a connection to this URL.
        QuickReferens.getDataSource("dict").setDbURL("jdbc:h2:" + new File(dir, "qref").getAbsolutePath()
                + ";MODE=MSSQLServer;INIT=RUNSCRIPT FROM 'classpath:com/priretec/dictionary/sql/dictdb.sql'");
        valut = QuickReferens.getDictionary("valut");
        DictionaryTable table = new DictionaryTable(valut);
        // The values follow the order of getFieldList. fields() pairs them by index, so there must
        // be at least as many values as fields.
        table.insert(fields(valut, "643", "RUR", "100", "1", "рубль", "рубля", "рублей", "2", "копейка", "копейки", "копеек"));
        table.insert(fields(valut, "840", "USD", "100", "1", "доллар", "доллара", "долларов", "1", "цент", "цента", "центов"));
    }

    @Test
    void dictionaryRowIsReadByKey() throws Exception {
        assertTrue(valut.isTableExist());
        ResultSet rs = new DictionaryTable(valut).select(new String[] { "KOD" }, new String[] { "840" }, false);
        try {
            assertTrue(rs.next());
            assertEquals("доллар", rs.getString("CH1VAL"));
            // MODAVAL was inserted as the text "100" and is read back as the int 100.
            assertEquals(100, rs.getInt("MODAVAL"));
        } finally {
            // The statement that made the result set is closed, which releases the set with it.
            rs.getStatement().close();
        }
    }

    @Test
    void readOnlyDictionaryRefusesChanges() throws Exception {
        Dictionary banks = QuickReferens.getDictionary("Bnkseek");
        // Inserting a row into a dictionary the test treats as read-only must throw SQLException.
        assertThrows(SQLException.class, () -> new DictionaryTable(banks).insert(fields(banks, "044525225", "Банк", "0")));
    }

    @Test
    void dictionaryViewShowsRows() throws Exception {
        DictViewDlg dlg = DictViewFactory.getDictView(null, valut);
        try {
            // setUp inserted two rows, and the view must show both.
            assertEquals(2, findTable(dlg.getContentPane()).getRowCount());
        } finally {
            // The view's data is closed before the window is disposed.
            dlg.closeData();
            dlg.dispose();
        }
    }

    /**
     * The pool's background check of the source's connection runs the query that quickref.xml names
     * (Tuning.CheckerSelectQuery); the dictionary database must answer it, or the check closes the pool.
     */
    @Test
    void poolCheckQueryIsAnsweredByTheDictionaryDatabase() throws Exception {
        com.priretec.util.DBMS db = QuickReferens.getDataSource("dict").getDBMS();
        // The private field is read through reflection because its value is the query text itself.
        // The test passes if execute throws nothing.
        java.lang.reflect.Field query = com.priretec.util.DBMS.class.getDeclaredField("checkerSelectQuery");
        query.setAccessible(true);
        java.sql.Statement stmt = db.getStatement();
        try {
            stmt.execute((String) query.get(db));
        } finally {
            stmt.close();
        }
    }

    /** The source changed in setUp is saved once; a second save with nothing new keeps the backup of the older file. */
    @Test
    void secondSaveKeepsBackupOfPreviousVersion() throws Exception {
        File cfg = new File(dir, "quickref.xml");
        // The backup's content is compared against this text.
        java.nio.file.Files.writeString(cfg.toPath(), "old");
        QuickReferens.saveQRefList(cfg);
        QuickReferens.saveQRefList(cfg);
        assertEquals("old", new String(java.nio.file.Files.readAllBytes(new File(dir, "quickref.save").toPath())));
    }

    private static DictField[] fields(Dictionary dict, String... values) {
        FieldDesc[] desc = dict.getFieldList();
        DictField[] result = new DictField[desc.length];
        for (int i = 0; i < desc.length; i++) {
            result[i] = new DictField(desc[i], values[i]);
        }
        return result;
    }

    /**
     * Searches the component tree depth first and returns the first JTable found, or null if there
     * is none.
     */
    private static JTable findTable(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JTable) {
                return (JTable) c;
            }
            if (c instanceof Container) {
                JTable t = findTable((Container) c);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A sum for a currency code the dictionary lacks is given back in figures. */
    @Test
    void reportSumForAnUnknownCurrencyStaysInFigures() throws Exception {
        // Arguments and result go through getCString and fromCString. With "999" and "RU" the
        // processor must return "12.50" exactly as given.
        com.priretec.courier.report.ReportParametersProcessor p = new com.priretec.courier.report.ReportParametersProcessor(
                com.priretec.util.StringTools.getCString("999"), com.priretec.util.StringTools.getCString("RU"));
        assertEquals("12.50", com.priretec.util.StringTools.fromCString(p.formatString(com.priretec.util.StringTools.getCString("12.50"))));
    }
}
