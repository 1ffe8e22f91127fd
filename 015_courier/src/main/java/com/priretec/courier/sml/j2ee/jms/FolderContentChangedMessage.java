package com.priretec.courier.sml.j2ee.jms;

import java.io.Serializable;

/**
 * Сообщение об измении папки
 */
public class FolderContentChangedMessage implements Serializable {

	/**
	 * Kept fixed for serialization compatibility between workstations.
	 */
	static final long serialVersionUID = 3641287280053526086L;
	private final int userID;
	private final int folderID;
	private final int docID;
	private final int actionID;
	
	/**
	 * Конструктор
	 * @param userID идентификатор пользователя, осуществившего модификацию
	 * @param folderID идентификатор папки
	 * @param docID идентификатор документа в папке
	 * @param actionID идентификатор операции
	 */
	public FolderContentChangedMessage(int userID, int folderID, int docID, int actionID) {
		this.userID = userID;
		this.folderID = folderID;
		this.docID = docID;
		this.actionID = actionID;
	}
	
	/**
	 * Возвращает идентификатор папки
	 * @return int
	 */
	public int getFolderID() {
		return folderID;
	}
	
	public int getDocID() {
		return docID;
	}

	public int getActionID() {
		return actionID;
	}

	public int getUserID() {
		return userID;
	}

	/**
	 * Информация об объекте
	 * @return String
	 */
	public String toString(){
		// Only folderID is printed. The user, document and action ids are left out.
		return super.toString() + "\t{ folderID = " + folderID + "}";
	}
}
