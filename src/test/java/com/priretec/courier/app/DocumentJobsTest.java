/*
 * Tests document work in the running main window. Handlers are queued on the event thread as a
 * menu item runs them, and the tests then poll for the editor or dialog that opens, type into
 * fields, press buttons by their labels and check the resulting rows in the database. The static
 * helpers here (run, editor, waitShowing, field, close, saveNew, newLetter, select) are also used
 * by other test classes, which set frame before calling them. Most tests start from a new letter
 * that is saved through its editor and then selected in «Подготовка». Others cover archiving,
 * giving up a database connection after a failed row read, and the menu setup dialog.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.handlers.CopyHandler;
import com.priretec.courier.action.handlers.DeleteHandler;
import com.priretec.courier.action.handlers.MoveHandler;
import com.priretec.courier.action.handlers.NewDocHandler;
import com.priretec.courier.action.multiaction.DocProcessResultShowMessage;
import com.priretec.courier.action.multiaction.DocPropertyDlg;
import com.priretec.courier.admin.UserMenuConstructorDlg;
import com.priretec.courier.arch.Archiver;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocMovement;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.grouping.StatementDocIterator;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Container;
import java.awt.Dialog;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * New, open, copy, properties and move or delete of documents in the main window through the menu handlers and the
 * document editor; the documents, their fields and their history rows are in the database; archiving as at exit; the
 * menu setup.
 */
