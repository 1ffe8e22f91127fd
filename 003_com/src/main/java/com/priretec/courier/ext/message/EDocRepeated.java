/*
 * Exception for a repeated document: the message is a MessageFormat pattern with the earlier
 * document's ID as {0} and a folder path as {1}, filled before reaching ECheckFailed.
 */
package com.priretec.courier.ext.message;

import com.priretec.courier.proc.check.ECheckFailed;

import java.text.MessageFormat;

public class EDocRepeated extends ECheckFailed {
	private static final long
	serialVersionUID = 2607406894845381653L;

	private static final String
	DEFAULT_MESSAGE  =
	"Документ уже присылался "
	+"(идентификатор предыдущуго документа: {0}). "
	+"Лежит в папке {1}.";

	private static String createMessage
	(String message, int prevDocID, String folderPath) {
		MessageFormat format = new MessageFormat(message);
		// MessageFormat formats the ID with the default locale's number style, so 12345 may appear
		// with a grouping separator.
		return format.format(new Object[] {
			new Integer(prevDocID),
			folderPath
		});
	}

	public EDocRepeated
	(String message, int prevDocID, String folderPath) {
		super(createMessage(message, prevDocID, folderPath));
	}

	public EDocRepeated(int prevDocID, String folderPath) {
		this(DEFAULT_MESSAGE, prevDocID, folderPath);
	}	

}
