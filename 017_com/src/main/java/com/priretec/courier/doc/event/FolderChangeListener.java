package com.priretec.courier.doc.event;

import java.util.EventListener;

/**
 * Слушатель изменения состава папки
 */
public interface FolderChangeListener extends EventListener {
	/**
	 * Событие вызывается при добавлении документа в папку или при исключении из нее
	 * 
	 * @param evt событие изменения папки
	 */
	void folderContentChanged(FolderChangeEvent evt);
}
