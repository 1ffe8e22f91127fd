package com.priretec.ui.event;

import java.util.EventListener;

/**
 * basic simple listener for a LAFComponent.<br>
 * each component can perform change of the look & feel for
 * all of its controlled objects (panels,dialogs,frames or
 * components).
 *
 */
public interface LAFChangeListener extends EventListener
{
    /**
     * Takes no arguments; the call only signals that the look and feel changed.
     */
    public void lafChanged();
}
