package com.priretec.courier.sml.j2ee.jms;

import com.priretec.courier.doc.Doc;

/**
 * Сообщение, информирующее об изменении содержимого документа
 */
public class DocContentChangedMessage extends DocChangedMessage {
	
	/**
	 * Kept fixed for serialization compatibility between workstations.
	 */
	static final long serialVersionUID = -763755519821545036L;

	/**
	 * Конструктор
	 * @param doc документ, который был модифицорован
	 */
	public DocContentChangedMessage(Doc doc) {
		super(doc);
	}

	/**
	 * Конструктор
	 * @param docID идентификатор документа, который был модифицорован
	 */
	public DocContentChangedMessage(int docID) {
		// Built from an id when no Doc instance is at hand.
		super(docID);
	}
}
