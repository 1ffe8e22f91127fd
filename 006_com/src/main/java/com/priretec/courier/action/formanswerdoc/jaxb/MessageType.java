/*
 * Binds the XML type messageType: a title element followed by a body element, both required. JAXB
 * fills the fields directly, since the class has only getters.
 */
package com.priretec.courier.action.formanswerdoc.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "messageType", propOrder = {
    "title",
    "body"
})
public class MessageType {
    @XmlElement(required = true)
    protected String title;
    @XmlElement(required = true)
    protected String body;

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}
}
