/*
 * Drives the running client through a link's whole life. Two new letters are created, and a link
 * from the first to the second is saved straight through Link. The test checks the Link table,
 * then the main window's link pane after a refresh, then deletes the link in the editor and waits
 * for the row to leave the database once the editor saves. The frame is shared with
 * DocumentJobsTest, whose helpers create, select, open and close documents. A second test checks
 * that a link's removal field, set as text, reads back as a Timestamp.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.LinkPanel;
import com.priretec.courier.action.handlers.OpenDocHandler;
import com.priretec.courier.action.handlers.RefreshLinksHandler;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.view.docview.link.LinkListView;

import java.sql.Timestamp;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A saved link between two letters shows in the link pane of the main window once it is
 * refreshed, and is deleted from the link pane of the editor.
 */
class LinkJobsTest {
    /**
     * Main window of the started client, set once before all tests and handed to DocumentJobsTest
     * so its helpers act on the same window.
     */
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        frame = CourierTestHome.start();
        // DocumentJobsTest's helpers read their own static frame, so it must point at this window
        // before any of them runs.
        DocumentJobsTest.frame = frame;
    }

    /**
     * Rows of the Link table whose owner is the given document ID, each row a one-element list
     * holding the linked document's ID; an empty list means the document owns no links.
     */
    static List<List<Object>> links(int owner) throws Exception {
        return CourierTestHome.rows("SELECT ItemDoc FROM Link WHERE OwnerDoc = ?", owner);
    }

    @Test
    void linkIsShownOnRefreshAndDeletedInTheEditor() throws Exception {
        // Both letters are new, so their IDs differ from any other test's; the first one owns the
        // link.
        int a = DocumentJobsTest.newLetter("Письмо со связью");
        int b = DocumentJobsTest.newLetter("Связанное письмо");
        // Selecting a letter in the Подготовка folder makes it the frame's current document, which
        // is how each Doc is obtained; b is selected first so a ends up current.
        DocumentJobsTest.select("Подготовка", b);
        Doc docB = onEdt(() -> frame.getCurrentDoc());
        DocumentJobsTest.select("Подготовка", a);
        Doc docA = onEdt(() -> frame.getCurrentDoc());
        Link.saveLinkList(List.of(new Link(docA, docB, "LETTER", "ответ")).iterator());
        // A single link row for a, pointing at b, proves the save reached the database.
        assertEquals(List.of(List.of(b)), links(a));
        // saving the link refreshes both letters and with them the document list
        DocumentJobsTest.select("Подготовка", a);

        // The editor's LinkPanel is also a LinkListView, so it is filtered out to get the main
        // window's own link pane.
        LinkListView pane = onEdt(() -> findAll(frame, LinkListView.class).stream()
                .filter(v -> !(v instanceof LinkPanel)).findFirst().get());
        JTable table = onEdt(() -> findAll(pane, JTable.class).get(0));
        // The links tab is brought to front in every tabbed pane that has one, so the pane is
        // showing when its rows are refreshed.
        onEdt(() -> {
            for (JTabbedPane tabs : findAll(frame, JTabbedPane.class)) {
                if (tabs.indexOfTab("Связи") >= 0) {
                    tabs.setSelectedIndex(tabs.indexOfTab("Связи"));
                }
            }
        });
        // The refresh is posted to the event thread without waiting, and waitFor polls the table
        // until the single link appears.
        SwingUtilities.invokeLater(() -> new RefreshLinksHandler(pane).execute());
        waitFor(() -> table.getRowCount() == 1, "link in the main window");

        // Opens the current document, letter a, in an editor; its controller is then found by that
        // document's ID.
        DocumentJobsTest.run(new OpenDocHandler(frame));
        DocEditController ec = DocumentJobsTest.editor(doc -> doc.getDBID() == a);
        LinkPanel panel = onEdt(() -> findAll(ec.getWindow(), LinkPanel.class).get(0));
        JTable rows = onEdt(() -> findAll(panel, JTable.class).get(0));
        waitFor(() -> rows.getRowCount() == 1, "link in the editor");
        // The delete action works on the selected row, so the only link is selected first.
        onEdt(() -> rows.setRowSelectionInterval(0, 0));
        // the delete button of the link pane's toolbar (LinkPanelToolBarActionList)
        AbstractButton delete = onEdt(() -> findAll(panel.getParent(), AbstractButton.class).stream()
                .filter(bt -> bt.getAction() != null && "Удалить связь".equals(bt.getAction().getValue(Action.NAME)))
                .findFirst().get());
        // doClick is posted rather than run, so the confirmation dialog it opens does not block
        // the test thread, which answers it next.
        SwingUtilities.invokeLater(delete::doClick);
        answerOptionPane("удалить связь");
        // the mark is written with the document
        type(DocumentJobsTest.field(ec, "Subject"), "Письмо без связи");
        click(ec.getWindow(), "Сохранить");
        // Polls the database until a has no link rows left.
        DocumentJobsTest.waitShowing(() -> links(a).isEmpty(), "link deleted");
        DocumentJobsTest.close(ec);
    }

    /** A read document's link takes its fields from their text (XMLDocReader), the removal time too. */
    @Test
    void removalTimeOfALinkIsTakenFromItsText() throws Exception {
        // An empty link is enough here, because only the parsing of the removal field from its
        // text form is checked.
        Link link = new Link();
        link.setFieldValue("itemRemove", "2024-05-06 14:30:00.0");
        assertEquals(Timestamp.valueOf("2024-05-06 14:30:00"), link.getRemove());
    }
}
