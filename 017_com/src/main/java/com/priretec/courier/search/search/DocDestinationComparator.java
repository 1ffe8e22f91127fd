/*
 * Comparator built with an empty source and '=' operator, whose compareWith accepts every document
 * unconditionally.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.ValueComparator;

public class DocDestinationComparator extends ValueComparator {
	public DocDestinationComparator() throws EBadCondition {
		super("", '=', null, null, null);
	}
	public boolean compareWith(Object doc) {
		  // принимает любой документ
		  return true;
	}
}
