/*
 * Builds week-level archive-period groupings: getGrouping returns a new ByWeekArchPeriod on every
 * call, and getSystemID gives the fixed key "ByWeek"; it extends the archive-period factory base.
 */
package com.priretec.courier.grouping.factory.impl;

import com.priretec.courier.grouping.ByWeekArchPeriod;

/**
 * Фабрика для универсальной группировки по неделе документов. 
 *
 */
public class ByWeekArchPeriodGroupingFactory extends ByArchPeriodGroupingFactory<ByWeekArchPeriod>{


	/**
	 * Конструктор
	 */
	public ByWeekArchPeriodGroupingFactory() {
		super();
	}

	@Override
	public ByWeekArchPeriod getGrouping() {
		return new ByWeekArchPeriod();
	}

	@Override
	public String getSystemID() {
		return "ByWeek";
	}

	
	
}
