package ru.priretec.gz.tools.exchange.bss.xml;

/**
 * Wrapper for an exception
 */
class WrapperException extends RuntimeException {
	
	/**
	 * Instantiates a new wrapper exception.
	 *
	 * @param cause the cause to warap
	 */
	WrapperException(Exception cause) {
		// Unchecked, so it can pass through SAX callbacks, which declare only SAXException.
		super(cause);
	}

}
