package com.priretec.courier.doc.model.xml;

import org.xml.sax.SAXException;

/**
 * A SAXException subtype, so it can be thrown from SAX callbacks. Built from a message alone it
 * wraps nothing, and XMLParser passes it through unchanged.
 */
public class VirtualFieldConfigurationException extends SAXException {

	private static final long serialVersionUID = -3204654314744009639L;

	/**
	 * Конструктор по умолчанию.
	 */
	public VirtualFieldConfigurationException() {
	}

	/**
	 * Конструктор при помощи объекта, содержащего сообщение
	 * 
	 * @param exception -
	 *            объект, содержащий сообщение
	 */
	public VirtualFieldConfigurationException(Exception exception) {
		super(exception);
	}

	public VirtualFieldConfigurationException(String message, Exception exception) {
		super(message, exception);
	}

    public VirtualFieldConfigurationException(String message) {
        super(message);
    }
}
