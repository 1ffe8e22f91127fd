/*
 * Root of an exchange packet holding a sender, a recipient and a documents block. The root element
 * takes JAXB's default name, "packet", derived from the class name.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Packet {
    /**
     * Sender and recipient share the Subject type and differ only in element name: "отправитель"
     * or "получатель".
     */
    private Subject sender;
    private Subject recipient;
    private Documents documents;

    @XmlElement(name = "отправитель")
    public Subject getSender() {
        return sender;
    }

    public void setSender(Subject sender) {
        this.sender = sender;
    }

    @XmlElement(name = "получатель")
    public Subject getRecipient() {
        return recipient;
    }

    public void setRecipient(Subject recipient) {
        this.recipient = recipient;
    }

    @XmlElement(name = "документы")
    public Documents getDocuments() {
        return documents;
    }

    public void setDocuments(Documents documents) {
        this.documents = documents;
    }
}
