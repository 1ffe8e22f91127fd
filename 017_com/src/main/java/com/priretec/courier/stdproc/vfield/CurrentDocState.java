/*
 * Virtual-field procedure that returns the document's state as text.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

public class CurrentDocState extends AbstractVFieldProc {

    public CurrentDocState() {
        super("Статус документа");
    }
    
    public String getFieldValue(Doc doc, DocContent dc) {
        if (doc == null) {
            return "";
        }
        DocState state = doc.getState();
        // A null document or a null state gives an empty string, so callers never get null here.
        return state == null ? "" : state.toString();
    }

}
