/*
 * Adds a comment to a selected letter through AddCommentAction and checks that the DocComment
 * table holds exactly the typed text, single quotes unchanged. The frame and database come from
 * DocumentJobsTest.start; perform is shared with CommonModuleJobsTest.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A comment typed for the selected document is kept with it (quotes included). */
class CommonDocCommandsTest {

    @BeforeAll
    static void start() throws Exception {
        DocumentJobsTest.start();
    }

    /**
     * Finds the frame's action by id and asserts it is enabled, which requires the caller to
     * select a document first. It then fires the action later on the event thread, so a dialog the
     * action opens does not block the caller.
     */
    static void perform(String id) throws Exception {
        Action action = onEdt(() -> DocumentJobsTest.frame.getAction(id));
        assertTrue(onEdt(action::isEnabled), id + " enabled for the selected document");
        SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(DocumentJobsTest.frame, ActionEvent.ACTION_PERFORMED, id)));
    }

    @Test
    void commentIsKeptWithSelectedDocument() throws Exception {
        int id = DocumentJobsTest.newLetter("Письмо с комментарием");
        DocumentJobsTest.select("Подготовка", id);

        perform("AddCommentAction");
        Dialog dlg = waitDialog(d -> "Комментарий".equals(d.getTitle()), "comment");
        type(onEdt(() -> findAll(dlg, JTextArea.class).get(0)), "Проверено, можно 'отправлять'");
        click(dlg, "OK");
        // The comment row appears only after the dialog closes, so the test waits for it before
        // comparing the single-row, single-column result.
        waitFor(() -> !CourierTestHome.rows("SELECT comment FROM DocComment WHERE Doc = ?", id).isEmpty(), "comment saved");
        assertEquals(List.of(List.of("Проверено, можно 'отправлять'")),
                CourierTestHome.rows("SELECT comment FROM DocComment WHERE Doc = ?", id));
    }
}
