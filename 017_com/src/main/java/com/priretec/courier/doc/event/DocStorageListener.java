/*
 * Callback interface told when a document is added to, deleted from or changed in storage.
 */
package com.priretec.courier.doc.event;

import com.priretec.courier.doc.Doc;

import java.util.EventListener;

/**
 * Слушатель изменений хранилища документов
 */
public interface DocStorageListener extends EventListener {
	void docAdded(Doc doc);

	void docDeleted(Doc doc);

	void docChanged(Doc doc);
}
