/*
 * One callback method; the event carries only its source object.
 */
package com.priretec.report.event;

import java.util.EventListener;

/**
 * Получатель событий SingleChooseEvent.
 */
public interface SingleChooseListener extends EventListener
{
    void valueChanged( SingleChooseEvent ev );
}
