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

	/** Событие нужно опубликовать для других пользователей */
	private boolean publish;

	/** Событие - одно из серии изменений (слушатели могут отложить обработку до конца серии) */
	private boolean adjusting;
	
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
	 * Событие в папке <code>folder</code> по поводу документа <code>doc</code>
	 * 
	 * @param publish событие нужно опубликовать
	 * @param adjusting событие - одно из серии изменений
	 */
	public FolderChangeEvent(Folder folder, int action, Doc doc, boolean publish, boolean adjusting) {
		this(folder, action, doc);
		this.publish = publish;
		this.adjusting = adjusting;
	}

	/**
	 * Изменение содержимого папки в целом, без указания документа (тип события -1)
	 */
	public FolderChangeEvent(Folder folder, boolean publish, boolean adjusting) {
		this(folder, -1, null, publish, adjusting);
	}

	public boolean isPublish() {
		return publish;
	}

	public boolean isAdjusting() {
		return adjusting;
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
