/*
 * Runs the dictionary code against H2 databases in one shared temp folder. setUp opens the system
 * database, writes a cfg for the dictionary database and loads the registry once for the whole
 * class. Every test then works on the single Bnkseek table through Extraction objects, each
 * reloaded before use and closed in finally. Each test adds rows under its own NEWNUM value, so no
 * test depends on another's rows or on run order. Tests that move data to a second database switch
 * the table's DataBase to another cfg file and switch it back in finally, so later tests see the
 * shared database.
 */
package com.priretec.dictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.dictionary.extract.ChangeHistory;
import com.priretec.dictionary.extract.ChangeHistoryIterator;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.extract.TableEventTypes;
import com.priretec.dictionary.extract.TableModifyEvent;
import com.priretec.dictionary.model.DataBase;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.upgrade.SAXRestoreHandler;
import com.priretec.dictionary.upgrade.reader.Backup;
import com.priretec.dictionary.upgrade.reader.IGenerator;
import com.priretec.dictionary.view.DictEditRecordDlg;
import com.priretec.dictionary.view.DictViewDlg;
import com.priretec.util.xml.SAXTools;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Dictionaries described in dictreg.xml: the registry and its database, row editing through the
 * extraction, the change journal, update packages and the dictionary screen.
 */
class DictionaryTest {
    /**
     * Static so the static setUp can use it, and so all tests share one folder and its database
     * files.
     */
    @TempDir
    static File dir;

    static File dictCfg;
    /**
     * Looked up once after the registry is loaded; bank, value and find read its columns by name.
     */
    static Table bnkseek;

    @BeforeAll
    static void setUp() throws Exception {
        DictTestSupport.openSystemDB(dir);
        dictCfg = DictTestSupport.dictCfg(dir, "dict");
        DictTestSupport.loadRegistry(dictCfg);
        bnkseek = DictRegistry.getInstance().getTableByName("Bnkseek");
    }

    @Test
    void registryLoadsDictregAndOpensItsDatabase() throws Exception {
        // The table exists because the H2 URL written by dictCfg runs dictdb.sql when it connects.
        assertTrue(bnkseek.isTableExist());
        assertEquals("NEWNUM", bnkseek.getKeyColumn().getColumnName());
        assertTrue(bnkseek.isHistory());
        // The menu must list exactly this one table.
        assertEquals(Collections.singletonList(bnkseek), DictRegistry.getInstance().getTableListForMenu());
    }

    @Test
    void rowsAreAddedEditedAndDeleted() throws Exception {
        Extraction extr = ExtractionFactory.getInstance().extractAll(bnkseek);
        try {
            // reload fills the extraction before any row is read or changed; find scans only the
            // rows loaded there.
            extr.reload();
            extr.addRow(bank("044525001", "Первый банк", "5"));
            int row = find(extr, "044525001");
            assertEquals("Первый банк", value(extr.getRowAt(row), "NAMEP"));
            // PZN was given as the string "5" but is read back as a Number, so the value is
            // converted to its column type.
            assertEquals(5, ((Number) extr.getRowAt(row).getCell(bnkseek.getColumnByName("PZN")).getValue()).intValue());

            TableRecord changed = extr.getRowAt(row);
            // updateCell replaces only the NAMEP cell; the record keeps its NEWNUM key.
            changed.updateCell(new TableCell(bnkseek.getColumnByName("NAMEP"), "Банк переименован"));
            extr.updateRowAt(row, changed);
            // The index is found again rather than reused, so the check does not depend on row
            // order after the update.
            assertEquals("Банк переименован", value(extr.getRowAt(find(extr, "044525001")), "NAMEP"));

            extr.deleteRowAt(find(extr, "044525001"));
            // reload reads the table again, so -1 shows that the row is gone from the database and
            // not only from the loaded rows.
            extr.reload();
            assertEquals(-1, find(extr, "044525001"));
        } finally {
            extr.close();
        }
    }

