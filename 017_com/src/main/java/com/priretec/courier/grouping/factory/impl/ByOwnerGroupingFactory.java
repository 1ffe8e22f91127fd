/*
 * Builds groupings by folder owner: getGrouping returns a new ByOwner on every call, and
 * getSystemID identifies this factory with the fixed key "ByOwner".
 */
package com.priretec.courier.grouping.factory.impl;

import com.priretec.courier.grouping.ByOwner;

/**
 * Фабрика для универсальной группировки по владельцу папки. 
 *
 */
public class ByOwnerGroupingFactory extends ByDocAttributeGroupingFactory<ByOwner>{

	

	/**
	 * Конструктор
	 */
	public ByOwnerGroupingFactory() {
		super();
	}

	@Override
	public ByOwner getGrouping() {
		return new ByOwner();
	}

	@Override
	public String getSystemID() {
		return "ByOwner";
	}
	
	
}
