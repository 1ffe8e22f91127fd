/*
 * Binds a packet listing for JAXB under the root element пакет. The format version, exchange type,
 * transaction type and exchange identifier are attributes. The sender, sender system, recipient
 * and recipient system are SubjectType child elements. The documents follow as repeated документ
 * elements, one DocumentPropertys each, and each of those carries its own attributes and
 * signatures. The list is created at construction and grows through addDocument, or through the
 * getter when JAXB reads a packet.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Опись
 * <p/>
 * Класс представляет описание в формате XML.
 */
@XmlRootElement(name = "пакет")
public class OpisPacket {
    private SubjectType sender;
    private SubjectType senderSystem;
    private SubjectType recipient;
    /**
     * The field reciveSystem pairs with getReciveSystem, whose element is системаПолучателя, so
     * the Java spelling never reaches the XML.
     */
    private SubjectType reciveSystem;
    private String transactionType;
    private String documentsID;
    private String exchangeType;
    private String formatVersion;
    private List<DocumentPropertys> document = new ArrayList<DocumentPropertys>();

    @XmlAttribute(name = "версияФормата")
    public String getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(String formatVersion) {
        this.formatVersion = formatVersion;
    }

    @XmlAttribute(name = "типДокументооборота")
    public String getExchangeType() {
        return exchangeType;
    }

    public void setExchangeType(String exchangeType) {
        this.exchangeType = exchangeType;
    }

    @XmlAttribute(name = "типТранзакции")
    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    /**
     * Here the exchange identifier is a plain string attribute, while Documents writes a TagValue
     * child element under the same name.
     */
    @XmlAttribute(name = "идентификаторДокументооборота")
    public String getDocumentsID() {
        return documentsID;
    }

    public void setDocumentsID(String documentsID) {
        this.documentsID = documentsID;
    }

    @XmlElement(name = "отправитель")
    public SubjectType getSender() {
        return sender;
    }

    public void setSender(SubjectType sender) {
        this.sender = sender;
    }

    @XmlElement(name = "системаОтправителя")
    public SubjectType getSenderSystem() {
        return senderSystem;
    }

    public void setSenderSystem(SubjectType senderSystem) {
        this.senderSystem = senderSystem;
    }

    @XmlElement(name = "системаПолучателя")
    public SubjectType getReciveSystem() {
        return reciveSystem;
    }

    public void setReciveSystem(SubjectType reciveSystem) {
        this.reciveSystem = reciveSystem;
    }

    @XmlElement(name = "получатель")
    public SubjectType getRecipient() {
        return recipient;
    }

    public void setRecipient(SubjectType recipient) {
        this.recipient = recipient;
    }

    @XmlElement(name = "документ")
    public List<DocumentPropertys> getDocument() {
        return document;
    }

    /**
     * Appends in call order, first creating the list if the field is null; nothing checks for
     * duplicate documents.
     */
    public void addDocument(DocumentPropertys document) {
        if (this.document == null)
            this.document = new ArrayList<DocumentPropertys>();
        this.document.add(document);
    }
}
