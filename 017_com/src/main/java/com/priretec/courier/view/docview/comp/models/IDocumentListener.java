package com.priretec.courier.view.docview.comp.models;

import javax.swing.text.Document;

/** Слушатель событий редактирования строки */
public interface IDocumentListener {
	/**
	 * Called when an edit is cut or rejected; the shown documents ignore the returned value.
	 */
	public boolean noValidate(Document doc);
}
