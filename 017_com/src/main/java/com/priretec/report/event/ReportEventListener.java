/*
 * One callback; setting intercept on the event stops the engine's own handling.
 */
package com.priretec.report.event;

import java.util.EventListener;

/**
 * Получатель событий механизма отчетов.
 */
public interface ReportEventListener extends EventListener
{
    void reportEvent( ReportEvent event );
}
