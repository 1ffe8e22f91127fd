/*
 * Implements the SAX ErrorHandler by reporting each parse problem to the given Log, labelled with
 * the document's system id. Recoverable errors and warnings go to warning level, fatal errors to
 * severe. No method rethrows, so none of these problems propagate out of the handler.
 */
package com.priretec.util.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import ru.priretec.clf.Log;

/**
 * Этот класс обрабатывает все исключения случившиеся в процессе разбора XML файла
 * заносит их в протокол вместе с уровнем важноси.
 * 
 *
 */
public class XMLErrorLogger implements ErrorHandler {

	private final Log logger;

	public XMLErrorLogger(Log logger) {
		this.logger = logger;
	}
	
	@Override
	public void error(SAXParseException exception)
			throws SAXException {
		// Recoverable errors are logged at warning level, the same level as warnings.
		logger.warning("Error in: " + exception.getSystemId() + ", cause: " + exception.getLocalizedMessage());
	}

	@Override
	public void fatalError(SAXParseException exception)
			throws SAXException {
		// Only fatal errors also pass the exception object to the logger.
		logger.severe("Error in: " + exception.getSystemId() + ", cause: " + 
				exception.getSystemId() + ": " + exception.getLocalizedMessage(), exception);
	}

	@Override
	public void warning(SAXParseException exception)
			throws SAXException {
		logger.warning("Error in: " + exception.getSystemId() + ", cause: " + 
				exception.getSystemId() + ": " + exception.getLocalizedMessage());
	}

}
