package com.priretec.courier.stdproc.process;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Thrown by QRefSAXRestoreHandler when the dictionary named in the file is not known.
 */
public class QRefNullException extends SAXParseException
{
	public QRefNullException(String message, Locator locator)
	{
		super(message, locator);
	}
}
