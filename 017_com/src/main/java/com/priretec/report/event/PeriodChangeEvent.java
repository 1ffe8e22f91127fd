/*
 * Carries only the source inherited from EventObject, with no old or new period.
 */
package com.priretec.report.event;

import java.util.EventObject;

/**
 * Изменение периода отбора.
 */
public class PeriodChangeEvent extends EventObject
{
    public PeriodChangeEvent( Object source )
    {
        super( source );
    }
}
