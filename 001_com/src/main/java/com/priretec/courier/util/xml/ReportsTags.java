/*
 * Element and attribute names recognised by the report SAX handler, which compares element names
 * case-insensitively.
 */
package com.priretec.courier.util.xml;

public interface ReportsTags {

	 public static final String TAG_REPORT			= "report";
	 public static final String TAG_DRAFT			= "draft";
	 public static final String TAG_METAFORM		= "metaForm";
	 public static final String TAG_ITEM			= "item";
	 public static final String ATTR_NAME			= "name";
	 public static final String ATTR_VALUE			= "value";
}
