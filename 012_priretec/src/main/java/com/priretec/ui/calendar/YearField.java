/*
 * Spinner for a year whose value is the text in its own right-aligned editor field, not a
 * SpinnerModel value. The editor's document accepts at most four digits, and every insert or
 * removal in it fires the spinner's change event. getNextValue, getPreviousValue and getValue all
 * read that text, and setValue writes it back only for years 1 to 9999.
 */
package com.priretec.ui.calendar;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class YearField extends JSpinner implements DocumentListener {
    /**
     * Editor built by createEditor; this spinner listens to its document.
     */
    JTextField field;
    boolean lock;

    @Override
    public Object getNextValue() {
        int value = getIntValue();

        // Capping the input at 9998 keeps the step inside four digits: 9998 gives 9999, and 9999
        // stays 9999.
        if (value < 9998) value++;
        return new Integer(value);
    }

    @Override
    public Object getPreviousValue() {
        int value = getIntValue();

        // Stops at zero: 1 gives 0, and 0 stays 0.
        if (value > 0) value--;
        return new Integer(value);
    }

    public Object getValue() {
        // The value comes from the editor text, not from the spinner model, because getEditor
        // returns the field made in createEditor.
        String value = ((JTextField) getEditor()).getText();

        // Empty text counts as year 0; the document filter keeps the text numeric and at most four
        // digits, so it always fits an int.
        if ((value == null) || (value.length() == 0)) value = "0";
        return new Integer(value);
    }

    public int getIntValue() {
        return ((Integer) getValue()).intValue();
    }

    public void setValue(Object value) {
        if (value instanceof Number) {
            // Numbers go through intValue; anything else is parsed from its toString, and
            // unparsable input becomes 0, which setIntValue then ignores.
            setIntValue(((Number) value).intValue());
        } else setIntValue(getInt(value));
    }

    public void setIntValue(int i) {
        // Values outside 1 to 9999, including 0, leave the text unchanged; setText replaces the
        // document content, so the listener fires change events.
        if ((i > 0) && (i <= 9999)) ((JTextField) getEditor()).setText("" + i);
    }

    private int getInt(Object o) {
        if (o == null) return 0;
        try {
            return Integer.parseInt(o.toString());
        } catch (Exception ex) {}

        return 0;
    }

    protected JComponent createEditor(SpinnerModel model) {
        field = new JTextField(5);
        field.setHorizontalAlignment(JTextField.RIGHT);
        field.setDocument(new PlainDocument() {
            public void insertString(int offs, String str, AttributeSet a)
                                      throws BadLocationException {
                if (str == null) return;

                char[] arr = str.toCharArray();
                int l = 0;

                // keep only the digits, at most four in total
                for (int i = 0; i < arr.length; i++) {
                    // Digits are packed to the front of arr, and l ends as their count; other
                    // characters are dropped.
                    if (Character.isDigit(arr[i])) arr[l++] = arr[i];
                }

                String text = "";

                try {
                    text = super.getText(0, getLength());
                } catch (Exception ex) {}

                int len = text.length();

                // The whole insert is rejected if the result would exceed four characters: with
                // "202" present, inserting "45" gives 3 + 2 = 5, so nothing is added.
                if ((len + l) < 5) super.insertString(offs, new String(arr, 0, l),
                                                      a);
            }
        });
        // Routes every edit, whether typed or set by setIntValue, into update.
        field.getDocument().addDocumentListener(this);

        return field;
    }

    public void changedUpdate(DocumentEvent de) {
    }

    public void insertUpdate(DocumentEvent de) {
        update();
    }

    public void removeUpdate(DocumentEvent de) {
        update();
    }

    void update() {
        // Notifies the spinner's ChangeListeners so that they re-read getValue.
        super.fireStateChanged();
    }
}
