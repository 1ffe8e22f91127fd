/*
 * Generates identifiers from java.rmi.server.UID, which is unique over time on its host, and is
 * registered in GeneratorType as Default Generator.
 */
package com.priretec.guid;

import java.rmi.server.UID;

public class RmiGUID
	extends AbstractGUID {

	static final String NAME = "Default Generator";

	/**
	 * @see com.priretec.guid.GUID#getGUID()
	 */
	@Override
	public String getGUID() {
		UID code = new UID();
		return code.toString();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return NAME;
	}
}
