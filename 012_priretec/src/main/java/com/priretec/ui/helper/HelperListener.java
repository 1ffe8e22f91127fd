package com.priretec.ui.helper;

import java.util.EventListener;

/**
 * Receives a HelperEvent whose values hold the choice made in a helper.
 */
public interface HelperListener extends EventListener
{
    /**
     * uset touch chois in helper
     * @param event holds user choises
     */
    public void choiceMaked(HelperEvent event);
}
