package com.priretec.courier.view.docview.comp.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;

public class FixedBoundsDocument extends FixedLengthDocument {
    protected int rows = 0;
    protected int columns = 0;
    protected int length = 0;
    protected int caret = 0;

    public FixedBoundsDocument(JTextComponent component, int length, int rows, int columns) {
        super(component, length);
        this.rows = rows;
        this.columns = columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void insertString(int offs, String str, AttributeSet attributes)
            throws BadLocationException {

        // Old text and caret are kept so that a wrapped result rejected by the length check or the
        // filters can be rolled back.
        String oldText = getText(0, getLength());
        int oldCaret = component.getCaretPosition();

        super.insertString(offs, str, attributes);
        // FixedLengthDocument refused the insert because the document was full, a filter rejected
        // it or editing is off.
        if (!success) return;
        // Caret expected after the insert. formatText adds one for each line break it inserts
        // before it.
        caret = offs + str.length();

        String currentText = getText(0, getLength());

        String formattedText = null;
        try {
            formattedText = formatText(currentText);
        } catch (Exception exc) {
            success = false;
        }
        // Row limit exceeded, so only the text just inserted is taken back.
        if (!success) {
            super.remove(offs, getLength() - oldText.length());
            success = false;
            if (textListener != null) textListener.noValidate(this);
        } else {
            success = true;
            // The whole content is replaced by the wrapped text, which goes through the length
            // check and the filters again, added line breaks included. A wrapped text that the
            // length check cuts is rolled back like a rejected one.
            super.remove(0, getLength());
            super.insertString(0, formattedText, attributes);
            
            if (!success || getLength() < formattedText.length()) {
                super.remove(0, getLength());
                super.insertString(0, oldText, attributes);
                component.setCaretPosition(oldCaret);
                success = false;
                if (textListener != null) textListener.noValidate(this);
            } else if (caret < getLength()) {
                component.setCaretPosition(caret);
            }
        }
    }

    public void remove(int offs, int len) throws BadLocationException {
        int length = getLength();
        String currentText = getText(0, length);
        String beforeOffset = currentText.substring(0, offs);
        String afterOffset = currentText.substring(len + offs, length);
        String proposedResult = beforeOffset + afterOffset;

        String formattedText = null;
        try {
            formattedText = formatText(proposedResult);
        } catch (Exception exc) {
            success = false;
        }
        if (!success) {
            if (textListener != null) textListener.noValidate(this);
        } else {
            // The remaining text is reinserted through insertString so it is wrapped again, and
            // the caret goes to the removal point.
            super.remove(0, getLength());
            insertString(0, proposedResult, new SimpleAttributeSet());
            component.setCaretPosition(offs);
        }
    }

    // Wraps the text at the column limit; returns null when the row limit is exceeded.
    public String formatText(String data) throws Exception {
        // Also sets success and advances caret once per break added before it, so callers read
        // both fields afterwards.
        String formatText = "";
        char[] buff = data.toCharArray();
        int currentRows = 0;
        int currentColumns = 0;
        for (int i = 0; i < buff.length; i++) {
            // Breaks only before a non-newline character, so a full line followed by its own
            // newline gets a single break.
            if ((currentColumns >= columns) && (buff[i] != '\n')) {
                if (formatText.length() < caret) caret++;
                formatText += "\n";
                currentColumns = 0;
                currentRows++;
            }
            // With columns 3 and rows 2, "abcdef" becomes "abc\ndef". A seventh character would
            // start a third row and fail. Empty input gives an empty string.
            if (currentRows >= rows) {
                success = false;
                return null;
            }
            if (buff[i] != '\n') {
                formatText += buff[i];
                currentColumns++;
            } else {
                currentColumns = 0;
                currentRows++;
                formatText += "\n";
            }
        }
        success = true;
        return formatText;
    }
}