    @Test
    void eachChangeIsJournalled() throws Exception {
        // One second back here and one second ahead below leave slack around the changes for clock
        // resolution.
        Date from = new Date(System.currentTimeMillis() - 1000);
        Extraction extr = ExtractionFactory.getInstance().extractAll(bnkseek);
        try {
            extr.reload();
            // PZN is left unset on insert and set to "1" by the update, so the key gets exactly
            // three journal events.
            extr.addRow(bank("044525002", "Второй банк", null));
            TableRecord changed = extr.getRowAt(find(extr, "044525002"));
            changed.updateCell(new TableCell(bnkseek.getColumnByName("PZN"), "1"));
            extr.updateRowAt(find(extr, "044525002"), changed);
            extr.deleteRowAt(find(extr, "044525002"));
        } finally {
            extr.close();
        }

        List<Integer> types = new ArrayList<Integer>();
        ChangeHistoryIterator it = new ChangeHistory().getChanges(from, new Date(System.currentTimeMillis() + 1000), "Bnkseek");
        try {
            TableModifyEvent event;
            // next returns null once the journal entries of the period are used up.
            while ((event = it.next()) != null) {
                // Filtered by key because the same period can hold other tests' changes to
                // Bnkseek.
                if ("044525002".equals(event.getKeyValue())) {
                    types.add(event.getEventType());
                }
            }
        } finally {
            it.close();
        }
        // Expected order: insert, update, then delete, as the IDs of the event types.
        List<Integer> expected = new ArrayList<Integer>();
        expected.add(TableEventTypes.InsertRecord.getID());
        expected.add(TableEventTypes.UpdateRecord.getID());
        expected.add(TableEventTypes.DeleteRecord.getID());
        assertEquals(expected, types);
    }

    @Test
    void updatePackageIsWrittenAndReadIntoAnotherDatabase() throws Exception {
        Extraction extr = ExtractionFactory.getInstance().extractAll(bnkseek);
        try {
            extr.reload();
            extr.addRow(bank("044525003", "Третий банк", "3"));
        } finally {
            extr.close();
        }

        Backup backup = new Backup();
        backup.setTableSet(Collections.singleton(bnkseek));
        backup.execute();
        // With one table in the set, the first generator is taken and its file is the package.
        Iterator<IGenerator> generators = backup.iterator();
        File pkg = new File(generators.next().getFileName());

        DataBase base = bnkseek.getDataBase();
        // The new cfg points at a fresh H2 file, other, set up by the same script, so the row can
        // only get there through the package.
        base.setCfgFile(DictTestSupport.dictCfg(dir, "other"));
        try {
            // The package is read while the table points at other.
            restore(pkg);
            Extraction other = ExtractionFactory.getInstance().extractAll(bnkseek);
            try {
                other.reload();
                assertEquals("Третий банк", value(other.getRowAt(find(other, "044525003")), "NAMEP"));
            } finally {
                other.close();
            }
        } finally {
            // Switched back even when the test fails, else later tests would work in other.
            base.setCfgFile(dictCfg);
            backup.close();
        }
    }

    @Test
    void journalledChangesOfThePeriodReachAnotherDatabase() throws Exception {
        DataBase base = bnkseek.getDataBase();
        File otherCfg = DictTestSupport.dictCfg(dir, "period");
        // Both databases first get the same two rows, so the package only has to carry the update
        // and the delete made below.
        for (File cfg : new File[] { otherCfg, dictCfg }) {
            base.setCfgFile(cfg);
            Extraction extr = ExtractionFactory.getInstance().extractAll(bnkseek);
            try {
                extr.reload();
                extr.addRow(bank("044525006", "Шестой банк", "6"));
                extr.addRow(bank("044525007", "Седьмой банк", "7"));
            } finally {
                extr.close();
            }
        }
        Extraction extr = ExtractionFactory.getInstance().extractAll(bnkseek);
        try {
            extr.reload();
            TableRecord changed = extr.getRowAt(find(extr, "044525006"));
            changed.updateCell(new TableCell(bnkseek.getColumnByName("NAMEP"), "Шестой банк, новое имя"));
            extr.updateRowAt(find(extr, "044525006"), changed);
            extr.deleteRowAt(find(extr, "044525007"));
        } finally {
            extr.close();
        }

        Backup backup = new Backup();
        backup.setTableSet(Collections.singleton(bnkseek));
        backup.setStartDate(new Date());
        // Both dates are the current moment; the assertions below expect the package to bring the
        // update and the delete to a database that already held both rows.
        backup.setStopDate(new Date());
        try {
            backup.execute();
            File pkg = new File(backup.iterator().next().getFileName());
            base.setCfgFile(otherCfg);
            restore(pkg);
            Extraction other = ExtractionFactory.getInstance().extractAll(bnkseek);
            try {
                other.reload();
                assertEquals("Шестой банк, новое имя", value(other.getRowAt(find(other, "044525006")), "NAMEP"));
                // The delete of the seventh row must reach the other database as well.
                assertEquals(-1, find(other, "044525007"));
            } finally {
                other.close();
            }
        } finally {
            base.setCfgFile(dictCfg);
            backup.close();
        }
    }

