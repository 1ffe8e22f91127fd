/*
 * A filtered document for numbers that turns a leading decimal separator, typed into an empty
 * document, into a leading zero.
 */
package com.priretec.courier.view.docview.comp.table;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class NumberDocument extends FilteredDocument {
public NumberDocument(){
    this(null);
}

public NumberDocument(Filter f){
    super(f);
}

public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
    if( (text == null) || (text.equals("")) ){
        return;
    }
    // Applies only at offset 0 of an empty document: ",5" becomes "0.5", with the comma replaced
    // by a dot.
    if( (getLength() == 0) && (offs == 0) && (text.startsWith(".") || text.startsWith(",")) ){
        text = "0." + text.substring(1);
    }
    super.insertString(offs, text, attributes);
}
}
