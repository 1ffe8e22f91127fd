package com.priretec.courier.sml.j2ee.jms;

import com.priretec.courier.doc.Doc;

import java.io.Serializable;

/**
 * Класс, информация о документе, который изменяется.
 */
public abstract class DocChangedMessage implements Serializable {

	/**
	 * Must stay fixed, or peers serialized against it fail to deserialize.
	 */
	private static final long serialVersionUID = -5221209523921218507L;
	private int docID;

	/**
	 * Конструктор по идентификатору
	 * @param _docID идентификатор документа, который был модифицорован
	 */
	public DocChangedMessage(int _docID)
	{
		docID = _docID;
	}

	/**
	 * Конструктор по документу
	 * @param doc документ, который был модифицорован
	 */
	public DocChangedMessage(Doc doc)
	{
		// Only the DBID is kept, so the message never holds the Doc itself.
		docID = doc.getDBID();
	}


	/**
	 * Возвращает true, если документ "doc" соответствует модифицированному
	 * @param doc Doc
	 * @return true, если документ "doc" соответствует модифицированному
	 */
	public boolean isDocForUpdate(Doc doc) {
		// Matches by DBID, so any Doc instance with the same id counts, not just the one that was
		// sent.
		return doc.getDBID() == docID;
	}

	/**
	 * Возвращает идентификатор документа, который был модифицорован
	 * @return int
	 */
	public int getDocId(){
		return docID;
	}

	/**
	 * Информация об объекте
	 * @return String
	 */
	public String toString(){
		// Object.toString() gives class name and hash, followed by the id.
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" : { docID = ").append(docID)
			.append("}");
		return sb.toString();
	}
}
