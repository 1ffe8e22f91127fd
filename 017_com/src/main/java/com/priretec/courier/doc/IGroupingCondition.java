/*
 * Supplies a filter condition string and its document count.
 */
package com.priretec.courier.doc;

public interface IGroupingCondition {

	public String getCondition();

	public int getDocCount();

}
