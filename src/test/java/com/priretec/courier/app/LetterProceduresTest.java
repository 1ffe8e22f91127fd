/*
 * Opens the main window once and drives LETTER documents through their configured procedures. The
 * tests cover a new letter's date and virtual Info field, the calendar opened by Enter in the date
 * field, and a currency lookup that fills the name from the valut dictionary. They also cover
 * updating a dictionary row from letter fields and clearing key fields for an unknown
 * correspondent. The first two tests work through the editor with DocumentJobsTest's helpers,
 * whose static frame they set first. The last two call the procedures directly on factory-made
 * documents, with no editor open.
 */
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
    /**
     * Set once in start and handed to DocumentJobsTest before its editor helpers run.
     */
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        frame = CourierTestHome.start();
    }

    @Test
    void newLetterIsDatedShowsItsInfoAndItsDateFieldOpensTheCalendar() throws Exception {
        DocumentJobsTest.frame = frame;
        // NewDocHandler opens an editor for an unsaved letter, and a DBID of 0 picks the editor
        // whose document has no database ID yet.
        DocumentJobsTest.run(new NewDocHandler(frame, DocType.getTypeForSystem("LETTER")));
        DocEditController ec = DocumentJobsTest.editor(doc -> doc.getDBID() == 0);
        // The expected text uses the dd.MM.yyyy pattern, so the assertion holds only when the
        // create procedure fills in today's date in that form.
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        JTextComponent date = DocumentJobsTest.field(ec, "Date");
        assertEquals(today, onEdt(() -> date.getText()));
        String info = onEdt(() -> ec.getEditPanel().getCurrentDoc().getContent().getField("Info").getValue());
        assertFalse(info.isEmpty(), "virtual field Info: " + info);

        // Enter is simulated by taking the field's action bound to the Enter keystroke and firing
        // it, rather than posting a key event; invokeLater is used because the calendar dialog is
        // modal.
        SwingUtilities.invokeLater(() -> date.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
                .actionPerformed(new ActionEvent(date, ActionEvent.ACTION_PERFORMED, "")));
        Dialog calendar = waitDialog(d -> d instanceof CalendarDialog, "calendar of the date field");
        // closeWindow closes the calendar without choosing a date, which must leave the field's
        // text unchanged.
        SwingUtilities.invokeLater(((CalendarDialog) calendar)::closeWindow);
        waitFor(() -> !calendar.isShowing(), "calendar closed");
        assertEquals(today, onEdt(() -> date.getText()), "a cancelled calendar keeps the date");
        // Closing the editor asks whether to save, and the prompt is answered with Сохранить
        // before waiting for the window to go.
        SwingUtilities.invokeLater(ec::closeEditFrame);
        answerOptionPane("Сохранить");
        DocumentJobsTest.waitShowing(() -> !ec.getWindow().isShowing(), "editor closed");
    }

    @Test
    void enterInTheCurrencyFieldFillsItsNameFromTheDictionary() throws Exception {
        // Builds one valut row by pairing each field description with a value, in order. The
        // values array has eleven entries, so the dictionary's field list must not be longer than
        // that.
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
        // Typing the code 978 and then firing Enter looks up the valut row by that code; the test
        // waits for CurrencyName to read EUR, the row's second value.
        type(currency, "978");
        SwingUtilities.invokeLater(() -> currency.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
                .actionPerformed(new ActionEvent(currency, ActionEvent.ACTION_PERFORMED, "")));
        JTextComponent name = DocumentJobsTest.field(ec, "CurrencyName");
        DocumentJobsTest.waitShowing(() -> onEdt(() -> "EUR".equals(name.getText())), "currency name filled");
        SwingUtilities.invokeLater(ec::closeEditFrame);
        answerOptionPane("Сохранить");
        DocumentJobsTest.waitShowing(() -> !ec.getWindow().isShowing(), "editor closed");
    }

    /** A dictionary row updated from a letter takes the mapped value and keeps its other columns. */
    @Test
    void dictionaryRowUpdatedFromTheLetterKeepsItsUnmappedColumns() throws Exception {
        // The seeded row has a KPP value so the test can show that the update leaves this unmapped
        // column alone.
        TaxPacketTest.dictionary("INSERT INTO qref_org_attrib (SYSTEMNAME, INN, KPP) VALUES ('9609', '7701000001', '770101001')");
        try {
            // The procedure element names the org_attrib dictionary, keys its SYSTEMNAME on the
            // letter's Subject, and maps only INN from Currency; KPP is not mentioned.
            org.w3c.dom.Element proc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new org.xml.sax.InputSource(new java.io.StringReader("<proc qref=\"org_attrib\"><keyfields dict=\"SYSTEMNAME\" doc=\"Subject\"/>"
                            + "<fields dict=\"INN\" doc=\"Currency\"/></proc>"))).getDocumentElement();
            com.priretec.courier.action.docedit.proc.UpdateDictFromDoc update = new com.priretec.courier.action.docedit.proc.UpdateDictFromDoc();
            update.init(proc);
            com.priretec.courier.doc.Doc letter = com.priretec.courier.doc.DocumentFactory.getInstance().createDocument("LETTER", true);
            letter.getField("Subject").setValue("9609");
            letter.getField("Currency").setValue("7701000002");
            // Runs with Currency as the changed field. Afterwards the row with SYSTEMNAME 9609
            // must read INN 7701000002 while KPP stays 770101001, checked as one joined string.
            update.invoke(null, letter.getContent(), "Currency");
            com.priretec.qref.Dictionary attrib = com.priretec.qref.QuickReferens.getDictionary("org_attrib");
            java.sql.ResultSet rs = new com.priretec.qref.DictionaryTable(attrib).select(new String[] {"SYSTEMNAME"}, new String[] {"9609"}, false);
            try {
                assertTrue(rs.next());
                assertEquals("7701000002 770101001", rs.getString("INN") + " " + rs.getString("KPP"));
            } finally {
                // Closing the statement in finally also closes the result set obtained from it.
                rs.getStatement().close();
            }
        } finally {
            TaxPacketTest.dictionary("DELETE FROM qref_org_attrib WHERE SYSTEMNAME = '9609'");
        }
    }

    /** The crypto and sign key fields are cleared when the system name names no correspondent. */
    @Test
    void cryptoKeyFieldsAreClearedForAnUnknownCorrespondent() throws Exception {
        // One element serves both procedures. It maps the system name to Subject, and both the key
        // and key-name pairs to Currency and CurrencyName, so one assertion covers each procedure.
        org.w3c.dom.Element proc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("proc");
        proc.setAttribute("systemname", "Subject");
        proc.setAttribute("CryptoKey", "Currency");
        proc.setAttribute("CryptoKeyName", "CurrencyName");
        proc.setAttribute("SignKeyBank", "Currency");
        proc.setAttribute("SignKeyNameBank", "CurrencyName");
        for (com.priretec.courier.action.docedit.AbstractEditProc receive : new com.priretec.courier.action.docedit.AbstractEditProc[] {
                new com.priretec.courier.action.docedit.proc.ReceivingCryptoKey(), new com.priretec.courier.action.docedit.proc.ReceivingSignKey()}) {
            receive.init(proc);
            com.priretec.courier.doc.Doc letter = com.priretec.courier.doc.DocumentFactory.getInstance().createDocument("LETTER", true);
            // Each procedure gets a fresh letter filled with old key values so that the clearing
            // is visible; the joined values of both fields must be empty afterwards.
            letter.getField("Subject").setValue("9610-unknown");
            letter.getField("Currency").setValue("key-9610");
            letter.getField("CurrencyName").setValue("Ключ прежнего корреспондента");
            receive.invoke(null, letter.getContent(), "Subject");
            assertEquals("", letter.getField("Currency").getValue() + letter.getField("CurrencyName").getValue());
        }
    }
}
