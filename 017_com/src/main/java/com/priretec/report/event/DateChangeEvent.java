package com.priretec.report.event;

import java.util.EventObject;

/**
 * Изменение даты в поле ввода даты.
 */
public class DateChangeEvent extends EventObject
{
    public DateChangeEvent( Object source )
    {
        super( source );
    }
}
