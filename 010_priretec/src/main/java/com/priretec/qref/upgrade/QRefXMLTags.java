/*
 * Shares one XML tag name constant through an interface.
 */
package com.priretec.qref.upgrade;

public interface QRefXMLTags {
	public static final String XML_QREF_TABLE_TAG = "tableQRef";	
}
