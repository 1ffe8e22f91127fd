/*
 * A checked exception whose message is taken from the localized message bundle; its constructor
 * takes no arguments.
 */
package com.priretec.dictionary.extract;

import com.priretec.dictionary.Messages;

public class ERecordNotFound extends Exception { 
	ERecordNotFound() {
		super(Messages.getString("ERecordNotFound.recordNotFound")); //$NON-NLS-1$
	}
}
