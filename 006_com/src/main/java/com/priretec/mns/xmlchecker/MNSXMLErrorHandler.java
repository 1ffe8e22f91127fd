package com.priretec.mns.xmlchecker;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Ошибки самого разборщика XML (нарушение синтаксиса XML) прерывают разбор; предупреждения
 * пропускаются.
 */
public class MNSXMLErrorHandler implements ErrorHandler {

	public void warning(SAXParseException exception) throws SAXException {
	}

	public void error(SAXParseException exception) throws SAXException {
		throw exception;
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}
}
