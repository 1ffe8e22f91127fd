/*
 * Wraps a Source so that it holds either a document field name or plain text, never both.
 * setSource derives the mode from the source, and setField clears the slot that the mode does not
 * use. getText and setText then read and write only the active slot.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.vfield.Source;

/**
 * Ресурс: либо поле документа, либо текст.
 */
public class DocFieldOrText {

    /**
     * This initial Source is replaced as soon as a constructor calls setSource.
     */
    protected Source source = new Source(null, null);
    protected boolean field = false;

    public DocFieldOrText() {
        this(new Source(null, null));
    }

    public DocFieldOrText(Source _source) {
        super();
        setSource(_source);
    }

    public Source getSource() {
        return source;
    }

    /**
     * The mode comes from the field name: a non-blank name such as "amount" selects field mode,
     * while null or "  " selects text mode and also clears the field.
     */
    public void setSource(Source _source) {
        source = _source;
        String field = source.getField();
        // When a Source has both a field and text, the text is discarded, because field mode nulls
        // the text slot.
        setField(field != null && !field.trim().equals(""));
    }

    public String getText() {
        return isField() ? source.getField() : source.getText();
    }

    /**
     * Writes only to the active slot. To turn text into a field reference, call setField(true)
     * first, and note that this drops the text.
     */
    public void setText(String _text) {
        if (isField()) {
            source.setField(_text);
        } else {
            source.setText(_text);
        }
    }

    public boolean isField() {
        return field;
    }

    /**
     * Switching the mode erases the other slot, so toggling back and forth does not bring old
     * values back.
     */
    public void setField(boolean _field) {
        field = _field;
        if (field) {
            source.setText(null);
        } else {
            source.setField(null);
        }
    }

    public String toString() {
        return (isField() ? "Поле: " : "Текст: ") + getText();
    }

}
