package com.priretec.history.event;

import com.priretec.util.DBMSObject;
import com.priretec.util.db.annotation.RegItemDefinition;

import java.util.Date;

/**
 * Событие журнала. Хранится в БД фабрикой DBMSObjectFactory по запросам
 * префикса, заданного аннотацией RegItemDefinition наследника; поля
 * eventTime и eventValue идут в запрос первыми, код типа события - последним (DBID).
 * Своих запросов (Event.*) у базового класса нет: его поля пишутся запросом наследника.
 */
@RegItemDefinition(queryPrefix = "Event", useCache = false)
public abstract class Event extends DBMSObject {
	private transient EventTypes eventType;

	protected Date eventTime;

	protected String eventValue;

	public Event(EventTypes eventType) {
		this.eventType = eventType;
		eventTime = new Date();
	}

	/**
	 * Код типа события.
	 */
	public int getDBID() {
		return eventType.getID();
	}
}
