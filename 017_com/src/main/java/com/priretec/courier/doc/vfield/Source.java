/*
 * Pairs a fixed text with a field name. getFormatText returns the text followed by that field's
 * current value in a document content.
 */
package com.priretec.courier.doc.vfield;

import com.priretec.courier.doc.DocContent;

public class Source {
    private String text = "";
    private String field = "";

    public Source() {
    }

    public Source(String _field, String _text) {
        text = _text;
        field = _field;
    }

    public String getText() {
        return text;
    }

    public void setText(String _text) {
        text = _text;
    }

    public String getField() {
        return field;
    }

    public void setField(String _field) {
        field = _field;
    }

    public String getFormatText(DocContent doc) {
        StringBuffer sb = new StringBuffer(text == null ? "" : text);
        // With text "No. " and a field whose value is "15" the result is "No. 15". A missing field
        // or a null value leaves just the text, and a null text counts as empty.
        if (field != null && doc.getFields().have(field)) {
            String s = doc.getField(field).getValue();
            sb.append(s == null ? "" : s);
        }
        return sb.toString();
    }
}
