package com.priretec.courier.ext.oapi.event;

import com.priretec.sml.interfaces.DocLockedException;

import java.util.EventListener;

/**
 * Told when a document of the extension object model is locked for a change and unlocked again.
 */
public interface DocumentLockListener extends EventListener {

    void documentLock(DocumentLockEvent event) throws DocLockedException;

    void documentUnlock(DocumentLockEvent event);
}
