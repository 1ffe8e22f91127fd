package com.priretec.courier.doc.event;

import java.util.EventListener;

/**
 * Реализация паттерна "Наблюдатель"
 *
 */
public interface DocChangeListener extends EventListener {
	/**
	 * Событие вызывается при изменении состояния документа
	 * 
	 * @param evt событие изменения документа
	 */
	void docStateChanged(DocChangeEvent evt);
	
	/**
	 * Событие вызывается при изменении содержимого документа
	 * 
	 * @param evt событие изменения документа
	 */
	void docContentChanged(DocChangeEvent evt);
}
