/*
 * Holds the identifiers, encoding, element names and attribute names for a results XML document.
 */
package com.priretec.courier.doc.results;

public interface ResultsXMLTags {
	
	/**
	 * Interface fields are implicitly static, so implementing classes use these constants
	 * unqualified.
	 */
	public final String PUBLIC_ID = "Priretec Courier Results";
	public final String SYSTEM_ID = "results.dtd";
	public final String ENCODING = "Windosw-1251";
	public final String TAG_RESULTS = "results";	
	public final String TAG_DOС = "doc";
	public final String ATTRIBUTE_ID = "ID";
	public final String ATTRIBUTE_STATE = "State";	
	public final String ATTRIBUTE_EXTSTATE = "ExtState";
	public final String ATTRIBUTE_COMMENT = "Comments";
	public final String ATTRIBUTE_TIMEDATE = "TimeDate";

}
