/*
 * Produces identifiers as the decimal text of the next value of a database counter on the system
 * DBMS. The counter is named through setParameter.
 */
package com.priretec.guid;

import com.priretec.util.DBCounterDataSource;
import com.priretec.util.DBMS;

public class CounterGUID
	extends AbstractGUID {

	static final String NAME = "Counter Generator";
	
	private String counterName;
	private DBCounterDataSource counterDataSource = new DBCounterDataSource();
	
	/**
	 * Default constructor.
	 */
	public CounterGUID() {
		// Empty
	}
	
	/**
	 * @see com.priretec.guid.GUID#getGUID()
	 */
	@Override
	public String getGUID() throws Exception {
		int id = counterDataSource.getNextValue(DBMS.getSystemDBMS(), counterName);
		return Integer.toString(id);
	}

	/**
	 * @see com.priretec.guid.GUID#setParameter(java.lang.String, java.lang.String)
	 */
	@Override
	public void setParameter(String param, String value) {
		// Any other parameter is ignored; until PARAM_TABLENAME is set, counterName stays null.
		if (PARAM_TABLENAME.equals(param)) {
			counterName = value;
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// This matches the name registered in GeneratorType, so getType finds the registered
		// entry.
		return NAME;
	}

	
}
