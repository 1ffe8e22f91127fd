package com.priretec.courier.grouping.factory.impl;

import com.priretec.courier.grouping.ByOrgIncomOutcom;

/**
 * Фабрика для универсальной группировки по категории документов - внешний или внутренний. 
 *
 */
public class ByOrgIncomOutcomGroupingFactory extends ByDocAttributeGroupingFactory<ByOrgIncomOutcom>{

	

	/**
	 * Конструктор
	 */
	public ByOrgIncomOutcomGroupingFactory() {
		super();
	}

	/**
	 * Returns a new ByOrgIncomOutcom on every call, so callers never share one grouping object.
	 */
	@Override
	public ByOrgIncomOutcom getGrouping() {
		return new ByOrgIncomOutcom();
	}

	@Override
	public String getSystemID() {
		return "ByOrgIncomOutcom";
	}
	
	
}
