/*
 * Defines event type identifiers: insert is 0, update is 1 and delete is 2.
 */
package com.priretec.dictionary.extract;

import com.priretec.history.event.EventTypes;

/**
 * TableEventTypes
 */
public class TableEventTypes implements EventTypes {

	public static final EventTypes InsertRecord = new TableEventTypes(0);
	public static final EventTypes UpdateRecord = new TableEventTypes(1);
	public static final EventTypes DeleteRecord = new TableEventTypes(2);

	/**
	 * Returned by getID().
	 */
	private int id;

	/**
	 * Конструктор
	 * @param id - идентификатор события
	 */
	public TableEventTypes(int id) {
		this.id = id;
	}

	/** {@inheritDoc} */
	@Override
	public int getID() {
		return id;
	}
}
