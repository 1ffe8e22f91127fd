/*
 * Builds month-level archive-period groupings: getGrouping returns a new ByMonthArchPeriod on
 * every call, and getSystemID gives the fixed key "ByMonth"; it extends the archive-period factory
 * base.
 */
package com.priretec.courier.grouping.factory.impl;

import com.priretec.courier.grouping.ByMonthArchPeriod;

/**
 * Фабрика для универсальной группировки по месяцу документов. 
 *
 */
public class ByMonthArchPeriodGroupingFactory extends ByArchPeriodGroupingFactory<ByMonthArchPeriod>{

	/**
	 * Конструктор
	 */
	public ByMonthArchPeriodGroupingFactory() {
		super();
	}

	@Override
	public ByMonthArchPeriod getGrouping() {
		return new ByMonthArchPeriod();
	}

	@Override
	public String getSystemID() {
		return "ByMonth";
	}

	

	



}
