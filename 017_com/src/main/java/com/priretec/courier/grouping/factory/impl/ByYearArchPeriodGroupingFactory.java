/*
 * Builds year-level archive-period groupings: getGrouping returns a new ByYearArchPeriod on every
 * call, and getSystemID gives the fixed key "ByYear"; it extends the archive-period factory base.
 */
package com.priretec.courier.grouping.factory.impl;

import com.priretec.courier.grouping.ByYearArchPeriod;

/**
 * Фабрика для универсальной группировки по году документов. 
 *
 */
public class ByYearArchPeriodGroupingFactory extends ByArchPeriodGroupingFactory<ByYearArchPeriod>{

	/**
	 * Конструктор
	 */
	public ByYearArchPeriodGroupingFactory() {
		super();
	}

	@Override
	public ByYearArchPeriod getGrouping() {
		return new ByYearArchPeriod();
	}

	@Override
	public String getSystemID() {
		return "ByYear";
	}

	
}
