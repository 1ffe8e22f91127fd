/*
 * One callback method; the event carries only its source object.
 */
package com.priretec.report.event;

import java.util.EventListener;

/**
 * Получатель событий DateChangeEvent.
 */
public interface DateChangeListener extends EventListener
{
    void dateChanged( DateChangeEvent ev );
}