class DocumentJobsTest {
    /**
     * Set by start here, or by other test classes before they use the helpers; newLetter and
     * select work on this window.
     */
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        frame = CourierTestHome.start();
    }

    /** Runs a handler as its menu item does, without waiting for the windows it opens. */
    static void run(Handler handler) {
        // invokeLater returns at once, so a handler that opens a modal window does not block the
        // test. Callers then wait for that window with editor, waitDialog or waitShowing.
        SwingUtilities.invokeLater(handler::execute);
    }

    /** The open editor whose document satisfies the predicate. */
    static DocEditController editor(Predicate<Doc> p) throws Exception {
        AtomicReference<DocEditController> found = new AtomicReference<>();
        // The search runs inside the polling, so the match is passed out through the
        // AtomicReference. Only editors that are showing count, and when several satisfy p, the
        // first in frame-list order wins.
        waitShowing(() -> {
            for (Object c : Collections.list(DocEditController.getFrameList())) {
                DocEditController ec = (DocEditController) c;
                if (ec.getWindow().isShowing() && p.test(ec.getEditPanel().getCurrentDoc())) {
                    found.set(ec);
                    return true;
                }
            }
            return false;
        }, "document editor");
        return found.get();
    }

    /** Waits for the condition; a message window that shows instead is the failure. */
    static void waitShowing(java.util.concurrent.Callable<Boolean> condition, String what) throws Exception {
        try {
            waitFor(condition, what);
        } catch (AssertionError e) {
            // On timeout, the text of every dialog that is showing is added to the failure, so a
            // message box that appeared instead of the expected state shows in the report.
            StringBuilder shown = new StringBuilder();
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()) {
                    shown.append(text((Dialog) w));
                }
            }
            // The original AssertionError is kept as the cause.
            throw new AssertionError(e.getMessage() + "; shown: " + shown, e);
        }
    }

    static void close(DocEditController ec) throws Exception {
        // Queued instead of called, so a prompt that the close raises does not block this thread;
        // the wait ends when the window is no longer showing.
        SwingUtilities.invokeLater(ec::closeEditFrame);
        waitShowing(() -> !ec.getWindow().isShowing(), "editor closed");
    }

    static JTextComponent field(DocEditController ec, String name) throws Exception {
        return onEdt(() -> {
            Container c = ec.getEditPanel().getFieldView(name).getComponent();
            // When the field view's component is a container, the first text component found
            // inside it is used.
            return c instanceof JTextComponent ? (JTextComponent) c : findAll(c, JTextComponent.class).get(0);
        });
    }

    /** Types the subject into the editor of a new document, saves it with the editor's button, closes it. */
    static int saveNew(String subject) throws Exception {
        // The new document's editor is found by DBID 0, since its document has no database id
        // until it is saved.
        DocEditController ec = editor(doc -> doc.getDBID() == 0);
        type(field(ec, "Subject"), subject);
        click(ec.getWindow(), "Сохранить");
        // isContentActual is polled as the sign that the save has finished, and only after that is
        // the id read; before then the document still has DBID 0.
        waitShowing(ec::isContentActual, "document saved");
        int id = ec.getEditPanel().getCurrentDoc().getDBID();
        close(ec);
        return id;
    }

    static int newLetter(String subject) throws Exception {
        // The handler is queued first, and saveNew then waits for the editor that it opens.
        run(new NewDocHandler(frame, DocType.getTypeForSystem("LETTER")));
        return saveNew(subject);
    }

    static void select(String folder, int id) throws Exception {
        CourierTestHome.openFolder(frame, folder);
        // Fails the test with the id and the folder in the message when the document is not in
        // that folder's list.
        assertTrue(CourierTestHome.selectDoc(frame, id), "document " + id + " in the list of " + folder);
    }

    static List<List<Object>> events(int id) throws Exception {
        // Each row is a one-element list with the event type, in insertion order, so callers check
        // membership with List.of(type).
        return CourierTestHome.rows("SELECT EventType FROM EventsHistory WHERE Doc = ? ORDER BY ID", id);
    }

    @Test
    void newDocumentIsFilledSavedAndListed() throws Exception {
        int id = newLetter("Первое письмо");

        assertEquals(List.of(List.of("Первое письмо")),
                CourierTestHome.rows("SELECT ValueData FROM DocField WHERE Doc = ? AND Name = 'Subject'", id));
        assertEquals(List.of(List.of(2, 1, "Первое письмо")), // the name: the type's document info (its subject)
                CourierTestHome.rows("SELECT Folder, Owner, Name FROM Doc WHERE ID = ?", id));
        assertTrue(events(id).contains(List.of(1)), "creation in the history: " + events(id));
        select("Подготовка", id);
        JTable table = onEdt(() -> findAll(frame, StorageView.class).get(0).getFolderView());
        // The cells of the selected row are gathered on the event thread and matched by value, so
        // the check does not depend on column order.
        List<Object> row = onEdt(() -> {
            List<Object> cells = new java.util.ArrayList<>();
            for (int c = 0; c < table.getColumnCount(); c++) {
                cells.add(table.getValueAt(table.getSelectedRow(), c));
            }
            return cells;
        });
        assertTrue(row.contains("Первое письмо"), "the list row shows the subject column: " + row);
    }

    @Test
    void savedDocumentOpensAgainWithItsFields() throws Exception {
        int id = newLetter("Открыть снова");
        select("Подготовка", id);

        click(frame, "Открыть"); // as the menu and the tool bar run it: only while the action is enabled
        DocEditController ec = editor(doc -> doc.getDBID() == id);
        assertEquals("Открыть снова", onEdt(() -> field(ec, "Subject").getText()));
        close(ec);
    }

    @Test
    void closeWithSaveThatFailsItsCheckKeepsTheEditorOpen() throws Exception {
        DocType letter = DocType.getTypeForSystem("LETTER");
        // Both flags are read before the change and put back in finally, because the LETTER type
        // object is shared with later tests.
        boolean check = letter.isCheckBeforeSave(), saveWrong = letter.isSaveWrong();
        letter.setCheckBeforeSave(true);
        letter.setSaveWrong(false);
        try {
            run(new NewDocHandler(frame, letter));
            DocEditController ec = editor(doc -> doc.getDBID() == 0);
            type(field(ec, "Subject"), "Тема");
            type(field(ec, "Subject"), ""); // LETTER.check: the subject must be filled
            CompletableFuture<Boolean> closed = new CompletableFuture<>();
            // closeEditFrame runs on the event thread and hands its boolean result back through
            // the future, which leaves this thread free to answer the prompts it raises.
            SwingUtilities.invokeLater(() -> closed.complete(ec.closeEditFrame()));
            answerOptionPane("Сохранить изменения"); // Yes
            click(waitDialog(d -> d instanceof DocProcessResultShowMessage, "check result"), "Выход");
            // The 15-second limit stops the test from hanging if the close never returns.
            assertFalse(closed.get(15, TimeUnit.SECONDS), "nothing was saved, so the letter must not be closed");
            // Marked unmodified so that the final close does not ask to save again.
            onEdt(() -> ec.getEditPanel().setModified(false));
            close(ec);
        } finally {
            letter.setCheckBeforeSave(check);
            letter.setSaveWrong(saveWrong);
        }
    }

    @Test
    void copyIsSavedAsAnotherDocument() throws Exception {
        int id = newLetter("Копия");
        select("Подготовка", id);

        run(new CopyHandler(frame));
        DocEditController ec = editor(doc -> doc.getDBID() == 0);
        assertEquals("Копия", onEdt(() -> field(ec, "Subject").getText()));
        // saveNew picks the copy's editor by DBID 0 and types the same subject again, so exactly
        // two DocField rows in the database hold 'Копия' when the test checks.
        int copy = saveNew("Копия");

        assertNotEquals(id, copy);
        assertEquals(2, CourierTestHome.rows("SELECT Doc FROM DocField WHERE Name = 'Subject' AND ValueData = 'Копия'").size());
    }

    @Test
    void propertiesShowAndRenameTheDocument() throws Exception {
        int id = newLetter("Свойства");
        select("Подготовка", id);

        click(frame, "Свойства");
        Dialog dlg = waitDialog(d -> d instanceof DocPropertyDlg, "document properties");
        assertTrue(text(dlg).contains("Наименование"), text(dlg));
        // The dialog's first text field is the one that receives the new name.
        type(onEdt(() -> findAll(dlg, JTextField.class).get(0)), "Письмо о свойствах");
        click(dlg, "OK");
        waitShowing(() -> CourierTestHome.rows("SELECT ID FROM Doc WHERE ID = ? AND Name = ?", id, "Письмо о свойствах")
                .size() == 1, "document renamed");
    }

    @Test
    void documentMovesToStoreThenToTrashThenIsDeleted() throws Exception {
        int id = newLetter("Переместить");
        select("Подготовка", id);

        // The first movement offered for the type of the current folder is used.
        DocMovement toStore = onEdt(() -> (DocMovement) DocMovement
                .getFolderMovements(findAll(frame, StorageView.class).get(0).getCurrentFolder().getType()).get(0));
        run(new MoveHandler(frame, toStore));
        // Each step is polled, because the handler runs later on the event thread.
        waitShowing(() -> CourierTestHome.rows("SELECT ID FROM Doc WHERE ID = ? AND Folder = 3", id).size() == 1, "moved");
        assertTrue(events(id).contains(List.of(3)), "move in the history: " + events(id));

        select("Хранилище", id);
        run(new DeleteHandler(frame));
        answerOptionPane("");
        waitShowing(() -> CourierTestHome.rows("SELECT ID FROM Doc WHERE ID = ? AND Folder = 4", id).size() == 1, "in the trash");

        select("Корзина", id);
        run(new DeleteHandler(frame));
        answerOptionPane("");
        waitShowing(() -> CourierTestHome.rows("SELECT ID FROM Doc WHERE ID = ?", id).isEmpty(), "deleted");
        assertTrue(CourierTestHome.rows("SELECT Doc FROM DocField WHERE Doc = ?", id).isEmpty());
        // the deletion is recorded after the row is gone
        waitShowing(() -> !CourierTestHome.rows("SELECT ID FROM EventsHistory WHERE EventType = 17 AND UserName = ?",
                CourierTestHome.USER).isEmpty(), "deletion in the history");
    }

    @Test
    void archivingAtExitFindsItsFolderType() throws Exception {
        // as MainFrame.archiveDocs runs it when the user leaves the program
        ProgressDialog pi = onEdt(() -> new ProgressDialog(frame, "Архивация документов", "Операция"));
        // Passes if doArchive returns without throwing for the local organisations of the current
        // user; no rows are checked.
        new Archiver().doArchive(pi, LocalOrg.getLocalOrgsByUser(User.getCurrentUser()));
    }

    @Test
    void listRowThatIsNoDocumentReleasesTheConnection() throws Exception {
        DBMS db = DBMSObject.getDBMS();
        // SELECT -1 returns a row that is not a document, so next has to throw.
        StatementDocIterator it = new StatementDocIterator(db, db.prepareStatement("SELECT -1"), true);
        assertThrows(Exception.class, it::next);
        // another thread (the list of another window) takes the connection after it
        CompletableFuture.runAsync(() -> {
            try {
                db.lockConnection();
                db.releaseConnection();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).get(10, TimeUnit.SECONDS);
    }

    @Test
    void menuSetupOpensWithTheDefaultMenu() throws Exception {
        // The action is fired with a null event on the event thread, without waiting, because it
        // opens a dialog.
        SwingUtilities.invokeLater(() -> frame.getAction("UserMenuAction").actionPerformed(null));
        Dialog dlg = waitDialog(d -> d instanceof UserMenuConstructorDlg, "menu setup");
        assertTrue(text(dlg).contains("Меню по умолчанию"), text(dlg));
        // The dialog is cancelled, and the test waits until it has closed, so it is not left open
        // for later tests.
        click(dlg, "Отмена");
        waitShowing(() -> !dlg.isShowing(), "menu setup closed");
    }
}
