/*
 * Carries nothing but its source object; the chosen value itself is not part of the event.
 */
package com.priretec.report.event;

import java.util.EventObject;

/**
 * Изменение выбранного значения параметра.
 */
public class SingleChooseEvent extends EventObject
{
    public SingleChooseEvent( Object source )
    {
        super( source );
    }
}
