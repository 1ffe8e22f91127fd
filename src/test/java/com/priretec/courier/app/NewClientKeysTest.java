/*
 * Opens a new NEWCLIENT card in the editor through NewDocHandler and drives its telephony section.
 * It clicks buttons by their labels, answers the dialogs they raise and reads the session-key
 * table through its DocTableModel on the event thread. New key numbers must continue after the
 * number stored for the client. The save event is fired through EditLinkGroup to write the keys,
 * the last number and the PIN to the dictionary tables. The search and refresh buttons must read
 * those tables back. Each test opens its own editor and ends with close, which declines saving,
 * while SQL in finally removes the dictionary rows written for the client.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.click;
import static com.priretec.ui.SwingDriver.findAll;
import static com.priretec.ui.SwingDriver.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.EditLinkGroup;
import com.priretec.courier.action.docedit.EditPanel;
import com.priretec.courier.action.docedit.proc.ImportCryptoKeyInSystem;
import com.priretec.courier.action.handlers.NewDocHandler;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.ui.SwingDriver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The card "Новый клиент" (FORM/NEWCLIENT) of a telephony client: its buttons make a PIN that the PIN
 * dictionary does not hold and session keys numbered after those stored for the client; on save the keys go to the
 * session-key dictionary with the client's last key number and the PIN to the PIN dictionary; a button drops the keys
 * already used; buttons fill the section from the dictionaries by the client's system name and refresh it.
 */
class NewClientKeysTest {

    /**
     * The system name used by most tests. Cleanup deletes dictionary rows by this name, so no
     * seeded client may share it.
     */
    private static final String CLIENT = "095-958-009585";

    @Test
    void pinAndSessionKeysAreMadeAndTheKeysStoredOnSave() throws Exception {
        DocEditController ec = open();
        try {
        // Stores key number 4 for the client, so the two new keys are expected to get numbers 5
        // and 6.
        sql("INSERT INTO QREF_ORG_SESSION_KEY (ID, SYSTEMNAME, NUM, [KEY]) VALUES (9585, '" + CLIENT + "', 4, '111111')");
            EditPanel panel = ec.getEditPanel();
            DocContent dc = onEdt(panel::getDocContent);
            onEdt(() -> {
                dc.getField("SYSTEMNAME_S").setValue(CLIENT);
                dc.getField("phoneClient").setValue("1");
                // A CCJE_SESSION_KEYS_NUMBER of 2 asks for two keys, which the row count and the
                // numbers below rely on.
                dc.getField("CCJE_SESSION_KEYS_NUMBER").setValue("2");
            });

            click(ec.getWindow(), "Создать ПИН");
            String pin = onEdt(() -> dc.getField("CCJE_PIN").getValue());
            // The PIN is generated, so only its form, six digits, is asserted.
            assertTrue(pin.matches("\\d{6}"), pin);

            click(ec.getWindow(), "Создать сеансовые ключи");
            // The key button asks a question first; the first button found in that dialog is
            // pressed on the event thread as the yes answer.
            java.awt.Dialog ask = SwingDriver.waitDialog(d -> !findAll(d, JOptionPane.class).isEmpty(), "key question");
            AbstractButton yes = onEdt(() -> findAll(ask, AbstractButton.class).get(0));
            SwingUtilities.invokeLater(yes::doClick);
            JTable table = onEdt(() -> (JTable) panel.getTableView("TABLE_SESSION_KEYS").getComponent());
            // The rows appear only after the question is answered, so the row count is polled
            // until it reaches 2.
            DocumentJobsTest.waitShowing(() -> onEdt(table::getRowCount) == 2, "two keys");
            List<List<Object>> keys = onEdt(() -> {
                List<List<Object>> r = new ArrayList<>();
                DocTableModel model = (DocTableModel) table.getModel();
                for (int i = 0; i < 2; i++) {
                    Object[] row = com.priretec.courier.util.TableUtils.getRow(model, i);
                    // Columns 1 to 3 hold the system name, the number and the key. The number is
                    // stored as text and is parsed to an Integer so the list can equal the rows
                    // read from the database.
                    r.add(List.of(row[1], Integer.valueOf((String) row[2]), row[3]));
                }
                return r;
            });
            assertEquals(List.of(CLIENT, 5), keys.get(0).subList(0, 2));
            assertEquals(List.of(CLIENT, 6), keys.get(1).subList(0, 2));
            // Each key must be all digits, and the two keys must differ.
            assertTrue(((String) keys.get(0).get(2)).matches("\\d+") && !keys.get(0).get(2).equals(keys.get(1).get(2)), keys.toString());

            // Fires the editor's OnSave processing directly, without saving the card itself.
            onEdt(() -> EditLinkGroup.getEditLinkGroup(dc.getType()).processDocOnEvent(panel, dc, "OnSave"));
            List<List<Object>> stored = new ArrayList<>();
            for (List<Object> row : rows("SELECT SYSTEMNAME, NUM, [KEY] FROM QREF_ORG_SESSION_KEY WHERE SYSTEMNAME = ? ORDER BY NUM", CLIENT)) {
                stored.add(row);
            }
            // The stored rows, ordered by NUM, must equal the table rows exactly: system name,
            // numbers 5 and 6, and keys.
            assertEquals(keys, stored);
            // MAXNUM holds the client's last key number, here 6.
            assertEquals(List.of(List.of(6)),
                    rows("SELECT MAXNUM FROM QREF_ORG_SESSION_KEY_NEXTVAL WHERE SYSTEMNAME = ?", CLIENT));
            assertEquals(List.of(List.of(pin)), rows("SELECT PIN FROM QREF_ORG_PIN WHERE SYSTEMNAME = ?", CLIENT));
        } finally {
            sql("DELETE FROM QREF_ORG_SESSION_KEY WHERE SYSTEMNAME = '" + CLIENT + "'",
                    "DELETE FROM QREF_ORG_SESSION_KEY_NEXTVAL WHERE SYSTEMNAME = '" + CLIENT + "'",
                    "DELETE FROM QREF_ORG_PIN WHERE SYSTEMNAME = '" + CLIENT + "'",
                    "UPDATE Counters SET LastID = (SELECT COALESCE(MAX(ID), 0) FROM QREF_ORG_PIN) WHERE Name = 'QREF_ORG_PIN'");
            close(ec);
        }
    }

