package com.priretec.courier.util.exceptions;

/**
 * Exception thrown when the document processing description has no handling for a document type.
 */
public class EMNSDocumentPropertyUnknown extends Exception
{
	/**
	 * Default text; the three- and four-argument constructors substitute it when mess is null.
	 */
	public static final String MESSAGE = "В описании обработки документов не указана обработка типа документа ";
	
	/**
	 * generate exception. 
	 * @param docType document type code
	 */
	public EMNSDocumentPropertyUnknown(String docType)
	{
		this(MESSAGE, docType);
	}
	public EMNSDocumentPropertyUnknown(String mess, String docType)
	{
		// Appends the type in angle brackets: docType "D1" gives "... <D1>".
		super(mess + " <" + docType + ">");
	}
	public EMNSDocumentPropertyUnknown(String mess, String transactionType, String docType)
	{
		// Transaction type "T" and docType "D" render as "<T.D>".
		super((mess == null ? MESSAGE : mess) + " <" + transactionType + "." + docType + ">");
	}

	public EMNSDocumentPropertyUnknown(String mess, String transactionType, String docType, String packetFileName)
	{
		super((mess == null ? MESSAGE : mess) + " <" + transactionType + "." + docType + "> имя файла пакета " + packetFileName);
	}
}
