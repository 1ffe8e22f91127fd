/*
 * Builds ByOrgCreated groupings: getGrouping returns a new instance on every call, and getSystemID
 * gives the fixed key "ByOrgCreated"; it extends the document-attribute factory base.
 */
package com.priretec.courier.grouping.factory.impl;

import com.priretec.courier.grouping.ByOrgCreated;

/**
 * Фабрика для универсальной группировки по организации - отправителю документов. 
 *
 */
public class ByOrgCreatedGroupingFactory extends ByDocAttributeGroupingFactory<ByOrgCreated>{

	

	/**
	 * Конструктор
	 */
	public ByOrgCreatedGroupingFactory() {
		super();
	}

	@Override
	public ByOrgCreated getGrouping() {
		return new ByOrgCreated();
	}

	@Override
	public String getSystemID() {
		return "ByOrgCreated";
	}
	
	
}
