/*
 * Drives the common module's commands on the running client that SignJobsTest.start brings up,
 * sharing its frame, signing key and shared exchange folder. Tests that act as organisation
 * 7700000340 make it the session's current organisation and register user fss. In finally they
 * restore the previous organisation, put the admin user back through setUser and delete the rows
 * they inserted. Results are read back from the database through CourierTestHome.rows. The helpers
 * packet, setUser and access give the packet file name, set the current user, and give handlers a
 * document-list access with one selected document.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.handlers.AddSignCommonHandler;
import com.priretec.courier.action.handlers.CommonExchangeHandler;
import com.priretec.courier.action.handlers.DelSignCommonHandler;
import com.priretec.courier.action.handlers.SendPrepareAction;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.action.multiaction.communic.CommunicListDlg;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.process.CommonErrorDocDocsProcess;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.MoveDocUtils;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The common exchange shows the documents it took in and opens one; a document of the selected one's
 * type and the selected one's history from the module menu; the common process that
 * accepts erroneous documents; the common sign and unsign commands in a module organisation's
 * draft folder; the organisation's settings from the module menu; the settings report.
 */
class CommonModuleJobsTest {
    /**
     * Set once before all tests from SignJobsTest, which owns the running client.
     */
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        SignJobsTest.start();
        frame = SignJobsTest.frame;
    }

    @Test
    void exchangeListsTheDocumentsItTookIn() throws Exception {
        File shared = SignJobsTest.sharedFolder();
        // the program's saved state, which incoming processing reads, as a first exit leaves it
        File state = new File(CourierTestHome.dir(), "prgstate.cfg");
        // Creates the file only when it is absent; finally deletes it either way.
        state.createNewFile();
        try {
            // Places a letter with this subject, as the correspondent sends it, in the file
            // client.009 under CLIENT/ORG of the shared folder, where the exchange picks it up.
            SignJobsTest.fromCorrespondent(9, "Общий обмен: входящее", new File(shared, "CLIENT" + File.separator + "ORG" + File.separator + "client.009"));

            DocumentJobsTest.run(new CommonExchangeHandler(frame));
            click(waitDialog(d -> d instanceof CommunicListDlg, "connections"), "OK");
            // passwordsUntil answers password prompts until exactly one document with the subject
            // exists.
            SignJobsTest.passwordsUntil(() -> SignJobsTest.folderOf("Общий обмен: входящее").size() == 1, "letter taken in");
            Dialog received = waitDialog(d -> d.getTitle().startsWith("Полученные документы"), "received documents");
            // A size above 100 in both directions shows the dialog was packed and is not
            // collapsed.
            assertTrue(onEdt(received::getWidth) > 100 && onEdt(received::getHeight) > 100, "received documents dialog at its packed size");
            JTable table = onEdt(() -> findAll(received, JTable.class).get(0));
            assertEquals(1, (int) onEdt(table::getRowCount));
            // «Открыть связанный» opens the received document in its edit window
            onEdt(() -> table.setRowSelectionInterval(0, 0));
            // The button becomes enabled only after the row is selected, so the test waits for it
            // rather than clicking at once.
            waitFor(() -> onEdt(() -> button(received, "Открыть связанный").isEnabled()), "open enabled");
            click(received, "Открыть связанный");
            DocumentJobsTest.close(DocumentJobsTest.editor(doc -> "Общий обмен: входящее".equals(doc.getField("Subject").getValue())));
            // The received-documents dialog is an OKCancelDlg; closeWindow closes it on the event
            // thread.
            onEdt(() -> ((com.priretec.ui.OKCancelDlg) received).closeWindow());
        } finally {
            state.delete();
        }
    }

    @Test
    void erroneousDocumentIsAccepted() throws Exception {
        int id = DocumentJobsTest.newLetter("Ошибочный");
        Doc doc = DocumentFactory.getInstance().getDocument(id);
        CommonErrorDocDocsProcess process = new CommonErrorDocDocsProcess();
        ProcessResultCollector collector = new ProcessResultCollector("Ошибки");
        process.addProcessListener(collector);

        // The process returns an empty list for this document and sets its State to 5.
        assertTrue(process.execute(new NullProgressIndicator(), List.of(doc)).isEmpty());
        assertEquals(List.of(List.of(5)), CourierTestHome.rows("SELECT State FROM Doc WHERE ID = ?", id));
        // The collector, registered as a process listener, must record no errors.
        assertFalse(collector.hasErrors());
    }

    @Test
    void sameTypeDocumentIsCreatedAndHistoryListsTheSelectedOnesEvents() throws Exception {
        int id = DocumentJobsTest.newLetter("Образец");
        DocumentJobsTest.select("Подготовка", id);

        CommonDocCommandsTest.perform("CommonNewDocAction");
        // The action opens an editor for a new document; saveNew saves it with this subject and
        // returns its ID.
        int copy = DocumentJobsTest.saveNew("Такой же");
        assertEquals(CourierTestHome.rows("SELECT DocType FROM Doc WHERE ID = ?", id),
                CourierTestHome.rows("SELECT DocType FROM Doc WHERE ID = ?", copy));

        // The selection is made again because creating the copy changed what is selected.
        DocumentJobsTest.select("Подготовка", id);
        CommonDocCommandsTest.perform("ShowDocHistoryAction");
        Dialog history = waitDialog(d -> d.getTitle().startsWith("История документа"), "history");
        JTable table = onEdt(() -> findAll(history, JTable.class).get(0));
        // The history table has one row per event recorded for the document.
        assertEquals(DocumentJobsTest.events(id).size(), (int) onEdt(table::getRowCount));
        onEdt(history::dispose);
    }

    @Test
    void moduleUserSignsAndUnsignsADraft() throws Exception {
        LocalOrg org = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7700000340");
        LocalOrg before = Session.getSession().getCurrentOrg();
        User admin = User.getCurrentUser();
        // Gives user row 340 access to the test's sign key so the handler can sign as the module
        // user; finally removes it.
        CourierTestHome.sql("INSERT INTO SignKeyAccess (UserInfo, SignKey) VALUES (340, " + SignJobsTest.key.getDBID() + ")");
        Doc doc = null;
        try {
            Session.getSession().setCurrentOrg(org);
            assertTrue(User.registerUser("fss", "fss".toCharArray()));
            // The new letter is saved and moved to Draft before signing, because the common
            // handlers act on the draft folder.
            doc = DocumentFactory.getInstance().createDocument("LETTER", true);
            doc.getField("Subject").setValue("Черновик страхователя");
            DocumentFactory.getInstance().saveDocument(doc, false);
            assertTrue(MoveDocUtils.move2Folder(doc, "Draft"));
            int id = doc.getDBID();
            IMultiDocActionAccess acc = access(doc);

            // The handler runs later on the event thread; the test answers password prompts until
            // one Sign row exists.
            SwingUtilities.invokeLater(() -> new AddSignCommonHandler(acc, SignJobsTest.key).execute());
            SignJobsTest.passwordsUntil(() -> CourierTestHome.rows("SELECT ID FROM Sign WHERE Doc = ?", id).size() == 1, "signed");

            SwingUtilities.invokeLater(() -> new DelSignCommonHandler(acc, SignJobsTest.key).execute());
            // Confirms the question about deleting the selected signature; the Sign rows must then
            // disappear.
            ExchangeJobsTest.answer("удалить выбранную подпись");
            DocumentJobsTest.waitShowing(() -> CourierTestHome.rows("SELECT ID FROM Sign WHERE Doc = ?", id).isEmpty(), "unsigned");
        } finally {
            Session.getSession().setCurrentOrg(before);
            setUser(admin);
            CourierTestHome.sql("DELETE FROM SignKeyAccess WHERE UserInfo = 340");
            // The cleanup runs only for a document that was created and saved, since doc stays
            // null if the test fails earlier.
            if (doc != null && doc.getDBID() > 0) {
                CourierTestHome.sql("DELETE FROM Sign WHERE Doc = " + doc.getDBID(), "DELETE FROM Doc WHERE ID = " + doc.getDBID());
            }
        }
    }

    @Test
    void signAndSendMovesTheSignedLetterToSendAndSendsIt() throws Exception {
        File shared = SignJobsTest.sharedFolder();
        SignJobsTest.correspondent();
        int id = DocumentJobsTest.newLetter("Подписать и отправить");
        Doc doc = DocumentFactory.getInstance().getDocument(id);
        assertTrue(MoveDocUtils.move2Folder(doc, "Draft"));

        DocumentJobsTest.select("Черновики", id);
        DocumentJobsTest.run(new AddSignCommonHandler(frame, SignJobsTest.key));
        SignJobsTest.passwordsUntil(() -> CourierTestHome.rows("SELECT ID FROM Sign WHERE Doc = ?", id).size() == 1, "signed");
        // After signing, the handler asks whether to encrypt and send; the test answers yes, then
        // confirms the connections list.
        ExchangeJobsTest.answer("Зашифровать и отправить");
        click(waitDialog(d -> d instanceof CommunicListDlg, "connections"), "OK");
        // Sending is complete when the letter's folder becomes 21.
        SignJobsTest.passwordsUntil(() -> SignJobsTest.folderOf("Подписать и отправить").equals(List.of(List.of(21))), "sent");
        // The packet file sits under ORG/CLIENT of the shared folder, named by the SendPacket row
        // joined to the document's Destination.
        assertTrue(new File(shared, "ORG" + File.separator + "CLIENT" + File.separator + packet(id)).isFile(), "packet in the shared folder");
    }

    @Test
    void sendPreparationSignsTheDraftMovesItToSendAndSendsIt() throws Exception {
        LocalOrg org = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7700000340");
        LocalOrg before = Session.getSession().getCurrentOrg();
        User admin = User.getCurrentUser();
        SignJobsTest.correspondent();
        File shared = SignJobsTest.sharedFolder(340);
        // The cipher key is created only if it is missing, so a repeated run in the same database
        // does not insert it twice.
        if (CourierTestHome.rows("SELECT ID FROM CryptoKey WHERE ID = 9340").isEmpty()) {
            SignJobsTest.cipherKey(9340, "fss-cipher", 340, true);
        }
        int key = SignJobsTest.key.getDBID();
        // the organisation's key: the sending checks the signatures of the keys the organisation owns
        CourierTestHome.sql("UPDATE SignKey SET Org = 340 WHERE ID = " + key,
                "INSERT INTO SignKeyAccess (UserInfo, SignKey) VALUES (340, " + key + ")", "INSERT INTO SignLevel (ID, Name) VALUES (9340, 'Руководитель')",
                "INSERT INTO SignKeyLevel (Org, SignLevel, SignKey) VALUES (340, 9340, " + key + ")",
                // the correspondent in a group of the organisation and its users
                "INSERT INTO AbonentGroup (ID, Name) VALUES (9340, 'Клиенты')",
                "INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES (9340, 20)",
                "INSERT INTO LocalOrgAbonents (Org, AbonentGroup) VALUES (340, 9340)",
                "INSERT INTO AbonentGroupAccess (UserGroup, AbonentGroup) VALUES (340, 9340)");
        // An array holds the ID so the value set inside try reaches finally; it stays 0 if the
        // document was never saved.
        int[] id = {0};
        try {
            Session.getSession().setCurrentOrg(org);
            assertTrue(User.registerUser("fss", "fss".toCharArray()));
            // the module's own report: the module user's lists show the types of its group
            Doc doc = DocumentFactory.getInstance().createDocument("FSS_F4", true);
            DocumentFactory.getInstance().saveDocument(doc, false);
            id[0] = doc.getDBID();
            // Addresses the report to external organisation 20, which the statements above put in
            // the organisation's subscriber group.
            Session.getCoreManager().getDocDestinationManager().addDestination(doc, ExternalOrg.getExternalOrg(20));
            assertTrue(MoveDocUtils.move2Folder(doc, "Draft"));

            DocumentJobsTest.run(new SendPrepareAction(access(doc)));
            click(waitDialog(d -> d.getTitle().equals("Выбор ключа"), "key"), "ОК");
            // Password prompts are answered until the connections list shows, then its OK starts
            // the exchange.
            SignJobsTest.passwordsUntil(() -> onEdt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof CommunicListDlg
                    && w.isShowing())), "connections");
            click(waitDialog(d -> d instanceof CommunicListDlg, "connections"), "OK");
            // Sending is complete when the document's folder becomes 346.
            SignJobsTest.passwordsUntil(() -> CourierTestHome.rows("SELECT Folder FROM Doc WHERE ID = ?", doc.getDBID())
                    .equals(List.of(List.of(346))), "sent");
            assertTrue(new File(shared, "7700000340" + File.separator + "CLIENT" + File.separator + packet(doc.getDBID())).isFile(),
                    "packet in the shared folder");
        } finally {
            Session.getSession().setCurrentOrg(before);
            setUser(admin);
            // Hands the key back to organisation 1 and deletes the inserted rows, each referring
            // row before the row it refers to; the cipher key 9340 is left for later runs.
            CourierTestHome.sql("UPDATE SignKey SET Org = 1 WHERE ID = " + key, "DELETE FROM SignKeyAccess WHERE UserInfo = 340",
                    "DELETE FROM SignKeyLevel WHERE Org = 340",
                    "DELETE FROM SignLevel WHERE ID = 9340", "DELETE FROM AbonentGroupAccess WHERE AbonentGroup = 9340",
                    "DELETE FROM LocalOrgAbonents WHERE AbonentGroup = 9340", "DELETE FROM AbonentGroupOrgs WHERE AbonentGroup = 9340",
                    "DELETE FROM AbonentGroup WHERE ID = 9340", "DELETE FROM Sign WHERE Doc = " + id[0], "DELETE FROM Doc WHERE ID = " + id[0]);
        }
    }

    @Test
    void organisationSettingsOpenFromModuleMenuAndSave() throws Exception {
        LocalOrg before = Session.getSession().getCurrentOrg();
        LocalOrg org = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7700000340");
        // The old name and default folder are kept so finally can save them back.
        String name = org.getName();
        com.priretec.courier.doc.Folder work = org.getDefaultFolder();
        com.priretec.courier.doc.Folder draft = org.getRootFolder().getSubFolder(
                Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Draft"));
        // A name that differs on every run shows that the row read back comes from this save.
        String changed = "Страхователь " + System.nanoTime();
        User admin = User.getCurrentUser();
        // the command saves the program's state, which no other test expects to find
        File state = new File(CourierTestHome.dir(), "prgstate.cfg");
        // Records whether the state file existed, so finally deletes it only when this test
        // created it.
        boolean stateKept = state.exists();
        try {
            Session.getSession().setCurrentOrg(org);
            assertTrue(User.registerUser("fss", "fss".toCharArray()));
            CommonDocCommandsTest.perform("OrgPropertyAction");
            Dialog dlg = waitDialog(d -> d.getTitle().startsWith("Свойства организации"), "organisation settings");
            // Sets the bean properties on the event thread; the block returns null only because
            // onEdt takes a value.
            onEdt(() -> {
                com.priretec.beans.BeanPropertyPanel panel = findAll(dlg, com.priretec.beans.BeanPropertyPanel.class).get(0);
                panel.setValue("name", changed);
                panel.setValue("defaultFolder", draft); // the working folder is one of the drafts folders
                return null;
            });
            click(dlg, "OK");
            waitFor(() -> !dlg.isShowing(), "settings closed");
            // The Org row must hold the new name and the draft folder's ID.
            assertEquals(List.of(List.of(changed, draft.getDBID())),
                    CourierTestHome.rows("SELECT Name, DefaultFolder FROM Org WHERE ID = ?", org.getDBID()));
        } finally {
            // the saved settings hand the main window the organisations of the user they were saved by
            onEdt(() -> null);
            // Two empty round trips to the event thread let events posted by the save run before
            // the user and organisations are reset.
            onEdt(() -> null);
            setUser(admin);
            // The admin's organisations are given back to the frame on the event thread.
            List<LocalOrg> orgs = LocalOrg.getLocalOrgsByUser(admin);
            onEdt(() -> {
                frame.setLocalOrgs(orgs);
                return null;
            });
            Session.getSession().setCurrentOrg(before);
            if (!stateKept) {
                state.delete();
            }
            // Restores the organisation's name and default folder and saves it, undoing the
            // dialog's change.
            org.setName(name);
            org.setDefaultFolder(work);
            Session.getCoreManager().save(org);
        }
    }

    @Test
    void settingsReportNamesTheCurrentOrganisation() throws Exception {
        CommonDocCommandsTest.perform("ExportConfigAction");
        AtomicReference<Window> report = new AtomicReference<>();
        // Waits until a showing TextComponentFrame exists; peek stores it in report for reading
        // and disposing.
        waitFor(() -> onEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing()
                && w instanceof com.priretec.courier.action.handlers.util.TextComponentFrame).peek(report::set).count() > 0), "settings report");
        String text = onEdt(() -> findAll(report.get(), javax.swing.text.JTextComponent.class).get(0).getText());
        onEdt(() -> {
            report.get().dispose();
            return null;
        });
        // The report must name the current organisation's system name after the label «Системное
        // имя организации: ».
        assertTrue(text.contains("Системное имя организации: " + Session.getSession().getCurrentOrg().getSystemName()), text);
    }

    /** The name of the packet that carries the document. */
    static Object packet(int id) throws Exception {
        // Takes the first column of the first row, so it fails with an index error when the
        // document has no destination yet.
        return CourierTestHome.rows("SELECT SendPacket.FileName FROM SendPacket INNER JOIN Destination"
                + " ON Destination.SendPacket = SendPacket.ID WHERE Destination.Doc = ?", id).get(0).get(0);
    }

    /** The user the program works for, as a login leaves it. */
    static void setUser(User user) throws Exception {
        // Writes the private static field currentUser through reflection, because the test sets
        // the user directly and not through a login.
        Field current = User.class.getDeclaredField("currentUser");
        current.setAccessible(true);
        current.set(null, user);
    }

    /** The document list's access with one selected document. */
    static IMultiDocActionAccess access(Doc doc) throws Exception {
        Object parent = onEdt(() -> frame.getContentPane());
        // The proxy answers by method name: the frame's content pane, the one document, its
        // folder, and the frame's state holder; both flag methods give false and any other method
        // gives null.
        return (IMultiDocActionAccess) Proxy.newProxyInstance(CommonModuleJobsTest.class.getClassLoader(),
                new Class<?>[] {IMultiDocActionAccess.class}, (p, m, a) -> switch (m.getName()) {
                    case "getParentComponent" -> parent;
                    case "getSelectedDocs" -> List.of(doc);
                    case "getCurrentFolder" -> doc.getFolder();
                    case "getCurrentDoc" -> doc;
                    case "getStateHolder" -> frame.getStateHolder();
                    case "isMultiSelectedDocs", "isContentActual" -> false;
                    default -> null;
                });
    }
}
