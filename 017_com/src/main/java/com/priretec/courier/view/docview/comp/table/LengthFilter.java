/*
 * Rejects an insertion when the current text plus the new text would exceed the limit; a limit of
 * 0 allows any length.
 */
package com.priretec.courier.view.docview.comp.table;

import javax.swing.text.Document;

public class LengthFilter implements Filter {
    protected int textLength = 0;
public LengthFilter(int len){
    textLength = len;
}
public int getLength(){
    return textLength;
}
public boolean checkString(String src, int offs, String text){
    if(textLength == 0) return true;
    // With limit 5 and "abc" present, "de" passes and "def" is refused whole.
    if( (src.length() + text.length()) <= textLength ){
        return true;
    }
    return false;
}
public void update(Document doc){
}
public String toString(){
    return "LEN:"+textLength;
}
}
