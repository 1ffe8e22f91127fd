/*
 * Builds document-state groupings: getGrouping returns a new ByDocState on every call, and
 * getSystemID identifies this factory with the fixed key "ByDocState".
 */
package com.priretec.courier.grouping.factory.impl;

import com.priretec.courier.grouping.ByDocState;

/**
 * Фабрика для универсальной группировки по состоянию документов. 
 *
 */
public class ByDocStateGroupingFactory extends ByDocAttributeGroupingFactory<ByDocState>{

	
	/**
	 * Конструктор
	 */
	public ByDocStateGroupingFactory() {
		super();
	}

	@Override
	public ByDocState getGrouping() {
		return new ByDocState();
	}

	@Override
	public String getSystemID() {
		return "ByDocState";
	}
	
	
}
