package com.priretec.courier.sml.j2ee.jms;

import com.priretec.courier.doc.Doc;

/**
 * Сообщение о перечне подписей
 */
public class DocSignsChangedMessage extends DocChangedMessage {
	
	/**
	 * Kept fixed for serialization compatibility between workstations.
	 */
	static final long serialVersionUID = -5840274818555750873L;
	/**
	 * Конструктор
	 * @param doc документ, в котором были изменены подписи
	 */
	public DocSignsChangedMessage(Doc doc) {
		super(doc);
	}
}
