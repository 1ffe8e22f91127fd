package com.priretec.report.event;

import java.util.EventObject;

/**
 * Изменение введенных значений параметров отчета; источник - панель параметров.
 */
public class ParametersChangeEvent extends EventObject
{
    public ParametersChangeEvent( Object source )
    {
        super( source );
    }
}
