package com.priretec.courier.doc.event;

import com.priretec.courier.doc.ArchPeriod;

import java.util.EventListener;

/**
 * Реализация паттерна "Наблюдатель"
 *
 */
public interface ArchPeriodChangeListener extends EventListener {
	/**
	 * Реализует событие добавления нового {@link ArchPeriod периода}
	 * 
	 * @param ap добавленный период
	 */
	void archPeriodAdded(ArchPeriod ap);
}
