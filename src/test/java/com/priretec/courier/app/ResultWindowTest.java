/*
 * Feeds DocProcessResult entries into a ProcessResultCollector, shows the collected results over
 * the main window, then opens one result's message dialog. Both tests wait until the
 * DocProcessResultFrame instance shows, pick row 0 of its table and wait for a
 * DocProcessResultShowMessage dialog whose text must hold that document's error. Both windows are
 * disposed at the end.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.action.multiaction.DocProcessResultFrame;
import com.priretec.courier.action.multiaction.DocProcessResultShowMessage;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;

import java.awt.Dialog;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The errors a command collects are listed in the result window; a double click on a row
 * shows that document's message.
 */
class ResultWindowTest {

    @BeforeAll
    static void start() throws Exception {
        // Starts the client and its main window through DocumentJobsTest, whose frame the results
        // are shown over.
        DocumentJobsTest.start();
    }

    @Test
    void doubleClickOnAResultShowsItsMessage() throws Exception {
        // newLetter returns the new letter's id; the Doc loaded by it is the one the error is
        // registered for.
        Doc doc = DocumentFactory.getInstance().getDocument(DocumentJobsTest.newLetter("Результат"));
        ProcessResultCollector collector = new ProcessResultCollector("Ошибки обработки");
        collector.registerTaskError(new DocProcessResult(doc, "Отказ по документу"));
        // showResults is queued on the event thread and not awaited, so the window is polled for
        // below.
        SwingUtilities.invokeLater(() -> collector.showResults(DocumentJobsTest.frame));

        DocumentJobsTest.waitShowing(() -> onEdt(() -> {
            try {
                // An exception from getInstance counts as the window not showing yet.
                return DocProcessResultFrame.getInstance().isShowing();
            } catch (Exception notYet) {
                return false;
            }
        }), "result window");
        DocProcessResultFrame results = DocProcessResultFrame.getInstance();
        // The first JTable found in the result window is the list of results.
        JTable table = onEdt(() -> findAll(results, JTable.class).get(0));
        SwingUtilities.invokeLater(() -> {
            table.setRowSelectionInterval(0, 0);
            // A left-button MOUSE_CLICKED with click count 2 at (5, 5), inside row 0, which the
            // same task selected just before.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_DOWN_MASK, 5, 5, 2, false, MouseEvent.BUTTON1));
        });
        Dialog message = waitDialog(d -> d instanceof DocProcessResultShowMessage, "the result's message");
        assertTrue(text(message).contains("Отказ по документу"), text(message));
        onEdt(message::dispose);
        onEdt(results::dispose);
    }

    /** With the list sorted, the message shown is the one of the selected row's document. */
    @Test
    void sortedResultsShowTheMessageOfTheSelectedRow() throws Exception {
        Doc first = DocumentFactory.getInstance().getDocument(DocumentJobsTest.newLetter("Первый результат"));
        Doc second = DocumentFactory.getInstance().getDocument(DocumentJobsTest.newLetter("Второй результат"));
        ProcessResultCollector collector = new ProcessResultCollector("Ошибки обработки");
        collector.registerTaskError(new DocProcessResult(first, "Отказ по первому"));
        collector.registerTaskError(new DocProcessResult(second, "Отказ по второму"));
        SwingUtilities.invokeLater(() -> collector.showResults(DocumentJobsTest.frame));
        DocumentJobsTest.waitShowing(() -> onEdt(() -> {
            try {
                return DocProcessResultFrame.getInstance().isShowing();
            } catch (Exception notYet) {
                return false;
            }
        }), "result window");
        DocProcessResultFrame results = DocProcessResultFrame.getInstance();
        com.priretec.courier.view.docview.ditable.DocInfoTable table = onEdt(() -> findAll(results,
                com.priretec.courier.view.docview.ditable.DocInfoTable.class).get(0));
        onEdt(() -> {
            // Sorts by descending database id, so row 0 holds the second letter only when its id
            // is above the first's; the expected message relies on that.
            table.setDocComparator((a, b) -> ((Doc) b).getDBID() - ((Doc) a).getDBID());
            table.setRowSelectionInterval(0, 0);
        });
        // showMessage is called directly instead of a double click, and must take the document of
        // the selected row in sorted order.
        SwingUtilities.invokeLater(results::showMessage);
        Dialog message = waitDialog(d -> d instanceof DocProcessResultShowMessage, "the result's message");
        assertTrue(text(message).contains("Отказ по второму"), text(message));
        onEdt(message::dispose);
        onEdt(results::dispose);
    }
}
