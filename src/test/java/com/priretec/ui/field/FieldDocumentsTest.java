package com.priretec.ui.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.courier.view.docview.comp.table.DigitFilter;
import com.priretec.courier.view.docview.comp.table.NumberDocument;

import org.junit.jupiter.api.Test;

/** F12-16: masked and numeric field documents accept and refuse input. */
class FieldDocumentsTest {

    @Test
    void numericDocumentKeepsOnlyWhatItsMaskAllows() throws Exception {
        NumericDocument d = new NumericDocument("-3'6i.2i");
        d.insertString(0, "12a34.5x6", null);
        assertEquals("1 234.56", d.getText());
        d.insertString(0, "-", null);
        assertEquals("-1 234.56", d.getText());

        NumericDocument small = new NumericDocument("3i");
        small.insertString(0, "12345", null);
        assertEquals("123", small.getText());
    }

    @Test
    void dateDocumentTakesADateTypedWithOrWithoutDots() throws Exception {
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
        d.insertString(5, "6", null);
        assertEquals("12345", d.getText(0, d.getLength()));
        assertThrows(IllegalArgumentException.class, () -> d.setMaxLength(4));
    }

    @Test
    void tableNumberDocumentRefusesWhatItsFilterRefuses() throws Exception {
        NumberDocument d = new NumberDocument(new DigitFilter(3));
        d.insertString(0, "12a", null);
        d.insertString(0, "45", null);
        assertEquals("45", d.getText(0, d.getLength()));
    }
}
