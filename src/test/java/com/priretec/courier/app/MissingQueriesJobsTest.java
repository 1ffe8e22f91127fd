/*
 * Exercises jobs that each need a named query: an automation run in a separate JVM, the
 * thin-client exchange check, deleting recipient lists and applying a list to all document types
 * in the admin dialog, and advanced search by packet and table column. Rows are seeded with fixed
 * IDs in the 9300 range and removed or restored in finally blocks, so other tests see the data as
 * before. The admin helpers open the dialog through the main frame's AdminAction, pick tabs and
 * rows by visible text and answer the delete question. The search test reuses helpers of
 * SearchJobsTest and DocumentJobsTest.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.admin.DocTypePropertyDlg;
import com.priretec.courier.admin.MainDialog;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.User;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Named queries that jobs ask for: the automation pass, the admin client's recipient lists and
 * document types, and the search window's packet and table-column conditions.
 */
class MissingQueriesJobsTest {

    // --- automation: AutomateProcess as admin asks whether thin-client exchange is available to its group

    @Test
    void automateProcessRunsItsPassAsAdmin() throws Exception {
        // The run works in the test home folder, with an empty config file and a temporary log
        // file that collects its output.
        File dir = CourierTestHome.dir();
        File cfg = new File(dir, "automate-process.xml");
        Files.writeString(cfg.toPath(), "<config/>");
        File log = File.createTempFile("automate", ".txt", dir);
        // A new JVM runs the automation entry on the same class path; the two exports open JDK
        // certificate packages to class-path code, and the relative properties path resolves
        // against the home folder set as working directory.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.base/sun.security.x509=ALL-UNNAMED", "--add-exports", "java.base/sun.security.util=ALL-UNNAMED",
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "ru.priretec.courier.auto.server.AutoMate",
                "-state", "ru.priretec.courier.proc.CourierStateHandler=config/automate.properties",
                "ru.priretec.courier.proc.AutomateProcess", "config=" + cfg.getPath())
                .directory(dir).redirectErrorStream(true).redirectOutput(log).start();
        // Fails if the run takes longer than two minutes.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        // The log is read before the exit code is checked, so any failure message shows it.
        String out = Files.readString(log.toPath(), StandardCharsets.UTF_8);
        assertEquals(0, p.exitValue(), out);
        assertTrue(out.contains("Результат: DONE"), out);
    }

    @Test
    void thinClientExchangeIsAvailableToAllOrgsGroupOnlyWithAThinClientCorrespondent() throws Exception {
        CourierTestHome.start();
        // The current user's group must have access to all organisations for this check.
        var group = User.getCurrentUser().getUserGroup();
        assertTrue(group.isToAllOrgsAccess());
        var orgs = Session.getCoreManager().getOrgManager();
        // Availability must match whether any external organisation already uses the thin client.
        boolean thin = !CourierTestHome.rows("SELECT ID FROM Org WHERE IsLocal = 0 AND UsesThinClient = 1").isEmpty();
        assertEquals(thin, orgs.isWEExchangeAvailable(group));
        // Adding one external thin-client organisation must make exchange available; the row is
        // removed again even if the assertion fails.
        CourierTestHome.sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal, UsesThinClient) VALUES (9301, 'THIN', 'Тонкий клиент', -1, 0, 1)");
        try {
            assertTrue(orgs.isWEExchangeAvailable(group));
        } finally {
            CourierTestHome.sql("DELETE FROM Org WHERE ID = 9301");
        }
    }

    // --- admin client: Корреспонденты → Списки рассылок → Удалить; Типы документов → Свойства → apply the list to all types

    @Test
    void recipientListAssignedToTypesIsKeptAndAnUnassignedOneDeleted() throws Exception {
        // A list assigned to no type, which the delete must remove.
        CourierTestHome.sql("INSERT INTO RecipientList (ID, Name, ToAll) VALUES (9302, 'Пустой список', 0)");
        MainDialog dlg = openAdmin();
        try {
            JTable lists = tab(dlg, "Корреспонденты", "Списки рассылок");
            // The seeded list is assigned to types, so its delete is refused with a message and
            // the row with ID 120 stays in both the database and the table.
            delete(dlg, lists, "Все корреспонденты"); // the seeded list of UPGRADEDICT
            assertTrue(answerOptionPane("назначен некоторым типам документов").length() > 0);
            assertEquals(1, CourierTestHome.rows("SELECT ID FROM RecipientList WHERE ID = 120").size());
            assertTrue(onEdt(() -> rowOf(lists, "Все корреспонденты") >= 0));

            delete(dlg, lists, "Пустой список");
            // The table refreshes after the delete, so the test waits for the row to go before
            // checking the database.
            waitFor(() -> rowOf(lists, "Пустой список") < 0, "list deleted");
            assertTrue(CourierTestHome.rows("SELECT ID FROM RecipientList WHERE ID = 9302").isEmpty());
        } finally {
            closeAdmin(dlg);
            CourierTestHome.sql("DELETE FROM RecipientList WHERE ID = 9302");
        }
    }

    @Test
    void documentTypeListAppliedToAllTypes() throws Exception {
        // ID and list of every type are saved so the finally block can put them back.
        List<List<Object>> before = CourierTestHome.rows("SELECT ID, RecipientList FROM DocType");
        MainDialog dlg = openAdmin();
        try {
            JTable types = tab(dlg, "Типы документов", null);
            // Selects the LETTER type's row, found through any cell whose text matches.
            onEdt(() -> types.setRowSelectionInterval(rowOf(types, "LETTER"), rowOf(types, "LETTER")));
            click(dlg, "Свойства");
            Dialog d = waitDialog(w -> w instanceof DocTypePropertyDlg, "document type dialog");
            // The recipient list box is the combo box whose first item is a RecipientList; the
            // list with ID 120 is selected in it and the check box that applies it to all types is
            // ticked.
            onEdt(() -> {
                JComboBox<?> box = findAll(d, JComboBox.class).stream()
                        .filter(b -> b.getItemCount() > 0 && b.getItemAt(0) instanceof RecipientList).findFirst().get();
                for (int i = 0; i < box.getItemCount(); i++) {
                    if (((RecipientList) box.getItemAt(i)).getDBID() == 120) {
                        box.setSelectedIndex(i);
                    }
                }
                findAll(d, JCheckBox.class).stream().filter(c -> c.getText().startsWith("Применить для всех")).findFirst().get()
                        .setSelected(true);
            });
            click(d, "OK");
            waitFor(() -> !d.isShowing(), "document type dialog closed");
            // No type may be left with another list or with none.
            assertEquals(List.of(List.of(0L)), CourierTestHome.rows("SELECT COUNT(*) FROM DocType WHERE RecipientList IS NULL OR RecipientList <> 120"));
            // The type manager must return the new list for another type too.
            assertEquals(120, DocType.getTypeForSystem("TEXT").getDefaultRecipientList().getDBID());
        } finally {
            closeAdmin(dlg);
            for (List<Object> row : before) {
                // Values are put back as text in the SQL; a null list becomes the literal null,
                // which the database reads as NULL.
                CourierTestHome.sql("UPDATE DocType SET RecipientList = " + row.get(1) + " WHERE ID = " + row.get(0));
            }
            // The type cache is cleared so later tests read the restored lists.
            Session.getCoreManager().getDocTypeManager().clearCache();
        }
    }

    private static MainDialog openAdmin() throws Exception {
        MainFrame frame = CourierTestHome.start();
        // The action is posted so the admin dialog does not block the test thread; the dialog is
        // then found among all showing windows.
        SwingUtilities.invokeLater(() -> frame.getAction("AdminAction").actionPerformed(null));
        waitFor(() -> adminDialog() != null, "admin dialog");
        return onEdt(MissingQueriesJobsTest::adminDialog);
    }

    private static void closeAdmin(MainDialog dlg) throws Exception {
        // Waits until no admin dialog is showing, so the next test opens a fresh one.
        click(dlg, "Закрыть");
        waitFor(() -> adminDialog() == null, "admin dialog closed");
    }

    /**
     * The first showing MainDialog among all windows, or null if there is none.
     */
    private static MainDialog adminDialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof MainDialog && w.isShowing()) {
                return (MainDialog) w;
            }
        }
        return null;
    }

    /** The table of the admin tab (and of its inner tab, when named). */
    private static JTable tab(MainDialog dlg, String title, String inner) throws Exception {
        // The dialog's first tabbed pane holds the top tabs; a tab's table may appear only after
        // the tab is selected, so the helper waits for it.
        JTabbedPane tabs = onEdt(() -> findAll(dlg, JTabbedPane.class).get(0));
        onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
        waitFor(() -> !findAll((java.awt.Container) tabs.getSelectedComponent(), JTable.class).isEmpty(), title);
        if (inner != null) {
            JTabbedPane in = onEdt(() -> findAll((java.awt.Container) tabs.getSelectedComponent(), JTabbedPane.class).get(0));
            onEdt(() -> in.setSelectedIndex(in.indexOfTab(inner)));
            waitFor(() -> !findAll((java.awt.Container) in.getSelectedComponent(), JTable.class).isEmpty(), inner);
            // With an inner title the table of the nested tab is returned instead.
            return onEdt(() -> findAll((java.awt.Container) in.getSelectedComponent(), JTable.class).get(0));
        }
        return onEdt(() -> findAll((java.awt.Container) tabs.getSelectedComponent(), JTable.class).get(0));
    }

    /**
     * Index of the first row with a cell whose text equals the key, searched row by row across
     * every column; -1 if there is none.
     */
    private static int rowOf(JTable table, String key) {
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                if (key.equals(String.valueOf(table.getValueAt(r, c)))) {
                    return r;
                }
            }
        }
        return -1;
    }

    /** Selects the row, Удалить and yes to the question. */
    private static void delete(MainDialog dlg, JTable table, String key) throws Exception {
        // Waits for the row to appear, since tables fill after their tab opens.
        waitFor(() -> rowOf(table, key) >= 0, key);
        onEdt(() -> table.setRowSelectionInterval(rowOf(table, key), rowOf(table, key)));
        SwingUtilities.invokeLater(() -> button(dlg, "Удалить").doClick());
        // The question is any window holding a JOptionPane; its first button is clicked by its
        // text as the yes answer.
        Dialog ask = waitDialog(w -> !findAll(w, JOptionPane.class).isEmpty(), "delete question");
        click(ask, onEdt(() -> findAll(ask, javax.swing.JButton.class).get(0).getText()));
    }

    // --- search window: conditions on the sent packet, the received packet and a column of a document's table

    @Test
    void searchFindsDocumentsByTheirPacketsAndTableColumns() throws Exception {
        // Reuses SearchJobsTest's setup for the search window.
        SearchJobsTest.start();
        int letter = DocumentJobsTest.newLetter("Письмо в пакетах");
        // The letter goes out in sent packet 9303 and comes in with received packet 9304, both
        // between organisation 1 and itself.
        CourierTestHome.sql("INSERT INTO SendPacket (ID, FromOrg, ToOrg, FileName, Sended, Delivered) VALUES (9303, 1, 1, 'out9303.zip', 1, 0)",
                "INSERT INTO Destination (TargetOrg, SendPacket, Doc) VALUES (1, 9303, " + letter + ")",
                "INSERT INTO ReceivePacket (ID, FromOrg, ToOrg, FileName) VALUES (9304, 1, 1, 'in9304.zip')",
                "INSERT INTO ReceivePacketDoc (Packet, Doc) VALUES (9304, " + letter + ")");
        // A purchase document is saved into the letter's folder so a search there can find it, and
        // a row of its lots table carries the searched lot name.
        Doc purchase = DocumentFactory.getInstance().createDocument("PURCHASE", true);
        purchase.setFolder(DocumentFactory.getInstance().getDocument(letter).getFolder()); // the folder searched
        DocumentFactory.getInstance().saveDocument(purchase, false);
        CourierTestHome.sql("INSERT INTO PC_LOT (DOC, CONAME, ROWINDEX, LOTNAME) VALUES (" + purchase.getDBID() + ", 'PC_LOT', 0, 'Лот Щ9305')");
        try {
            // Each search opens a fresh window and must return only the one expected document ID.
            assertEquals(List.of(letter), SearchJobsTest.advancedSearch(SearchJobsTest.openSearch(), "LETTER", "Отправленный пакет", "out9303.zip"));
            assertEquals(List.of(letter), SearchJobsTest.advancedSearch(SearchJobsTest.openSearch(), "LETTER", "Входящий пакет", "in9304.zip"));
            assertEquals(List.of(purchase.getDBID()), SearchJobsTest.advancedSearch(SearchJobsTest.openSearch(), "PURCHASE", "Лоты.Наименование лота", "Лот Щ9305"));
        } finally {
            // Packet and lot rows are deleted child rows first; the documents themselves stay.
            CourierTestHome.sql("DELETE FROM Destination WHERE SendPacket = 9303", "DELETE FROM SendPacket WHERE ID = 9303",
                    "DELETE FROM ReceivePacketDoc WHERE Packet = 9304", "DELETE FROM ReceivePacket WHERE ID = 9304",
                    "DELETE FROM PC_LOT WHERE DOC = " + purchase.getDBID());
        }
    }
}
