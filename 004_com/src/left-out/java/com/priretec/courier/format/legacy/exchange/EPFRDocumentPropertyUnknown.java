/*
 * Checked exception whose message is a fixed text followed by the given document type name.
 */
package com.priretec.courier.format.legacy.exchange;

public class EPFRDocumentPropertyUnknown extends Exception{
	private static final String MESSAGE = "В описании обработки документов не указана обработка типа документа ";

	public EPFRDocumentPropertyUnknown(String docType) {
		super(MESSAGE+docType);
		
	}

}
