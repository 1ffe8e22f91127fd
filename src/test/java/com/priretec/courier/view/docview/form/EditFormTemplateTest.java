/*
 * Builds forms from .edit text: a Parser reads the text into a FormViewTemplate, and the template
 * adds its views to a DocContentView. The tests then drive each view's Swing component directly,
 * inserting text into documents, calling focus listeners and firing key actions without any window
 * shown. An empty ConfigProp is installed as the default config once, before any form is built.
 */
package com.priretec.courier.view.docview.form;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.view.docview.form.field.FieldViewChar;
import com.priretec.courier.view.docview.form.template.FormViewTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.Parser;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.StringReader;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An edit form (.edit) is parsed into templates and built into the editor's views; the
 * field arguments set length and input filter, and the document's fields read and write the
 * views.
 */
class EditFormTemplateTest {

    /**
     * The first Char argument is the length input is cut to; the tests show NUM cutting seven
     * digits to five. Digit and UpperCase name the input filters.
     */
    static final String FORM = "Form {\n"
        + "  Field { Name = \"NUM\"; Type = Char(5, 10, Digit); }\n"
        + "  Field { Name = \"CODE\"; Type = Char(4, 4, UpperCase); }\n"
        + "}\n";

    @BeforeAll
    static void config() {
        ConfigFactory.setDefaultConfig(new ConfigProp());
    }

    static DocContentView build(String text) throws Exception {
        FormViewTemplate template = new FormViewTemplate();
        template.parse(template, new Parser(new StringReader(text), "test.edit"));
        DocContentView form = new DocContentView();
        template.addViewTo(form);
        return form;
    }

    static Document document(IDocFieldView view) {
        // The cast works only for views whose component is itself a text component; LongChar wraps
        // its text in a scroll pane, and that test unwraps it separately.
        return ((JTextComponent) view.getComponent()).getDocument();
    }

    @Test
    void fieldArgumentsGiveLengthAndFilter() throws Exception {
        DocContentView form = build(FORM);

        IDocFieldView num = form.getFieldView("NUM");
        assertTrue(num instanceof FieldViewChar);
        // The whole insert of 12a is refused because of the letter, so not even 12 is kept.
        document(num).insertString(0, "12a", null);
        assertEquals("", num.getContent(), "the digit filter refuses a letter");
        // Seven digits go into a field of length 5, and only 12345 is kept.
        document(num).insertString(0, "1234567", null);
        assertEquals("12345", num.getContent(), "input is cut to the field length");

        IDocFieldView code = form.getFieldView("CODE");
        document(code).insertString(0, "ab1", null);
        // Letters are raised to upper case, and the digit passes the UpperCase filter unchanged.
        assertEquals("AB1", code.getContent());
    }

    @Test
    void documentFieldsReadAndWriteTheViews() throws Exception {
        DocContentView form = build(FORM);

        DocFieldContent plain = new DocFieldContent();
        plain.putField(new DocField("NUM", "77"));
        plain.putField(new DocField("CODE", "XY"));
        // fillFields copies values into the views by field name.
        form.fillFields(plain);
        assertEquals("77", form.getFieldView("NUM").getContent());

        DocFieldContent edited = new DocFieldContent();
        // The DocFields placed in edited are tied to the views: setting a field's value changes
        // what the view shows.
        form.addToDocFieldContent(edited);
        DocField num = edited.getField("NUM");
        assertEquals("77", num.getValue());
        num.setValue("42");
        assertEquals("42", form.getFieldView("NUM").getContent());

        // saving copies the edited fields into the document's own fields
        DocField stored = new DocField("NUM");
        stored.assign(num);
        assertEquals("42", stored.getValue());
    }

    @Test
    void boundedLongCharKeepsItsTextWhenPastedTextOverflowsTheRows() throws Exception {
        // length 8, 3 columns by 2 rows, fixed
        DocContentView form = build("Form { Field { Name = \"NOTE\"; Type = LongChar(8, 3, 2, true, 3, 2); } }");
        IDocFieldView note = form.getFieldView("NOTE");
        // A LongChar view's component is a JScrollPane, and the text component sits in its
        // viewport.
        Document d = ((JTextComponent) ((JScrollPane) note.getComponent()).getViewport().getView()).getDocument();
        // Five characters in 3 columns wrap to abc and de, two rows.
        d.insertString(0, "abcde", null);
        assertEquals("abc\nde", note.getContent());
        // The 6 pasted characters are cut to 3 to keep the total length at 8, giving abcdexyz.
        // That wraps to abc, dex and yz, three rows against a limit of 2, so the whole paste is
        // undone.
        d.insertString(d.getLength(), "xyzuvw", null);
        assertEquals("abc\nde", note.getContent(), "the paste, cut to the length and wrapped to a third row, is taken back");
    }

    @Test
    void escapeRestoresTheDateShownOnFocusInTheFieldsPattern() throws Exception {
        DocContentView form = build("Form { Field { Name = \"DAY\"; Type = Date(10, \"yyyy-MM-dd\"); } }");
        IDocFieldView day = form.getFieldView("DAY");
        JTextComponent field = (JTextComponent) day.getComponent();
        // The content is given in day.month.year form, while the field's pattern is yyyy-MM-dd.
        day.setContent("15.03.2024");
        // The focus listeners are called by hand because no window gives real focus; focus gain is
        // when the field records the text it shows.
        for (FocusListener l : field.getFocusListeners()) {
            l.focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
        }
        field.setText("2025-01-01");
        // The Escape action is looked up in the field's key bindings and fired directly.
        field.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
            .actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, null));
        assertEquals("2024-03-15", document(day).getText(0, document(day).getLength()));
    }

    @Test
    void tableTextColumnLeavesOtherFieldsKeysAlone() throws Exception {
        // Building a table with a Text column must leave the shared default text keymap unchanged;
        // a new JTextField is used to check that.
        build("Form { Table { Name = \"T\"; Column { Name = \"C\"; Type = Text(20); } } }");

        assertNull(new JTextField().getKeymap().getAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)),
            "Escape in a plain text field is not bound to the column's cell editor");
    }

    @Test
    void floatFieldGivesLargeValuesAsPlainDecimals() throws Exception {
        IDocFieldView sum = build("Form { Field { Name = \"SUM\"; Type = Float(12, 2); } }").getFieldView("SUM");
        // Double.toString would print this value as 1.23456785E7; the view must give it back as
        // written.
        sum.setContent("12345678.5");
        assertEquals("12345678.5", sum.getContent());
    }

    @Test
    void fieldWithoutTypeIsRefused() {
        // Type is required, so a field without one fails the parse.
        assertThrows(EParseError.class, () -> build("Form { Field { Name = \"NUM\"; } }"));
    }
}
