/*
 * One callback method; the event carries only its source object.
 */
package com.priretec.report.event;

import java.util.EventListener;

/**
 * Получатель событий PeriodChangeEvent.
 */
public interface PeriodChangeListener extends EventListener
{
    void periodChanged( PeriodChangeEvent ev );
}