    @Test
    void dictionaryScreenListsRows() throws Exception {
        Extraction extr = ExtractionFactory.getInstance().extractAll(bnkseek);
        int rows;
        try {
            extr.reload();
            extr.addRow(bank("044525004", "Четвёртый банк", "4"));
            // Counted while the new row is in the table; the dialog loads the table by itself, and
            // its row count must match.
            rows = extr.getRowCount();
        } finally {
            extr.close();
        }

        DictViewDlg dlg = new DictViewDlg(null, bnkseek, DictViewDlg.DEFAULT_HELP_ID, null);
        try {
            JTable table = findTable(dlg.getContentPane());
            assertNotNull(table);
            // The first JTable found in the content pane is taken as the dialog's row list.
            assertEquals(rows, table.getRowCount());
        } finally {
            dlg.closeData();
            dlg.dispose();
        }
    }

    @Test
    void recordDialogEditsRowWithKeyReadOnly() throws Exception {
        Extraction extr = ExtractionFactory.getInstance().extractAll(bnkseek);
        try {
            extr.reload();
            extr.addRow(bank("044525005", "Пятый банк", "5"));
            int row = find(extr, "044525005");

            // Edit dialog for Bnkseek with no owner window.
            DictEditRecordDlg dlg = new DictEditRecordDlg(null, "Редактирование записи", bnkseek, "test", null);
            try {
                dlg.setData(extr.getRowAt(row));
                List<JTextField> fields = new ArrayList<JTextField>();
                collect(dlg.getContentPane(), JTextField.class, fields);
                // The first text field found is the NEWNUM key and the second is NAMEP; this rests
                // on the depth-first order in which collect meets the fields.
                assertEquals("044525005", fields.get(0).getText());
                assertFalse(fields.get(0).isEditable());
                fields.get(1).setText("Пятый банк, филиал");
                // getData builds the record from the edited fields, which the extraction then
                // writes.
                extr.updateRowAt(row, dlg.getData());
            } finally {
                dlg.dispose();
            }
            assertEquals("Пятый банк, филиал", value(extr.getRowAt(find(extr, "044525005")), "NAMEP"));
        } finally {
            extr.close();
        }
    }

    /**
     * Passes the package XML through SAXRestoreHandler; the stream is closed even when parsing
     * fails.
     */
    private static void restore(File pkg) throws Exception {
        InputStream is = new FileInputStream(pkg);
        try {
            XMLReader reader = SAXTools.createReader();
            reader.setContentHandler(new SAXRestoreHandler());
            reader.parse(new InputSource(is));
        } finally {
            is.close();
        }
    }

    private static TableRecord bank(String bic, String name, String pzn) {
        // A new record over all of Bnkseek's columns, with NEWNUM and NAMEP set; PZN stays unset
        // when pzn is null.
        TableRecord record = new TableRecord(bnkseek.getColumns(), false);
        record.updateCell(new TableCell(bnkseek.getColumnByName("NEWNUM"), bic));
        record.updateCell(new TableCell(bnkseek.getColumnByName("NAMEP"), name));
        if (pzn != null) {
            record.updateCell(new TableCell(bnkseek.getColumnByName("PZN"), pzn));
        }
        return record;
    }

    private static String value(TableRecord record, String column) {
        // Reads the cell as text, looking the column up by name on each call.
        return record.getCell(bnkseek.getColumnByName(column)).getValueAsString();
    }

    /**
     * Scans the loaded rows by NEWNUM in order and gives the first match, or -1 when the key is
     * absent, e.g. after a delete.
     */
    private static int find(Extraction extr, String bic) throws Exception {
        for (int i = 0; i < extr.getRowCount(); i++) {
            if (bic.equals(value(extr.getRowAt(i), "NEWNUM"))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Collects in depth-first component order; a component that matches is added without searching
     * inside it.
     */
    private static <T> void collect(Container container, Class<T> type, List<T> found) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            } else if (c instanceof Container) {
                collect((Container) c, type, found);
            }
        }
    }

    /**
     * Returns the first JTable found depth-first, or null; tables nested in a scroll pane are
     * reached because every container is searched.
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
}
