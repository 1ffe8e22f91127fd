/*
 * Exercises several Swing text documents directly through insertString and remove, without any
 * text component, and reads back the text they keep. The cases are a masked numeric document, a
 * date document typed with and without dots, a length-capped document, and a table number document
 * behind a digit filter. One test types a leap-day date into a shown table date field key by key.
 * Another checks a wrapping document that refuses a character instead of breaking a limit.
 */
package com.priretec.ui.field;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.courier.view.docview.comp.table.DigitFilter;
import com.priretec.courier.view.docview.comp.table.InputDateField;
import com.priretec.courier.view.docview.comp.table.NumberDocument;

import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** F12-16: masked and numeric field documents accept and refuse input. */
class FieldDocumentsTest {

    @Test
    void numericDocumentKeepsOnlyWhatItsMaskAllows() throws Exception {
        // For "12a34.5x6" the letters a and x are dropped and the digits are grouped with a space,
        // giving "1 234.56"; the minus inserted at offset 0 then becomes the sign.
        NumericDocument d = new NumericDocument("-3'6i.2i");
        d.insertString(0, "12a34.5x6", null);
        assertEquals("1 234.56", d.getText());
        d.insertString(0, "-", null);
        assertEquals("-1 234.56", d.getText());

        // With mask "3i", five typed digits are cut to the first three, "123".
        NumericDocument small = new NumericDocument("3i");
        small.insertString(0, "12345", null);
        assertEquals("123", small.getText());
    }

    @Test
    void dateDocumentTakesADateTypedWithOrWithoutDots() throws Exception {
        // Each form gets a fresh document, and both must end as "31.12.2025" and count as a
        // correct date.
        for (String typed : new String[] { "31122025", "31.12.2025" }) {
            DateDocument d = new DateDocument();
            d.insertString(0, typed, null);
            assertEquals("31.12.2025", d.getText(0, d.getLength()));
            assertTrue(d.isCorrect());
        }
    }

    @Test
    void clearedDateDocumentShowsNoSeparators() throws Exception {
        DateDocument d = new DateDocument();
        // Focus is given before typing and the whole text is then removed; the document must end
        // truly empty, with no dots left behind.
        d.toFocus(true);
        d.insertString(0, "31122025", null);
        d.remove(0, d.getLength());
        assertEquals("", d.getText(0, d.getLength()));
    }

    @Test
    void fixedLengthDocumentFillsUpToItsLengthAndNoFurther() throws Exception {
        FixedLengthDocument d = new FixedLengthDocument(5);
        d.insertString(0, "12345", null);
        assertEquals("12345", d.getText(0, d.getLength()));
        // Inserting past the cap is ignored silently, with no exception, so the text stays
        // "12345".
        d.insertString(5, "6", null);
        assertEquals("12345", d.getText(0, d.getLength()));
        // Lowering the cap to 4 below the current 5 characters is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> d.setMaxLength(4));
    }

    @Test
    void tableNumberDocumentRefusesWhatItsFilterRefuses() throws Exception {
        NumberDocument d = new NumberDocument(new DigitFilter(3));
        // "12a" holds a non-digit and is refused whole, not trimmed to "12", so the later "45" is
        // the only text.
        d.insertString(0, "12a", null);
        d.insertString(0, "45", null);
        assertEquals("45", d.getText(0, d.getLength()));
    }

    /** A date typed digit by digit into the table date field stays as typed, 29 February of a leap year too. */
    @Test
    void tableDateFieldKeepsADateTypedDigitByDigit() throws Exception {
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame();
            f.add(new InputDateField());
            f.pack();
            f.setVisible(true);
            return f;
        });
        try {
            // The first JTextField inside InputDateField is the one typed into.
            JTextField field = onEdt(() -> findAll(frame, JTextField.class).get(0));
            onEdt(() -> {
                field.setText("");
                field.requestFocusInWindow();
            });
            // Typing starts only once the field owns focus, as it would when a user types into it.
            waitFor(field::isFocusOwner, "date field focused");
            for (char c : "29.02.2024".toCharArray()) {
                onEdt(() -> {
                    // Each character is inserted on its own and followed by the KEY_RELEASED event
                    // a real keystroke would raise, so key-release handling runs after every
                    // character.
                    field.replaceSelection(String.valueOf(c));
                    field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                            KeyEvent.getExtendedKeyCodeForChar(c), c));
                });
            }
            // 2024 is a leap year, so 29.02 must survive being typed a digit at a time.
            assertEquals("29.02.2024", onEdt(() -> field.getText()));
        } finally {
            // The frame is disposed even when the assertion fails.
            onEdt(frame::dispose);
        }
    }

    /** A character whose wrapping would pass the length limit is refused whole, and the text stays as it was. */
    @Test
    void fixedBoundsDocumentRefusesWhatItsWrappingPutsPastTheLimit() throws Exception {
        javax.swing.JTextArea area = new javax.swing.JTextArea();
        com.priretec.courier.view.docview.comp.models.FixedBoundsDocument d =
                new com.priretec.courier.view.docview.comp.models.FixedBoundsDocument(area, 8, 3, 3);
        area.setDocument(d);
        // "abcdef" is stored wrapped as two lines, "abc\ndef", seven characters in all.
        d.insertString(0, "abcdef", null);
        assertEquals("abc\ndef", d.getText(0, d.getLength()));
        // Appending "g" at the end, offset 7, is refused, and the text stays exactly as it was.
        d.insertString(7, "g", null);
        assertEquals("abc\ndef", d.getText(0, d.getLength()));
    }
}
