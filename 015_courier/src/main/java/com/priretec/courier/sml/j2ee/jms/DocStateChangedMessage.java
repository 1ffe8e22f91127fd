package com.priretec.courier.sml.j2ee.jms;

import com.priretec.courier.doc.Doc;

/**
 * Класс, информация о документе.
 */
public class DocStateChangedMessage extends DocChangedMessage {
	static final long serialVersionUID = 3829117439727198002L;
	private boolean docLocked;

	/**
	 * Конструктор
	 * @param doc документ, который был модифицорован
	 */
	public DocStateChangedMessage(Doc doc)
	{
		// The lock status is copied at construction. Later changes to the Doc are not reflected in
		// this message.
		this(doc.getDBID(), doc.isLocked());
	}

	/**
	 * Конструктор
	 * @param _docLocked статус блокировки документа
	 * @param docID идентификатор документа, который был модифицорован
	 */
	public DocStateChangedMessage(int docID, boolean _docLocked)
	{
		super(docID);
		docLocked = _docLocked;
	}

	/**
	 * Возвращает статус блокировки документа
	 * @return boolean
	 */
	public boolean isDocumentLocked(){
		return docLocked;
	}

	/**
	 * Информация об объекте
	 * @return String
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer(super.toString());
		// Appended after the base text, on a new line.
		sb.append("\n: { docLocked = ").append(docLocked)
			.append("}");
		return sb.toString();
	}
}
