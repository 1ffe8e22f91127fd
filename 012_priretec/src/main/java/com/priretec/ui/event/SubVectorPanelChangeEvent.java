package com.priretec.ui.event;

import java.util.EventObject;

/**
 * event performed when selection is performed.<br>
 *
 */
public class SubVectorPanelChangeEvent extends EventObject
{
    /**
     * Holds only its source; any selection state has to be read from it.
     */
    public SubVectorPanelChangeEvent(Object source)
    {
    super(source);
    }
}
