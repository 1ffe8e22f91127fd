package com.priretec.courier.app.event;

import com.priretec.courier.doc.Doc;

import java.util.EventObject;

public class DocSelectionEvent extends EventObject {
    private Doc doc;

    /**
     * With this constructor getDoc returns null.
     */
    public DocSelectionEvent(Object source) {
        super(source);
    }

    public DocSelectionEvent(Object source, Doc doc) {
        super(source);
        this.doc = doc;
    }

    public Doc getDoc() {
        return doc;
    }
}
