package com.priretec.courier.process.history;

public class DocTypeEventFilter {
	/**
	 * ИД типа документа.
	 */
	private int docTypeID;
	
	/**
	 * ИД события.
	 */
	private int eventID;
	
	/**
	 * Конструктор.
	 * @param _docTypeID ИД типа документа.
	 * @param _eventID ИД события.
	 */
	public DocTypeEventFilter(int _docTypeID, int _eventID) {
		docTypeID = _docTypeID;
		eventID = _eventID;
	}
	
	/**
	 * Equal when both IDs match, which is what List.contains in EventsHistory.isFilter relies on.
	 * Any other argument type throws ClassCastException.
	 */
	public boolean equals(Object obj) {
		DocTypeEventFilter other = (DocTypeEventFilter) obj;
		return docTypeID == other.docTypeID && eventID == other.eventID;
	}
}
