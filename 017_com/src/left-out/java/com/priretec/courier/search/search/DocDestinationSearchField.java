/*
 * Describes a search field whose value class is DocDestination. That class is loaded by reflection
 * on first use and cached in a static field, and its empty comparator is a new
 * DocDestinationComparator.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.IComparator;

public class DocDestinationSearchField extends SearchField {
static Class docDestinationClass;

public DocDestinationSearchField() {
	super("Отправленный пакет", null, true);
}

public Class getReturnType() {
	return (docDestinationClass != null ? docDestinationClass : (docDestinationClass = classForName("com.priretec.courier.doc.DocDestination")));
}

public IComparator getEmptyComparator() {
	IComparator comparator = null;
	try {
		comparator = new DocDestinationComparator();
	} catch (EBadCondition e) {
	}
	// Stays null when the DocDestinationComparator constructor throws EBadCondition.
	return comparator;
}

static Class classForName(String name) {
	try {
		return Class.forName(name);
	} catch (ClassNotFoundException e) {
		// Rethrows a missing class as an unchecked error, keeping the original exception as its
		// cause.
		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}
}
}
