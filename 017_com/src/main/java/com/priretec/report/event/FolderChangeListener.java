/*
 * One callback method; the event carries only its source object.
 */
package com.priretec.report.event;

import java.util.EventListener;

/**
 * Получатель событий FolderChangeEvent.
 */
public interface FolderChangeListener extends EventListener
{
    void folderChanged( FolderChangeEvent ev );
}
