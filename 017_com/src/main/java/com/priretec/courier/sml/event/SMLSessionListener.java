/*
 * Listener notified when a session saver is created or a session error occurs.
 */
package com.priretec.courier.sml.event;

import java.util.EventListener;

public interface SMLSessionListener extends EventListener{

    public void sessionSaverCreated (SMLSessionSaverEvent _evt);
    
    public void sessionErrorOccure (SMLSessionErrorEvent _evt); 
}
