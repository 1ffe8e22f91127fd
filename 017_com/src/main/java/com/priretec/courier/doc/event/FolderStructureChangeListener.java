/*
 * Observer callback for folder structure changes; the event's source is the affected folder.
 */
package com.priretec.courier.doc.event;

import java.util.EventListener;

/**
 * Реализация паттерна "Наблюдатель"
 * 
 * @see FolderStructureChangeEvent
 *
 */
public interface FolderStructureChangeListener extends EventListener {
	void folderStructureChanged(FolderStructureChangeEvent evt);
}
