package com.priretec.courier.app.event;

import java.util.EventObject;

/**
 * Событие, возникающее при изменении выбранной папки.
 * Источником события обычно является GUI, позволяющий выбрать папку.
 */
public class FolderSelectionEvent extends EventObject
{
	/**
	 * Only the source is carried; the event stores no folder.
	 */
	public FolderSelectionEvent(Object source)
    {
        super(source);
    }
}
