/*
 * Wraps the documents of one exchange for JAXB under the root element documents. The exchange
 * identifier and the send time are TagValue child elements, followed by one документ element per
 * Document in the list.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Документы
 * <p/>
 * Класс представляет собой обертку для документов обмена.
 * Состоит из идентификатора обмена, даты отправки и непосредственно документов обмена.
 * <p/>
 */
@XmlRootElement
public class Documents {
    private List<Document> documents = new ArrayList<Document>();
    private TagValue exchangeID;
	private TagValue sendDate;
    
    /**
     * JAXB takes the property name from the getter, so the field sendDate appears as operSendDate
     * under the element датаВремяОтправки.
     */
    @XmlElement(name = "датаВремяОтправки")
	public TagValue getOperSendDate() {
		return sendDate;
	}

	public void setOperSendDate(TagValue operSendDate) {
		this.sendDate = operSendDate;
	}

    @XmlElement(name = "идентификаторДокументооборота")
    public TagValue getExchangeID() {
        return exchangeID;
    }

    public void setExchangeID(TagValue exchangeID) {
        this.exchangeID = exchangeID;
    }

    @XmlElement(name = "документ")
    public List<Document> getDocument() {
        return documents;
    }

    /**
     * Appends in call order, re-creating the list if the field is null.
     */
    public void addDocument(Document document) {
        if (documents == null)
            documents = new ArrayList<Document>();
        documents.add(document);
    }
}
