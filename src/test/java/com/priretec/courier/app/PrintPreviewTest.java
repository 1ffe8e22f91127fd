package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docaction.preview.PreviewWindow;

import java.awt.Dialog;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SC-05: the selected letter is previewed through its print form FORM/LETTER/Print/LETTER.print. */
class PrintPreviewTest {
    @BeforeAll
    static void start() throws Exception {
        MainMenuJobsTest.frame = CourierTestHome.start();
        DocumentJobsTest.frame = MainMenuJobsTest.frame;
    }

    @Test
    void selectedLetterIsPreviewedThroughItsPrintForm() throws Exception {
        int id = DocumentJobsTest.newLetter("На печать");
        DocumentJobsTest.select("Подготовка", id);

        JMenuItem variant = MainMenuJobsTest.item("Документ", "Просмотр печати", "По умолчанию");
        SwingUtilities.invokeLater(variant::doClick);
        Dialog preview = waitDialog(d -> d instanceof PreviewWindow, "print preview");
        assertTrue(preview.getTitle().endsWith("Письмо ('По умолчанию')"), preview.getTitle());
        SwingUtilities.invokeLater(((PreviewWindow) preview)::closeWindow);
        waitFor(() -> !preview.isShowing(), "preview closed");
    }
}
