/*
 * Exposes a name, a description and a field type.
 */
package com.priretec.courier.doc;

public interface IDocInfo {

	String getName();
	
	String getDesc();

	DocFieldType getType();

}
