/*
 * Contract for building dialect-specific SQL condition text with one placeholder.
 */
package com.priretec.courier.ext.tools.query;

public interface QueryBuilder {
	public String getConditionLike(String fieldName);

	public String getCondition(String field, int condition);

}
