/*
 * Publishes a content-changed message through SMLManager for each property change whose
 * propagation id is Boolean true.
 */
package com.priretec.courier.sml.j2ee;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.j2ee.jms.DocContentChangedMessage;
import com.priretec.util.Msg;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Обработчик сообщений DocumentFactory, для публикации сообщений 
 * об изменении содержимого док-та через JMS топик.
 * 
 *
 */
public class SMLDocContentChangeListener implements PropertyChangeListener {

    @Override
    public void propertyChange (PropertyChangeEvent evt) {
    	Object pr = evt.getPropagationId();
    	Msg.message(Msg.DEBUG, " DocumentFactory.docContentChanged");  //$NON-NLS-1$
    	// A null, non-Boolean or false propagation id means the change is dropped; the source is
    	// cast to Doc only when it is published.
    	if (pr instanceof Boolean && (Boolean)pr) {
    		DocContentChangedMessage message = new DocContentChangedMessage((Doc)evt.getSource());
	        SMLManager.getInstance().publishMessage(message);
    	}
    }
}
