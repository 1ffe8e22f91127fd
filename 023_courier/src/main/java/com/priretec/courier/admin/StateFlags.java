/*
 * Keeps at most one pending DataStructureChangeEvent per event class in a lazily created shared
 * instance, and applies them all in one call.
 */
package com.priretec.courier.admin;

import com.priretec.courier.admin.event.DataStructureChangeEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Збирает в себе изменения содержимого дат и применяет их к источнику данных.
 */
public class StateFlags {

	private static StateFlags				instance;

	private Map<Class<?>, DataStructureChangeEvent> events	= new HashMap<Class<?>, DataStructureChangeEvent>(5);

	/** Получить экземпляр */
	public static StateFlags getInstance() {
		if (instance == null) {
			instance = new StateFlags();
		}
		return instance;
	}

	/** Изменились данные */
	public void dataStructureChanged(DataStructureChangeEvent evt) {
		// A later event of the same class replaces the earlier one, so repeated changes of one
		// kind are applied once.
		events.put(evt.getClass(), evt);
	}

	public void applyChanges(IAdminActionAccess acc) throws Exception {
		try {
			for (DataStructureChangeEvent event : events.values()) {
				event.applyChanges(acc);
			}
		} finally {
			// Pending events are dropped even when an apply throws, so a failed batch is not
			// retried on the next call.
			events.clear();
		}
	}
}
