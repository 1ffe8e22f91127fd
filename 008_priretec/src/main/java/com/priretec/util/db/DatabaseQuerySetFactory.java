package com.priretec.util.db;

/**
 * Exposes, what specific query-set should be used for the ETL task
 *
 */
public interface DatabaseQuerySetFactory {

	/**
	 * Return a name of the specific target system
	 * used by the ETL task
	 * @return
	 */
	public abstract String getQuerySetName();

	/**
	 * Database, in which all the queries will be executed.
	 * @return
	 */
	public abstract String getDatabaseName();

}
