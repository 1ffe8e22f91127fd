/*
 * Turns document events into SML messages published through SMLManager. A property change becomes
 * a state message holding the document's database id and lock flag. A document change event
 * becomes either a content message or a state message, both built from the whole Doc.
 */
package com.priretec.courier.sml.j2ee;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.j2ee.jms.DocContentChangedMessage;
import com.priretec.courier.sml.j2ee.jms.DocStateChangedMessage;
import com.priretec.util.Msg;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

/**
 * Обработчик сообщений DocumentFactory, для публикации сообщений 
 * о блокировке док-та через JMS топик.
 * 
 *
 */
public class SMLDocChangeListener implements PropertyChangeListener, DocChangeListener {

	@Override
    public void propertyChange(PropertyChangeEvent evt) {
    	Object pr = evt.getPropagationId();
    	Msg.message(4, "DocumentFactory.docStateChanged");  //$NON-NLS-1$
    	// Only an event whose propagation id is Boolean true is published; a null, non-Boolean or
    	// false id is ignored, and only then is the source cast to Doc.
    	if (pr instanceof Boolean && (Boolean)pr) {
    		Doc doc = (Doc)evt.getSource();
    		DocStateChangedMessage message = new DocStateChangedMessage(doc.getDBID(), doc.isLocked());
	        SMLManager.getInstance().publishMessage(message);
    	}
    }
    
	public void docChanged(DocChangeEvent evt) {
        Serializable message = null;
        // When isExactlyAssignedFrom(0) holds the content message is sent; any other event yields
        // a state message, and either way exactly one message is published.
        if (evt.isExactlyAssignedFrom (0)) {
	    	message = new DocContentChangedMessage((Doc)evt.getSource());
	    }
	    else {
	        message = new DocStateChangedMessage((Doc)evt.getSource());
	    }
	    SMLManager.getInstance().publishMessage(message);
	}

}
