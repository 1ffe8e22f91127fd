package com.priretec.courier.ext.oapi.event;

import com.priretec.courier.ext.oapi.Document;

import java.util.EventObject;

/**
 * A document is about to be locked or was unlocked; the source is the wrapped document.
 */
public class DocumentLockEvent extends EventObject {

    public DocumentLockEvent(Document document) {
        super(document.getWrappedDoc());
    }
}
