package com.priretec.courier.doc.event;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;

import java.util.EventObject;

/**
 * Класс, описывающий событие изменения папки. 
 * Событие может возникнуть при добавлении документа в папку или при исключении
 * документа из папки.  
 *
 */
public class FolderChangeEvent extends EventObject {
	/**
	 * Fixed so the serialized form stays compatible while this value is unchanged.
	 */
	private static final long serialVersionUID = -312702143782982034L;

	/** Событие при добавлении в папку */
	public static final int DOC_ADDED= 0;
	/** Событие при исключении из папки */
	public static final int DOC_DELETED = 1;

	/**
	 * Expected to be DOC_ADDED or DOC_DELETED; the constructor passes any other value through
	 * unchecked.
	 */
	private int action;
	private Doc doc;
	
	/**
	 * Конструктор для создания нового события в указанной папке <code>folder</code>
	 * 
	 * @param folder папка, в которой произошло событие
	 * @param action тип события (добавление или исключение из папки)
	 * @param doc документ, по поводу которого возникло событие
	 */
	public FolderChangeEvent(Folder folder, int action, Doc doc) {
		// The folder becomes the event source returned by getSource.
		super(folder);
		this.action = action;
		this.doc = doc;
	}
	
	/**
	 * Возвращаетт тип события (добавление или исключение из папки)
	 * 
	 * @return тип события <code>action</code>
	 */
	public int getAction() {
		return action;
	}

	/**
	 * Возвращает документ, по поводу которого возникло событие
	 * 
	 * @return документ, по поводу которого возникло событие
	 */
	public Doc getDoc() {
		return doc;
	}
	
}
