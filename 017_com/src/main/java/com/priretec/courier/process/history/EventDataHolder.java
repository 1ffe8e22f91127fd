package com.priretec.courier.process.history;

import com.priretec.courier.doc.User;

import java.sql.ResultSet;
import java.sql.Timestamp;

/**
 * Ordered by timestamp only. getEventsList uses it as a TreeMap key so that history comes out
 * chronologically.
 */
class EventDataHolder implements Comparable {
	/**
	 * Дата время события.
	 */
	private Timestamp ts;
	
	/**
	 * Пользователь, инициировавший событие.
	 */
	private User user;
	
	/**
	 * Значение.
	 */
	private String value;
	
	/**
	 * Дополнительно значение.
	 */
	private String extValue;
	
	/**
	 * Конструктор.
	 * @param rs ResultSet.
	 * @param index со какой позиции считывать данные.
	 */
	EventDataHolder(ResultSet rs, int index) throws Exception {
		ts = rs.getTimestamp(index++);
		user = User.getUser(rs.getInt(index++));
		value = rs.getString(index++);
		extValue = rs.getString(index++);
	}
	
	/**
	 * Возвращает дату события.
	 * @return дата.
	 */
	public Timestamp getTs() {
		return ts;
	}

	/**
	 * Возвращает пользователя, инициировавшего событие.
	 * @return пользователь.
	 */
	public User getUser() {
		return user;
	}

	/**
	 * Возвращает значение для события.
	 * @return значение.
	 */
	public String getValue() {
		// Null is mapped to an empty string so the report never prints "null".
		return value != null ? value : "";
	}
	
	public String getExtValue() {
		return extValue != null ? extValue : "";
	}

	public int compareTo(Object o) {
		return ts.compareTo(((EventDataHolder) o).ts);
	}
}
