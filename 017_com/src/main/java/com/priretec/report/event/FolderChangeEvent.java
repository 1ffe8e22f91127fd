package com.priretec.report.event;

import java.util.EventObject;

/**
 * Выбор папки в панели папок.
 */
public class FolderChangeEvent extends EventObject
{
    public FolderChangeEvent( Object source )
    {
        super( source );
    }
}
