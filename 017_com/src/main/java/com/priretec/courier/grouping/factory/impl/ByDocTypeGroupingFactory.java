/*
 * Builds document-type groupings: getGrouping returns a new ByDocType on every call, and
 * getSystemID identifies this factory with the fixed key "ByDocType".
 */
package com.priretec.courier.grouping.factory.impl;

import com.priretec.courier.grouping.ByDocType;

/**
 * Фабрика для универсальной группировки по типу документов. 
 *
 */
public class ByDocTypeGroupingFactory extends ByDocAttributeGroupingFactory<ByDocType>{

	

	/**
	 * Конструктор
	 */
	public ByDocTypeGroupingFactory() {
		super();
	}

	@Override
	public ByDocType getGrouping() {
		return new ByDocType();
	}

	@Override
	public String getSystemID() {
		return "ByDocType";
	}
	
	
}
