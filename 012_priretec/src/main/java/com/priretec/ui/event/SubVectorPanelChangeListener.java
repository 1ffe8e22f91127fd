package com.priretec.ui.event;

import java.util.EventListener;

/**
 * listeners for any change of AVectorSelectionPanel.<br>
 *
 */
public interface SubVectorPanelChangeListener extends EventListener
{ 
    /**
     * Called with an event that carries only its source panel.
     */
    public void selectedChanged(SubVectorPanelChangeEvent event); 
}
