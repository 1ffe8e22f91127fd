/*
 * Message keys that the restore handler reads through Messages.getString; the missing-field,
 * not-found and open-error texts are filled in by MessageFormat.
 */
package com.priretec.dictionary.upgrade;

interface SAXRestoreHandlerErrorMsg {

	String ERROR_DELETING = "SAXRestoreHandler.errorDeletingFromDictionary";

	/**
	 * Formatted with the table as argument 0 and the column name as argument 1.
	 */
	String ERROR_MISSFIELD = "SAXRestoreHandler.fieldMissingInDictionary";

	String ERROR_NULLDIC = "SAXRestoreHandler.dictionaryNotFound";

	String ERROR_OPENDIC = "SAXRestoreHandler.errorOpeningDictionary";

	String ERROR_ADDINDIC = "SAXRestoreHandler.errorAddingInDictionary";

	String ERROR_UPDATEDIC = "SAXRestoreHandler.errorUpdatingDictionary";

	String DIC = "SAXRestoreHandler.dictionary";

	String ERROR = "SAXRestoreHandler.error_";

	String COLUMN = "SAXRestoreHandler.column";

	String VAL = "SAXRestoreHandler.value";

}
