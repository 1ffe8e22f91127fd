/*
 * A plain text document that passes every non-empty insertion through an optional Filter, which
 * sees the whole current text, the offset and the new text and may reject the insertion outright.
 */
package com.priretec.courier.view.docview.comp.table;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FilteredDocument extends PlainDocument {
    private Filter filter = null;

public FilteredDocument(){
    this(null);
}

public FilteredDocument(Filter f){
    filter = f;
}

/**
 * Re-inserts the current text under the new filter, so text the new filter rejects is dropped; any
 * exception is swallowed.
 */
public void setFilter(Filter f){
    try{
        String text = this.getText(0, this.getLength());
        this.remove(0, this.getLength());
        filter = f;
        this.insertString(0, text, (AttributeSet)null);
    }catch(Exception ex){}
}
public void remove(int start, int len) throws BadLocationException {
    // Clamps an over-long removal to the end of the text: with 10 characters, remove(7, 5) removes
    // 3.
    if( (len + start) > super.getLength() ){
        len = super.getLength() - start;
    }
    super.remove(start, len);
}
public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
    if( (text == null) || (text.equals("")) ){
        return;
    }
    if( checkString(offs, text) ){
        super.insertString(offs, text, attributes);
    }
}
public boolean checkString(int offs, String text) throws BadLocationException {
    return (filter != null) ? filter.checkString(super.getText(0, super.getLength()), offs, text) : true;
}
}
