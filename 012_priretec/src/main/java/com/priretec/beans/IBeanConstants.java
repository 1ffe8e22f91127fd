/*
 * Key names for bean and property descriptor attributes. Here "PropertyOrder" selects and orders
 * table columns, and "ListDescription" supplies the table tooltip.
 */
package com.priretec.beans;

public interface IBeanConstants {

	public static final String ID_SIMPLE = "Simple";
	
	public static final String ID_CONTENT_NAME = "ContentName";
	public static final String ID_CONTENT_TYPE = "ContentType";
	public static final String ID_KEY_NAME = "KeyName";
	public static final String ID_KEY_TYPE = "KeyType";
	public static final String ID_VALUE_NAME = "ValueName";
	public static final String ID_VALUE_TYPE = "ValueType";

	public static final String ID_ORDERED = "ordered";
	public static final String ID_PROPERTY_ORDER = "PropertyOrder";
	public static final String ID_DEPENDS_ON = "dependsOn";
	public static final String ID_SHOW_IN_EDIT = "showInEdit";
	public static final String ID_LIST_DESCRIPTION = "ListDescription";
	
}
