package com.priretec.courier.doc.event;

import java.util.EventObject;

/**
 * Класс, описывающий событие изменения структуры папок 
 * 
 *
 */
public class FolderStructureChangeEvent extends EventObject {

	/**
	 * Конструктор для создания нового события в указанной папке <code>folder</code>
	 * 
	 * @param folder папка, в которой произошло событие
	 */
	public FolderStructureChangeEvent(Object folder) {
		// Any object is accepted as the source; EventObject rejects null with
		// IllegalArgumentException.
		super(folder);
	}

}
