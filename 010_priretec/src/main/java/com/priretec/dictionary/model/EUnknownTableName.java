/*
 * Unchecked exception thrown by DictRegistry.getTableByName; its message is a localized prefix
 * followed by the name.
 */
package com.priretec.dictionary.model;

import com.priretec.dictionary.Messages;

public class EUnknownTableName extends RuntimeException {

	EUnknownTableName(String name) {
		super(Messages.getString("EUnknownTableName.unknownTableName") + name); //$NON-NLS-1$
	}

}
