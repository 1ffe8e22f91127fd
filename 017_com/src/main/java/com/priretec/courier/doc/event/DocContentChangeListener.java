package com.priretec.courier.doc.event;

import java.util.EventListener;

/**
 * Слушатель изменения содержимого документа
 */
public interface DocContentChangeListener extends EventListener {
	/**
	 * Событие вызывается при изменении содержимого документа
	 * 
	 * @param evt событие изменения содержимого
	 */
	void docContentChanged(DocContentChangeEvent evt);
}
