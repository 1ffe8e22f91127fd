/*
 * Contract for a named object that can be cloned.
 */
package com.priretec.courier.filter;

public interface INamedObject extends Cloneable{
	String getName();

	void setName(String name);

	Object clone();
}
