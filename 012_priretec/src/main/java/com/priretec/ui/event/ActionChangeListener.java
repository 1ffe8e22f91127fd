package com.priretec.ui.event;

import java.util.EventListener;

/**
 * listeners for any change of GlobComponent.<br>
 */
public interface ActionChangeListener extends EventListener {
    
    /**
     * Receives each ActionChangeEvent; getEventID tells which kind of change happened.
     */
    public void changeAction(ActionChangeEvent event);
    
}
