package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.handlers.NewDocHandler;
import com.priretec.courier.doc.DocType;
import com.priretec.ui.CalendarDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The standard procedures that the plain type LETTER names in home/FORM: fill on create
 * (OnCreate/LETTER.link), a virtual field (VFields/LETTER.vfields) and editor links (and a field filled
 * from a quick-reference dictionary; Edit/LETTER.link), run from the document
 * editor as the main window opens it.
 */
class LetterProceduresTest {
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        frame = CourierTestHome.start();
    }

    @Test
    void newLetterIsDatedShowsItsInfoAndItsDateFieldOpensTheCalendar() throws Exception {
        DocumentJobsTest.frame = frame;
        DocumentJobsTest.run(new NewDocHandler(frame, DocType.getTypeForSystem("LETTER")));
        DocEditController ec = DocumentJobsTest.editor(doc -> doc.getDBID() == 0);
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        JTextComponent date = DocumentJobsTest.field(ec, "Date");
        assertEquals(today, onEdt(() -> date.getText()));
        String info = onEdt(() -> ec.getEditPanel().getCurrentDoc().getContent().getField("Info").getValue());
        assertFalse(info.isEmpty(), "virtual field Info: " + info);

        SwingUtilities.invokeLater(() -> date.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
                .actionPerformed(new ActionEvent(date, ActionEvent.ACTION_PERFORMED, "")));
        Dialog calendar = waitDialog(d -> d instanceof CalendarDialog, "calendar of the date field");
        SwingUtilities.invokeLater(((CalendarDialog) calendar)::closeWindow);
        waitFor(() -> !calendar.isShowing(), "calendar closed");
        assertEquals(today, onEdt(() -> date.getText()), "a cancelled calendar keeps the date");
        SwingUtilities.invokeLater(ec::closeEditFrame);
        answerOptionPane("Сохранить");
        DocumentJobsTest.waitShowing(() -> !ec.getWindow().isShowing(), "editor closed");
    }

    @Test
    void enterInTheCurrencyFieldFillsItsNameFromTheDictionary() throws Exception {
        com.priretec.qref.Dictionary valut = com.priretec.qref.QuickReferens.getDictionary("valut");
        com.priretec.qref.FieldDesc[] desc = valut.getFieldList();
        com.priretec.qref.DictField[] row = new com.priretec.qref.DictField[desc.length];
        String[] values = {"978", "EUR", "100", "1", "евро", "евро", "евро", "1", "цент", "цента", "центов"};
        for (int i = 0; i < desc.length; i++) {
            row[i] = new com.priretec.qref.DictField(desc[i], values[i]);
        }
        new com.priretec.qref.DictionaryTable(valut).insert(row);

        DocumentJobsTest.frame = frame;
        DocumentJobsTest.run(new NewDocHandler(frame, DocType.getTypeForSystem("LETTER")));
        DocEditController ec = DocumentJobsTest.editor(doc -> doc.getDBID() == 0);
        JTextComponent currency = DocumentJobsTest.field(ec, "Currency");
        type(currency, "978");
        SwingUtilities.invokeLater(() -> currency.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
                .actionPerformed(new ActionEvent(currency, ActionEvent.ACTION_PERFORMED, "")));
        JTextComponent name = DocumentJobsTest.field(ec, "CurrencyName");
        DocumentJobsTest.waitShowing(() -> onEdt(() -> "EUR".equals(name.getText())), "currency name filled");
        SwingUtilities.invokeLater(ec::closeEditFrame);
        answerOptionPane("Сохранить");
        DocumentJobsTest.waitShowing(() -> !ec.getWindow().isShowing(), "editor closed");
    }
}
