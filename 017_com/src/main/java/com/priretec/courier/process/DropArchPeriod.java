/*
 * Clears a document's archive date, saves the document and always reports success.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;

public class DropArchPeriod extends DocProcess {
    public DropArchPeriod() {
    }

    public boolean execute(Doc doc) throws Exception {
        boolean result = true;
        doc.setArchDate(null);
        doc.save();
        return result;
    }
}
