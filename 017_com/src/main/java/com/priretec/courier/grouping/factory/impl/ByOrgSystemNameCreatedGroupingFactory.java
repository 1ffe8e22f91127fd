package com.priretec.courier.grouping.factory.impl;

import com.priretec.courier.grouping.ByOrgSystemNameCreated;

/**
 * Фабрика для универсальной группировки по системному имени организации - отправителю документов.
 *
 */
public class ByOrgSystemNameCreatedGroupingFactory extends ByDocAttributeGroupingFactory<ByOrgSystemNameCreated>{


	/**
	 * Конструктор
	 */
	public ByOrgSystemNameCreatedGroupingFactory() {
		super();
	}

	/**
	 * Returns a new ByOrgSystemNameCreated on every call, so callers never share one grouping
	 * instance between them.
	 */
	@Override
	public ByOrgSystemNameCreated getGrouping() {
		return new ByOrgSystemNameCreated();
	}

	@Override
	public String getSystemID() {
		return "ByOrgCreated";
	}
	
	
}
