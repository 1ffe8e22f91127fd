/*
 * Saves each document delivered by reading, marks it imported, records an IMPORTDOC history event
 * and counts it; getDocCount returns that count.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.handler.DefaultDocReadHandler;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;

public class ImportDocReadHandler extends DefaultDocReadHandler {

    private int docCount;

    public void docReaded(Doc doc) throws Exception {
        doc.save();
        doc.setImported(true);
        EventsHistory.addDocHistoryRecord(doc, EventType.IMPORTDOC, "", "");
        docCount++;
    }

    public int getDocCount() {
        return docCount;
    }

}
