package com.priretec.courier.ext.action.fill;

import java.awt.Component;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Callback contract for ToolsForTableAction: it asks for the table name and the owning component.
 * It then passes the matching table element and each of its column elements, together with the
 * declared type-to-class map.
 */
public interface InitTableAction {
	
	public String getTableName();
	public Component getOwner();
	public void initTable(String tableName, Element xNode, Map<String, String> mapType);
	public void initColumn(String tableName, String columnName, Element xNode, Map<String, String> mapType);
}
