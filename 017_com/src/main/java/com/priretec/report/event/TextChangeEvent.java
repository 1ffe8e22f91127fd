package com.priretec.report.event;

import java.util.EventObject;

/**
 * Изменение текста в полях ввода текстовых параметров.
 */
public class TextChangeEvent extends EventObject
{
    public TextChangeEvent( Object source )
    {
        super( source );
    }
}
