/*
 * Builds day-level archive-period groupings: getGrouping returns a new ByDayArchPeriod on every
 * call, and getSystemID identifies this factory with the fixed key "ByDay".
 */
package com.priretec.courier.grouping.factory.impl;

import com.priretec.courier.grouping.ByDayArchPeriod;

/**
 * Фабрика для универсальной группировки по дню документов. 
 *
 */
public class ByDayArchPeriodGroupingFactory extends ByArchPeriodGroupingFactory<ByDayArchPeriod>{

	
	/**
	 * Конструктор
	 */
	public ByDayArchPeriodGroupingFactory() {
		super();
	}

	@Override
	public ByDayArchPeriod getGrouping() {
		return new ByDayArchPeriod();
	}

	@Override
	public String getSystemID() {
		return "ByDay";
	}
	
	
}