    @Test
    void usedKeysAreRemovedFromTheCard() throws Exception {
        DocEditController ec = open();
        try {
            DocContent dc = onEdt(ec.getEditPanel()::getDocContent);
            JTable table = onEdt(() -> (JTable) ec.getEditPanel().getTableView("TABLE_SESSION_KEYS").getComponent());
            onEdt(() -> {
                dc.getField("phoneClient").setValue("1");
                DocTableModel model = (DocTableModel) table.getModel();
                // The first row has a date in its last column and the second row's date is empty;
                // only the second row's key is expected to remain after the button.
                com.priretec.courier.util.TableUtils.addRow(model, new Object[] {"9586", CLIENT, "1", "222222", "17.12.2026"});
                com.priretec.courier.util.TableUtils.addRow(model, new Object[] {"9587", CLIENT, "2", "333333", ""});
            });

            click(ec.getWindow(), "Удалить использованные ключи");
            assertEquals(List.of("333333"), onEdt(() -> {
                List<Object> left = new ArrayList<>();
                for (int i = 0; i < table.getRowCount(); i++) { // the editor's empty row for a new key aside
                    Object key = com.priretec.courier.util.TableUtils.getRow((DocTableModel) table.getModel(), i)[3];
                    if (key != null) {
                        left.add(key);
                    }
                }
                return left;
            }));
        } finally {
            close(ec);
        }
    }

    @Test
    void searchAndRefreshButtonsFillTheTelephonySectionFromTheDictionaries() throws Exception {
        String client = "095-958-009680";
        // The client's attributes, PIN and one key are inserted before the editor opens, so the
        // search button must find them by system name alone.
        sql("INSERT INTO qref_org_attrib (SYSTEMNAME, typePhone) VALUES ('" + client + "', '1')",
                "INSERT INTO QREF_ORG_PIN (ID, SYSTEMNAME, PIN) VALUES (9680, '" + client + "', '123456')",
                "INSERT INTO QREF_ORG_SESSION_KEY (ID, SYSTEMNAME, NUM, [KEY]) VALUES (9681, '" + client + "', 1, '444444')");
        DocEditController ec = open();
        try {
            DocContent dc = onEdt(ec.getEditPanel()::getDocContent);
            JTable table = onEdt(() -> (JTable) ec.getEditPanel().getTableView("TABLE_SESSION_KEYS").getComponent());
            onEdt(() -> dc.getField("SYSTEMNAME_S").setValue(client));

            click(ec.getWindow(), "Найти ПИН и ключи");
            // Expected results: phoneClient "1" from typePhone, PIN 123456 and the single key
            // 444444.
            assertEquals(List.of("1", "123456", List.of("444444")), onEdt(() -> {
                List<Object> keys = new ArrayList<>();
                for (int i = 0; i < table.getRowCount(); i++) { // the editor's empty row for a new key aside
                    Object key = com.priretec.courier.util.TableUtils.getRow((DocTableModel) table.getModel(), i)[3];
                    if (key != null) {
                        keys.add(key);
                    }
                }
                return List.of(dc.getField("phoneClient").getValue(), dc.getField("CCJE_PIN").getValue(), keys);
            }));

            // Changing the PIN in the dictionary after the search shows that refresh reads the
            // database again.
            sql("UPDATE QREF_ORG_PIN SET PIN = '654321' WHERE ID = 9680");
            click(ec.getWindow(), "Обновить из справочников");
            assertEquals("654321", onEdt(() -> dc.getField("CCJE_PIN").getValue()));
        } finally {
            sql("DELETE FROM qref_org_attrib WHERE SYSTEMNAME = '" + client + "'",
                    "DELETE FROM QREF_ORG_PIN WHERE SYSTEMNAME = '" + client + "'",
                    "DELETE FROM QREF_ORG_SESSION_KEY WHERE SYSTEMNAME = '" + client + "'");
            close(ec);
        }
    }

