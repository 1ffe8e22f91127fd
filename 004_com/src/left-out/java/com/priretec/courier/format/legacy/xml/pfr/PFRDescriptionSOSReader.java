/*
 * A SAX handler that, while parsing, looks for one element by qualified name, compared
 * case-insensitively, and saves the value of one of its attributes. getNameSOS returns that value
 * once parsing ends.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PFRDescriptionSOSReader extends DefaultHandler implements PFRTags {

    /**
     * Starts as an empty string, so the getter returns "" if the element never appears. If the
     * element appears without the attribute, getValue returns null and overwrites it. With several
     * matches, the last one wins.
     */
    private String nameSOS = "";

    public PFRDescriptionSOSReader() {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("\u0441\u0438\u0441\u0442\u0435\u043c\u0430\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044f".equalsIgnoreCase(qName)){
            nameSOS =  attributes.getValue("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u0430");
        }
    }

    public String getNameSOS(){
        return nameSOS;
    }

}
