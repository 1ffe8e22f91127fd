/*
 * Caps the document at length characters, cutting an insert down to the room left, then applies
 * the filters and the allowEdit flag before inserting; success tells callers whether the insert
 * went through.
 */
package com.priretec.courier.view.docview.comp.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class FixedLengthDocument extends SimpleDocument {
    protected int length = 0;

    public FixedLengthDocument(JTextComponent component, int len) {
        super(component);
        length = len;
    }

    public void setLength(int newLength) {
        length = newLength;
        // Values below 1 become 0, and the check in insertString ignores limits below 1, so 0
        // means no cap.
        if (newLength < 1) length = 0;
    }

    public void insertString(int offs, String str, AttributeSet attributes)
                                        throws BadLocationException {

        if (str == null || str.length() == 0) return;

        // With length 5, three characters present and "abcd" inserted, the listener is told and
        // only "ab" goes in.
        if (getLength() + str.length() > length && length >= 1) {
            if (textListener != null) textListener.noValidate(this);
            if (getLength() >= length) {
                success = false;
                return;
            } else {
                str = str.substring(0, length-getLength());
            }
        }
        StringBuffer strb = new StringBuffer(str);
        boolean valid = checkFilters(strb);

        if (!allowEdit || !valid) {
            if (textListener != null) textListener.noValidate(this);
            success = false;
            return;
        }
        super.insertString(offs, strb.toString(), attributes);
    }
}
