/*
 * A generator whose identifiers are always the empty string, named Empty Generator.
 */
package com.priretec.guid;

public class EmptyGUID
	extends AbstractGUID {

	/**
	 * @see com.priretec.guid.GUID#getGUID()
	 */
	@Override
	public String getGUID() throws Exception {
		return "";
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Empty Generator";
	}
}
