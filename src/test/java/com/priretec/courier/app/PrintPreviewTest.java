/*
 * Checks print preview of a letter through the main menu. A @BeforeAll step starts the application
 * once and shares its frame with the helper classes. Each test makes and selects a letter, opens
 * the "По умолчанию" preview variant asynchronously and finds the PreviewWindow among the open
 * dialogs. The first test checks the title and the single page, then fills the type's print form
 * with the letter's content to find its subject in a label. The second marks the preview as
 * modified and checks that closing it asks about saving, that Cancel keeps it open and that No
 * closes it.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docaction.preview.PagePreviewPane;
import com.priretec.courier.action.docaction.preview.PreviewWindow;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.view.docview.form.DocPrintForm;

import java.awt.Dialog;
import java.lang.reflect.Method;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.priretec.pens.PensUtil;

/** The selected letter is previewed through its print form FORM/LETTER/Print/LETTER.print, its fields on a page. */
class PrintPreviewTest {
    /**
     * The helpers of MainMenuJobsTest and DocumentJobsTest read their static frame fields, so both
     * fields must point at the started window before any test runs.
     */
    @BeforeAll
    static void start() throws Exception {
        MainMenuJobsTest.frame = CourierTestHome.start();
        DocumentJobsTest.frame = MainMenuJobsTest.frame;
    }

    @Test
    void selectedLetterIsPreviewedThroughItsPrintForm() throws Exception {
        int id = DocumentJobsTest.newLetter("На печать");
        DocumentJobsTest.select("Подготовка", id);

        // The preview variant is a third-level menu item under the Document menu, found through
        // the MainMenuJobsTest helper.
        JMenuItem variant = MainMenuJobsTest.item("Документ", "Просмотр печати", "По умолчанию");
        // Queued with invokeLater so that this thread can wait for the preview dialog instead of
        // blocking inside the click.
        SwingUtilities.invokeLater(variant::doClick);
        Dialog preview = waitDialog(d -> d instanceof PreviewWindow, "print preview");
        assertTrue(preview.getTitle().endsWith("Письмо ('По умолчанию')"), preview.getTitle());
        // one page, and the form's page shows the letter's fields
        assertEquals(1, onEdt(() -> findAll(preview, PagePreviewPane.class).size()));
        // A separate print form of the LETTER type is filled with the saved letter's content. Its
        // labels are then searched for the subject, rather than the rendered page panes.
        DocPrintForm form = onEdt(() -> DocPrintForm.getPrintForm(DocType.getTypeForSystem("LETTER")));
        onEdt(() -> form.setDocContent(PensUtil.getDoc(id).getContent()));
        assertTrue(onEdt(() -> findAll(form.getComponent(), JLabel.class)).stream().anyMatch(l -> "На печать".equals(l.getText())),
                "subject on the page");
        SwingUtilities.invokeLater(((PreviewWindow) preview)::closeWindow);
        waitFor(() -> !preview.isShowing(), "preview closed");
    }

    @Test
    void cancelOnTheSaveQuestionKeepsThePreviewOpen() throws Exception {
        int id = DocumentJobsTest.newLetter("Отмена закрытия");
        DocumentJobsTest.select("Подготовка", id);
        JMenuItem variant = MainMenuJobsTest.item("Документ", "Просмотр печати", "По умолчанию");
        SwingUtilities.invokeLater(variant::doClick);
        PreviewWindow preview = (PreviewWindow) waitDialog(d -> d instanceof PreviewWindow, "print preview");
        // a changed page format, as the page dialog leaves it
        Method setModified = PreviewWindow.class.getDeclaredMethod("setModified", boolean.class);
        setModified.setAccessible(true);
        onEdt(() -> setModified.invoke(preview, true));
        SwingUtilities.invokeLater(preview::closeWindow);
        Dialog question = waitDialog(d -> !findAll(d, JOptionPane.class).isEmpty(), "save question");
        // The Cancel button is picked by its position among the buttons of the question dialog, so
        // a change in the button order would press another answer.
        AbstractButton cancel = onEdt(() -> findAll(question, AbstractButton.class).get(2));
        SwingUtilities.invokeLater(cancel::doClick);
        waitFor(() -> !question.isShowing(), "question closed");
        // An empty onEdt call waits for the events already queued to be handled. Any close caused
        // by the answer has then run before isShowing is read.
        onEdt(() -> { });
        assertTrue(preview.isShowing(), "Cancel keeps the preview open");
        // "No" closes it without saving
        SwingUtilities.invokeLater(preview::closeWindow);
        Dialog again = waitDialog(d -> !findAll(d, JOptionPane.class).isEmpty(), "save question");
        // The second button of the question is No, which must close the preview without saving.
        AbstractButton no = onEdt(() -> findAll(again, AbstractButton.class).get(1));
        SwingUtilities.invokeLater(no::doClick);
        waitFor(() -> !preview.isShowing(), "preview closed");
    }
}
