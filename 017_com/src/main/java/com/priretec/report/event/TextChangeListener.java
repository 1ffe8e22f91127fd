/*
 * One callback for text edits; the event carries only its source object.
 */
package com.priretec.report.event;

import java.util.EventListener;

/**
 * Получатель событий TextChangeEvent.
 */
public interface TextChangeListener extends EventListener
{
    void textChanged( TextChangeEvent ev );
}
