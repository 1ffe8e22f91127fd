/*
 * SAX handler that records one attribute value from the element whose qualified name matches a
 * fixed name, ignoring case. If several such elements occur, the last one read wins.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Класс читает описание СОС.
 * т.е. его ID
 */
public class PFRDescriptionSOSReader extends DefaultHandler implements PFRTags {
	/**
	 * Stays "" when no matching element is seen. It becomes null if a matching element lacks the
	 * attribute, since Attributes.getValue returns null then.
	 */
	private String nameSOS = "";

	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		if ("\u0441\u0438\u0441\u0442\u0435\u043c\u0430\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044f".equalsIgnoreCase(qName))
			nameSOS = attrs.getValue("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u0430");
	}

	public String getNameSOS() {
		return nameSOS;
	}
}
