package com.priretec.courier.doc.event;

import com.priretec.courier.doc.Doc;

import java.util.EventObject;

/**
 * Класс, описывающий событие изменения {@link Doc}
 */
public class DocChangeEvent extends EventObject {
	/** При редактировании содержимого */
	public static final int CONTENT_CHANGE = 0;
	/** При редактировании полей */
	public static final int FIELDS_CHANGE = 1;
	/** При редактировании таблиц */
	public static final int TABLES_CHANGE = 2;
	/** При редактировании состава вложений */
	public static final int ATTACHES_CHANGE = 3;
	/** При редактировании списка подписанттов */
	public static final int SIGNS_CHANGE = 4;
	/** При редактировании ссылок */
	public static final int LINKS_CHANGE = 5;
	/** При редактировании состава или содержимого получателей */
	public static final int DESTINATIONS_CHANGE = 6;
	
	/**
	 * Holds one of the type constants. CONTENT_CHANGE acts as a catch-all in isAssignedFrom.
	 */
	private final int eventID;
	private boolean locked = false;
	private boolean publish = false;
	
	public DocChangeEvent(Doc source) {
		this(source, CONTENT_CHANGE, false, false);
	}

	public DocChangeEvent(Doc source, boolean publish) {
		this(source, CONTENT_CHANGE, false, publish);
	}

	/**
	 * This constructor always sets the type CONTENT_CHANGE.
	 */
	public DocChangeEvent(Doc source, boolean locked, boolean publish) {
		super(source);
		this.eventID = CONTENT_CHANGE;
		this.locked = locked;
		this.publish = publish;
	}

	public DocChangeEvent(Doc source, int eventID, boolean locked, boolean publish) {
		super(source);
		this.eventID = eventID;
		this.locked = locked;
		this.publish = publish;		
	}

	public boolean isLocked() {
		return locked;
	}
	
	public boolean isPublish() {
		return publish;
	}

	/**
	 * A CONTENT_CHANGE event matches any type asked. A FIELDS_CHANGE event gives true for
	 * FIELDS_CHANGE and false for TABLES_CHANGE.
	 */
	public boolean isAssignedFrom(int eventID) {
		return (this.eventID == DocChangeEvent.CONTENT_CHANGE || this.eventID == eventID);
	}

	/**
	 * No catch-all: only an identical type matches.
	 */
	public boolean isExactlyAssignedFrom(int eventID) {
		return (this.eventID == eventID);
	}

	/**
	 * Name of the changed document attribute (DocAttributes); these events name none, so null.
	 */
	public String getPropertyName() {
		return null;
	}
}
