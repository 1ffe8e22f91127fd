/*
 * Names STAT_REPORT documents by their NAME_FORM field when it is non-empty; any other document,
 * or a null or empty form name, gets its type name.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.doc.Doc;

public class DocNameHolderSTAT implements IDocNameHolder {
    public String getDocName(Doc doc) {
        if (doc.getType().getSystemName().equals("STAT_REPORT")) {
            String formName = doc.getField("NAME_FORM").getValue();
            if (formName != null && formName.length() > 0) {
                return formName;
            }
        }
        return doc.getType().getName();
    }

}
