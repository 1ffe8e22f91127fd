/*
 * Lets callers test a Class against a criterion and show a text description of that criterion.
 */
package com.priretec.util;

public interface ClassFilter {

	public boolean accept(Class<?> cls);
	
	public String getDescription();

}