    @Test
    void refreshWithAnEmptySystemNameKeepsThePin() throws Exception {
        DocEditController ec = open();
        try {
            DocContent dc = onEdt(ec.getEditPanel()::getDocContent);
            onEdt(() -> {
                dc.getField("phoneClient").setValue("1");
                dc.getField("CCJE_PIN").setValue("123456");
            });

            // With no system name set, refresh must leave the PIN typed into the card unchanged.
            click(ec.getWindow(), "Обновить из справочников");
            assertEquals("123456", onEdt(() -> dc.getField("CCJE_PIN").getValue()));
        } finally {
            close(ec);
        }
    }

    @Test
    void aKeyCountThatIsNotANumberIsRefusedWithAMessage() throws Exception {
        DocEditController ec = open();
        try {
            DocContent dc = onEdt(ec.getEditPanel()::getDocContent);
            onEdt(() -> {
                dc.getField("SYSTEMNAME_S").setValue(CLIENT);
                dc.getField("phoneClient").setValue("1");
                dc.getField("CCJE_SESSION_KEYS_NUMBER").setValue("два");
            });

            click(ec.getWindow(), "Создать сеансовые ключи");
            // Waits for the message containing this fragment about the key count and answers it.
            SwingDriver.answerOptionPane("целым числом");
        } finally {
            close(ec);
        }
    }

    @Test
    void importingKeysIntoTheSystemOnlyAddsNoTableRows() throws Exception {
        DocEditController ec = open();
        try {
            DocContent dc = onEdt(ec.getEditPanel()::getDocContent);
            onEdt(() -> dc.getField("phoneClient").setValue("1"));
            ImportCryptoKeyInSystem proc = new ImportCryptoKeyInSystem();
            // The table is set on the field directly, since only addToDocTable is exercised here.
            proc.table = "TABLE_SESSION_KEYS";
            int rows = onEdt(() -> dc.getTable("TABLE_SESSION_KEYS").getRowCount());
            // the call that invoke makes once the keys are registered
            onEdt(() -> { proc.addToDocTable(List.of(new CryptoKey()), dc, new HashMap()); return null; });
            // The row count must not change: importing keys into the system adds no rows to the
            // card.
            assertEquals(rows, onEdt(() -> dc.getTable("TABLE_SESSION_KEYS").getRowCount()));
        } finally {
            close(ec);
        }
    }

    /**
     * Starts the test home, shares its frame with DocumentJobsTest, creates a NEWCLIENT through
     * NewDocHandler and returns the editor of an unsaved card, one with DBID 0.
     */
    private static DocEditController open() throws Exception {
        MainFrame frame = CourierTestHome.start();
        DocumentJobsTest.frame = frame;
        DocumentJobsTest.run(new NewDocHandler(frame, DocType.getTypeForSystem("NEWCLIENT")));
        return DocumentJobsTest.editor(doc -> doc.getDBID() == 0 && doc.getType().getSystemName().equals("NEWCLIENT"));
    }

    private static void close(DocEditController ec) throws Exception {
        // closeEditFrame asks whether to save, so it is run later on the event thread while this
        // thread finds and answers the question.
        SwingUtilities.invokeLater(ec::closeEditFrame);
        java.awt.Dialog ask = SwingDriver.waitDialog(d -> !findAll(d, JOptionPane.class).isEmpty(), "save question");
        // Index 1 among the dialog's buttons is pressed as the no answer, so the card is never
        // saved.
        AbstractButton no = onEdt(() -> findAll(ask, AbstractButton.class).get(1));
        SwingUtilities.invokeLater(no::doClick);
        // Waits until the window is gone, so the next test's open finds only its own editor.
        DocumentJobsTest.waitShowing(() -> !ec.getWindow().isShowing(), "editor closed");
    }
}
