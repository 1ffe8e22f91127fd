package com.priretec.courier.sml.j2ee.jms;

import com.priretec.courier.doc.Doc;

/**
 * Сообщение изменения списка связанных документов
 */
public class DocLinksChangedMessage extends DocChangedMessage {

	/**
	 * Kept fixed for serialization compatibility between workstations.
	 */
	static final long serialVersionUID = 3173409391906360414L;
	
	/**
	 * Конструктор
	 * @param doc документ, в котором были изменены связанные документы
	 */
	public DocLinksChangedMessage(Doc doc) {
		super(doc);
	}
}
