package com.priretec.courier.sml.j2ee.jms;

import com.priretec.courier.doc.Doc;

/**
 * Сообщение, информирующее об удалении документа
 */
public class DocDeletedMessage extends DocChangedMessage {
	
	/**
	 * TaskFactory creates no update task for this type.
	 */
	static final long serialVersionUID = -5543999114934217872L;

	/**
	 * Конструктор
	 * @param doc документ, который был удалён
	 */
	public DocDeletedMessage(Doc doc) {
		super(doc);
	}
}
