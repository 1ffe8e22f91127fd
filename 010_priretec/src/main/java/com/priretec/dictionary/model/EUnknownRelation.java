/*
 * Unchecked exception whose message joins a localized prefix, the table and the relation name,
 * separated by ": ".
 */
package com.priretec.dictionary.model;

import com.priretec.dictionary.Messages;

public class EUnknownRelation  extends RuntimeException {
	EUnknownRelation(Table table, String relationName) {
		super(Messages.getString("EUnknownRelation.requiredLinkNotFoundInDB") + table +": "+relationName); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
