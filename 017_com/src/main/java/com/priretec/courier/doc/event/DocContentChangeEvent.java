package com.priretec.courier.doc.event;

import com.priretec.courier.doc.DocContent;

import java.util.EventObject;

/**
 * Класс, описывающий событие изменения {@link DocContent}; тип события - константы
 * {@link DocChangeEvent}
 */
public class DocContentChangeEvent extends EventObject {

	private final int eventID;

	private boolean publish = false;

	public DocContentChangeEvent(DocContent source, int eventID, boolean publish) {
		super(source);
		this.eventID = eventID;
		this.publish = publish;
	}

	public boolean isPublish() {
		return publish;
	}

	/**
	 * A CONTENT_CHANGE event matches any type asked.
	 */
	public boolean isAssignedFrom(int eventID) {
		return (this.eventID == DocChangeEvent.CONTENT_CHANGE || this.eventID == eventID);
	}

	/**
	 * Only an identical type matches.
	 */
	public boolean isExactlyAssignedFrom(int eventID) {
		return (this.eventID == eventID);
	}
}
